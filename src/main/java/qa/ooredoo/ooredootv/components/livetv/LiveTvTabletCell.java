/*
 * Tablet live-TV cell built on REDContentViewCell. The info overlay shows the channel name and
 * start–end time on one line, with the program title below. A subscription overlay matches the
 * poster's size. setData fills its own labels from mContentModel, delegates to the base class,
 * then replaces the title with the program name or a localized fallback and sets the overlay from
 * the channel's subscription and lock state. layoutInfoBanner measures the three labels so the
 * block is vertically centered in the overlay height.
 */
package qa.ooredoo.ooredootv.components.livetv;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.FontManager;

public class LiveTvTabletCell extends REDContentViewCell
{
	protected REDLabel mChannelName;

	protected ContentModel mContentModel;

	protected SubscriptionComponent mSubscriptionOverlay;

	public LiveTvTabletCell(@NonNull Context context)
	{
		super(context);
	}
	@Override
	protected void init(Context context)
	{
		// Created before super.init because layoutViews sets its params, so it must exist if the
		// base initialisation lays out views.
		mSubscriptionOverlay = new SubscriptionComponent(context);
		super.init(context);
		mChannelName = new REDLabel(context);
		TextView channelName = mChannelName.getLabel();
		channelName.setSingleLine(false);
		channelName.setLines(2);
		channelName.setMaxLines(2);
		channelName.setEllipsize(TextUtils.TruncateAt.END);
		applyFont(channelName, FontManager.OOREDOO_REGULAR, 14, Color.BLACK, false);
		mInfoHolder.addView(mChannelName);
		// The time label is moved from its base parent into mInfoHolder after the channel name.
		mTimeStamp.removeFromParent();
		applyFont(mTimeStamp.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.BLACK, false);
		mInfoHolder.addView(mTimeStamp);
		if (D.USE_TROLLEY)
		{
			addView(mSubscriptionOverlay);
			// The overlay starts hidden until setData decides its state.
			mSubscriptionOverlay.hide();
		}
		mContentModel = new ContentModel();
		applyFont(mContentTitle.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.BLACK, false);
	}

	@Override
	protected void layoutCell()
	{
		// The size comes from setCellSize, given by the wrapper, with 10dp of spacing to the right
		// and below.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y);
		params.setMargins(0, 0, dpToPx(10), dpToPx(10));
		setLayoutParams(params);
	}

	@Override
	protected void layoutViews()
	{
		super.layoutViews();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPoster.getLayoutParams();
		// Only the poster's width and height are copied, so the overlay covers the same area
		// without the poster's margins or gravity.
		params = new FrameLayout.LayoutParams(params.width, params.height);
		mSubscriptionOverlay.setLayoutParams(params);
	}

	@Override
	protected int obtainOverlayHeight()
	{
		return dpToPx(D.PAD_OVERLAY_HEIGHT);
	}

	public void setDelegate(LiveTvCellWrapper.ProgramChanged delegate)
	{
		mDelegate = delegate;
	}

	@Override
	public void setData(JSONObject data)
	{
		// mContentModel is reused across binds; each call only replaces its data.
		mContentModel.data = data;
		mChannelName.setText(mContentModel.getChannelName());
		mTimeStamp.setText(mContentModel.getStartEndDateLabel());
		super.setData(data);
		String programName = mContentModel.getProgramName();
		// A null or empty program name shows the localized "no_program" text instead.
		if(programName == null || programName.isEmpty()) programName = localize("no_program");
		mContentTitle.setText(programName);
		mInfoHolder.setVisibility(VISIBLE);
		ContentModel contentModel = new ContentModel();
		// Subscription and lock are checked on the content's channel object, not on the program
		// itself.
		contentModel.data = mContentModel.getChannel();
		if (D.USE_TROLLEY)
		{
			if (contentModel.isSubscribed())
			{
				if (BackendProxy.getInstance().mLockManager.isContentLocked(contentModel.data))
				{
					mSubscriptionOverlay.showLock();
				}
				else
				{
					mSubscriptionOverlay.hide();
				}
			}
			else
			{
				mSubscriptionOverlay.show();
			}
		}
	}

	@Override
	protected void layoutInfoBanner(ContentModel model)
	{
		int padding = dpToPx(5);
		int margin = dpToPx(5);
		int overlayHeight = dpToPx(D.PAD_OVERLAY_HEIGHT);

		mChannelName.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int channelNameHeight = mChannelName.getMeasuredHeight();

		mTimeStamp.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int timeStampHeight = mTimeStamp.getMeasuredHeight();
		int timeStampWidth = mTimeStamp.getMeasuredWidth();

		mContentTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int titleHeight = mContentTitle.getMeasuredHeight();

		// Top offset that centers the block of the taller top label, the padding and the title.
		// For example, overlay 80, padding 5, taller label 36 and title 21 give (80 − 5 − 36 − 21)
		// / 2 = 9. It goes negative when the labels are taller than the overlay.
		int overlayCenter = (overlayHeight - padding - (channelNameHeight > timeStampHeight ? channelNameHeight : timeStampHeight) - titleHeight) / 2;

		FrameLayout.LayoutParams channelNameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The right margin reserves the time label's width plus two margins, so the channel name
		// never runs under the time.
		channelNameParams.setMargins(margin, overlayCenter, margin + timeStampWidth + margin, 0);
		mChannelName.setLayoutParams(channelNameParams);

		FrameLayout.LayoutParams timeStampParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeStampParams.gravity = Gravity.RIGHT;
		timeStampParams.setMargins(0, overlayCenter, margin, 0);
		mTimeStamp.setLayoutParams(timeStampParams);

		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title starts below the taller of the name and time, plus padding.
		titleParams.setMargins(margin, overlayCenter + padding + (channelNameHeight > timeStampHeight ? channelNameHeight : timeStampHeight), margin, 0);
		mContentTitle.setLayoutParams(titleParams);
	}
}
