/*
 * A table row view: a vertically centered white label with 5dp side margins over a 1dp separator
 * along the bottom, filled from a row's "name" field. REDTableView creates these through the
 * Context constructor, rebinds them with setData when reused, and calls onRender after each render
 * pass.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.defines.DOld;

public class REDTableViewCell extends UIComponent
{
    protected TextView mLabel;
    protected View mLine;

    public REDTableViewCell(@NonNull Context context)
    {
        super(context);
    }

    public static REDTableViewCell newInstance(Context context)
    {
        return new REDTableViewCell(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        mLabel = new TextView(context);
        mLabel.setClickable(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(dpToPx(5), 0, dpToPx(5), 0);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setLayoutParams(params);
        addView(mLabel);


        mLine = new View(context);
        params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
        params.gravity = Gravity.BOTTOM;
        mLine.setLayoutParams(params);
        mLine.setBackgroundColor(DOld.colors.EPG_BORDER_COLOR);
        addView(mLine);
    }

    @Override
    public void setData(JSONObject data)
    {
        super.setData(data);
        try
        {
            // A row without "name" keeps the previous text, which on a recycled cell is the
            // earlier row's label.
            if ( data.has("name") )
                mLabel.setText(data.getString("name"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that REDTableView calls for each live cell after every render, passing the
     * table's scroll offsets.
     */
    public void onRender(int x, int y, int w, int h)
    {

    }
}
