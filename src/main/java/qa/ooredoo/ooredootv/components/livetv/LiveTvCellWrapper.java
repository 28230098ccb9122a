/*
 * Holds exactly one live-TV cell, a LiveTvTabletCell on tablets or a LiveTvCell otherwise, chosen
 * by isTablet() in init. Data, delegate and position are forwarded to that cell. The other field
 * stays null, so every forwarding method must branch on isTablet() the same way init does.
 */
package qa.ooredoo.ooredootv.components.livetv;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;

public class LiveTvCellWrapper extends UIComponent
{

	protected LiveTvCell mPhoneCell;

	protected LiveTvTabletCell mTabletCell;

	protected ProgramChanged mDelegate;

	public LiveTvCellWrapper(@NonNull Context context)
	{
		super(context);
	}

	@Override
	protected void init(Context context)
	{
		super.init(context);
		if (isTablet())
		{
			mTabletCell = new LiveTvTabletCell(context);
			// D.LIVE_CELL_SIZE is in dp; both axes are converted to pixels for the tablet cell.
			mTabletCell.setCellSize(new Point(dpToPx(D.LIVE_CELL_SIZE.x), dpToPx(D.LIVE_CELL_SIZE.y)));
			addView(mTabletCell);
		}
		else
		{
			mPhoneCell = new LiveTvCell(context);
			addView(mPhoneCell);
		}
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setData(JSONObject data)
	{
		super.setData(data);
		if (isTablet())
		{
			mTabletCell.setData(data);
		}
		else
		{
			mPhoneCell.setData(data);
		}
	}

	public void setDelegate(ProgramChanged delegate)
	{
		if (isTablet())
		{
			mTabletCell.setDelegate(delegate);
		}
		else
		{
			mPhoneCell.mDelegate = delegate;
		}
	}

	/**
	 * Only phone cells store a position; on tablets the call is ignored.
	 */
	public void setCellPosition(int position)
	{
		if (!isTablet())
		{
			mPhoneCell.setCellPosition(position);
		}
	}

	public int getCellPosition()
	{
		return 0;
	}

	/**
	 * Receives the program JSON that has just become a channel's current program.
	 */
	public interface ProgramChanged
	{

		void didChangeTo(JSONObject data);
	}
}
