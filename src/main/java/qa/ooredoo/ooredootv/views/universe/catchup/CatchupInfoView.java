/*
 * Side panel that shows one catch-up program's details: a "more info" heading, channel logo and
 * name, program name, start and end time, description, and a watch button. init stacks these views
 * in a vertical LinearLayout inside a NestedScrollView and then calls layoutViews to size them.
 * setData wraps the JSON in a private ContentModel and fills the views from it, and a tap on watch
 * passes that model to mDelegate when one is set. CatchupDetailsView assigns mDelegate and the
 * inherited mCloseHandler, and on appearance the navigation bar shows only a close button with an
 * empty title.
 */
package qa.ooredoo.ooredootv.views.universe.catchup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;

public class CatchupInfoView extends BaseMenuView {

    protected NestedScrollView mScrollView;
    protected LinearLayout mLinearContainer;
    protected REDLabel mTitle;
    protected LinearLayout mLogoNameContainer;
    protected ImageView mChannelLogo;
    protected TextView mChannelName;
    protected REDLabel mProgramName;
    protected REDLabel mProgramTime;
    protected TextView mProgramDescription;
    protected REDImageButton mWatchNowButton;

    /**
     * Stays null until setData receives non-null data, so an early tap on watch passes null to the
     * delegate.
     */
    protected ContentModel mContentModel;

    /**
     * Receives the watch tap. The tap is ignored while this is null.
     */
    public WatchNowHandler mDelegate;

    public CatchupInfoView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // scrollView
        mScrollView = new NestedScrollView(context);
        addView(mScrollView);

        // The base title view is hidden because mTitle, placed inside the scrolling column, shows
        // the heading instead.
        this.mTitleView.hide();

        mLinearContainer = new LinearLayout(context);
        mLinearContainer.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mLinearContainer);

        // title
        mTitle = new REDLabel(context);
        mTitle.setText(localize("more_info"));
        mLinearContainer.addView(mTitle);
        applyFont(mTitle.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        // channelLogo
        mLogoNameContainer = new LinearLayout(context);
		// The logo and the channel name share one horizontal row inside the vertical column.
		mLogoNameContainer.setOrientation(LinearLayout.HORIZONTAL);
        mLinearContainer.addView(mLogoNameContainer);
        mChannelLogo = new ImageView(context);
        mLogoNameContainer.addView(mChannelLogo);

        // channelName
        mChannelName = new TextView(context);
        mLogoNameContainer.addView(mChannelName);
        applyFont(mChannelName, FontManager.OOREDOO_REGULAR, 14, Color.GRAY);

        // programName
        mProgramName = new REDLabel(context);
        mLinearContainer.addView(mProgramName);
        TextView programNameText = mProgramName.getLabel();
        programNameText.setSingleLine(false);
        // setLines(2) fixes the height at two lines even for short names, so the time and
        // description below keep the same position.
        programNameText.setLines(2);
        programNameText.setMaxLines(2);
        applyFont(programNameText, FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        // programTime
        mProgramTime = new REDLabel(context);
        mLinearContainer.addView(mProgramTime);
        applyFont(mProgramTime.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.GRAY);

        // programDescription
        mProgramDescription = new TextView(context);
        mLinearContainer.addView(mProgramDescription);
        applyFont(mProgramDescription, FontManager.OOREDOO_REGULAR, 14, Color.GRAY);

        // watchNow
        mWatchNowButton = new REDImageButton(context);
        mWatchNowButton.setStates(R.drawable.watch, 0);
        mWatchNowButton.setTitleColor(Color.GRAY);
        mWatchNowButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent item) {
                if (mDelegate != null) {
                    mDelegate.watchNow(mContentModel);
                }
            }
        });
        mLinearContainer.addView(mWatchNowButton);

        this.layoutViews();
    }

    protected void layoutViews() {
    	// Logo and button are 50 dp squares, the watch icon is 25 dp, and spacing is 15 dp
    	// throughout.
    	int imgSize = dpToPx(50);
        int watchSize = dpToPx(50);
        int smallImgSize = dpToPx(25);
        int margin = dpToPx(15);
        int leftMargin = dpToPx(15);
        FrameLayout.LayoutParams scrollViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(scrollViewLayoutParams);

        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(leftMargin, 0, leftMargin, 0);
        mLinearContainer.setLayoutParams(linearLayoutParams);

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitle.setLayoutParams(titleLayoutParams);

        // The row is exactly as tall as the logo, so the vertically centred channel name lines up
        // with the logo's middle.
        LinearLayout.LayoutParams logoNameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imgSize);
        logoNameLayoutParams.setMargins(0, margin, 0, 0);
        mLogoNameContainer.setLayoutParams(logoNameLayoutParams);

        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mChannelLogo.setLayoutParams(imageLayoutParams);

        LinearLayout.LayoutParams lableLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lableLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        lableLayoutParams.setMargins(leftMargin, 0, 0, 0);
        mChannelName.setLayoutParams(lableLayoutParams);

        LinearLayout.LayoutParams textLayoutParams01 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams01.setMargins(0, margin, 0, 0);
        mProgramName.setLayoutParams(textLayoutParams01);

        LinearLayout.LayoutParams textLayoutParams02 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mProgramTime.setLayoutParams(textLayoutParams02);

        LinearLayout.LayoutParams textLayoutParams03 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams03.setMargins(0, margin, 0, 0);
        mProgramDescription.setLayoutParams(textLayoutParams03);

        LinearLayout.LayoutParams watchButtonLayoutParams = new LinearLayout.LayoutParams(watchSize, watchSize);
        watchButtonLayoutParams.setMargins(0, margin, 0, 0);
        mWatchNowButton.setLayoutParams(watchButtonLayoutParams);

        FrameLayout.LayoutParams watchImageParams = new FrameLayout.LayoutParams(smallImgSize, smallImgSize);
        watchImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        mWatchNowButton.setImageParams(watchImageParams);

        FrameLayout.LayoutParams watchLabelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label's top margin equals the icon size, so the "watch" text sits just under the 25
        // dp icon inside the 50 dp button.
        watchLabelParams.setMargins(0, smallImgSize, 0, 0);
        watchLabelParams.gravity = Gravity.CENTER_HORIZONTAL;
        mWatchNowButton.setTitleLabel(localize("watch"), watchLabelParams, 1);
        mWatchNowButton.setTitleColor(Color.GRAY);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        // Null data leaves the previous program's text and model in place.
        if (data != null) {
            // A fresh model per call keeps this panel's data apart from the shared ContentModel
            // that the details screen uses.
            this.mContentModel = new ContentModel();
            this.mContentModel.data = data;

            ImageLoader.loadAndCenterInside(this.mContentModel.getChannelLogo(), this.mChannelLogo);
            this.mChannelName.setText(this.mContentModel.getChannelNameNum());
            this.mProgramName.setText(this.mContentModel.getContentName());
            this.mProgramTime.setText(this.mContentModel.getStartEndDateLabel());

            String description = this.mContentModel.getIntroText();
            this.mProgramDescription.setText(description);
        }
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        // The panel hides the base navigation items and shows only close, which runs the
        // mCloseHandler set by its owner.
        mNavigationView.hideAll();
        mNavigationView.showCloseButton();
        mNavigationView.setTitle("");
    }

    /**
     * Implemented by the owner to start playback of the shown program; content may be null if no
     * data has been set.
     */
    public interface WatchNowHandler {
        void watchNow(ContentModel content);
    }
}
