package qa.ooredoo.ooredootv.components.universe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.interfaces.IRefresh;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.RefreshManager;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDProgressBar;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.livetv.LiveTvCellWrapper;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.utils.FontManager;

/**
 * Poster cell with a bottom info overlay. Live content registers with RefreshManager so update()
 * can advance its current program. The cell can also turn into a show more cell.
 */
public class REDContentViewCell extends UIComponent implements IRefresh {

    //variable declarations
    protected ImageView mPoster;
    protected REDProgressBar mProgressBar;
    protected REDLabel mTimeStamp;
    protected REDLabel mContentTitle;
    protected ImageView mTVIcon;
    public Point mCellSize;
    protected FrameLayout mInfoHolder;
    protected int mCellWidth;
    protected int mCellLeft;
    protected int mCellBottom;
    protected REDShowMoreCell mShowMoreHolder;
    protected String mLastLoadedUrl;

    protected LiveTvCellWrapper.ProgramChanged mDelegate;

    //methods starts from here...
    public REDContentViewCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // A size assigned before init is kept; otherwise the default is 125x185 dp.
        if (mCellSize == null) {
            mCellSize = new Point(this.dpToPx(125), dpToPx(185));
        }

        mPoster = new ImageView(context);
        mInfoHolder = new FrameLayout(context);
        mProgressBar = new REDProgressBar(context);
        mContentTitle = new REDLabel(context);
        mTimeStamp = new REDLabel(context);
        mTVIcon = new ImageView(context);
        mTVIcon.setImageResource(R.drawable.tv);
        mTVIcon.setColorFilter(Color.BLACK);
        mTVIcon.setVisibility(GONE);
        mInfoHolder.addView(mProgressBar);
        mInfoHolder.addView(mContentTitle);
        mInfoHolder.addView(mTVIcon);
        mPoster.setBackgroundColor(D.colors.APP_DARK_BG);
        // The show more cell reads the outer mCellSize when it lays out, so the size must be set
        // above before this line.
        mShowMoreHolder = new REDShowMoreCell(context);
        addView(mPoster);
        // Children draw in the order they are added. The overlay added next sits above both the
        // poster and any live poster.
        addLivePoster();        //add live poster on top
        addView(mInfoHolder);
        // Sets params on every child view, so all of them, including mShowMoreHolder, must exist
        // first.
        layoutViews();
        hideInfoBanner();
        mProgressBar.setSkin(D.colors.PROGRESSBAR_BG, D.colors.PROGRESSBAR_FG);
        mInfoHolder.setBackgroundColor(D.colors.CELL_OVERLAY_BG);
        mContentTitle.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        applyFont(mContentTitle.getLabel(), FontManager.OOREDOO_REGULAR, 12, Color.BLACK);
    }

    //layout view
    protected void layoutCell() {

        // Height is fixed to the cell size and width wraps the children. Margins come from
        // setCellSize.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, mCellSize.y);
        lp.setMargins(mCellLeft, 0, 0, mCellBottom);

        setLayoutParams(lp);

    }

    //height of the info overlay
    protected int obtainOverlayHeight() {
        return dpToPx(D.OVERLAY_HEIGHT);
    }

    //layout the views here ..
    protected void layoutViews() {

        //height of the info overlay
        int overlayHeight = obtainOverlayHeight();
        int progressBarHeight = dpToPx(3);
        int tvIconWidth = dpToPx(15);
        int titleLabelMargin = dpToPx(4);

        //first lets lay out views of this one.
        layoutCell();

        //poster layout
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y - overlayHeight);
        mPoster.setLayoutParams(lp);

        //info holder layout
        FrameLayout.LayoutParams lpInfo = new FrameLayout.LayoutParams(mCellSize.x, overlayHeight);
        lpInfo.gravity = Gravity.BOTTOM;
        mInfoHolder.setLayoutParams(lpInfo);

        //progressbar layout
        FrameLayout.LayoutParams lpProgress = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressBarHeight);
        lpProgress.gravity = Gravity.TOP;
        mProgressBar.setLayoutParams(lpProgress);

        //tv icon
        FrameLayout.LayoutParams lpIcon = new FrameLayout.LayoutParams(tvIconWidth, tvIconWidth);
        lpIcon.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        lpIcon.setMargins(0, 0, dpToPx(4), 0);
        mTVIcon.setLayoutParams(lpIcon);

        //title label
        FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // The right margin of 15 dp icon plus 8 dp keeps the title clear of the TV icon, which has
        // its own 4 dp margin.
        lpTitle.setMargins(titleLabelMargin, 0, tvIconWidth + dpToPx(8), 0);
        mContentTitle.setLayoutParams(lpTitle);
        mContentTitle.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mContentTitle.getLabel().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        //show more
        FrameLayout.LayoutParams lpShowMore = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y);
        mShowMoreHolder.setLayoutParams(lpShowMore);

    }

    //set the data item...
    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        if (data == null) {
            return;
        }

        //hide the show more button
        mShowMoreHolder.removeFromParent();

        //if it is for show more button
        if (data.has("isLastCell") && data.optBoolean("isLastCell")) {
            mInfoHolder.setVisibility(GONE);

            if (data.has("icon")) {
                int iconResId = data.optInt("icon");
                mShowMoreHolder.showImage(iconResId);
            } else {
                mShowMoreHolder.hideImage();
            }

            // Removed again so addView never receives a view that still has a parent, which
            // Android rejects.
            mShowMoreHolder.removeFromParent();
            mShowMoreHolder.setText(data.optString("cellName"));
            addView(mShowMoreHolder);
            //show more does nothing else
            return;
        }

        //make sure the information is visible...
        mInfoHolder.setVisibility(VISIBLE);

        ContentModel mContent = ContentModel.getSharedModel();
        mContent.data = data;
        // Point the model at this data and rebuild its image fields before iconLarge is read.
        mContent.initImages();

        //check this is live
        if (mContent.isLive()) {
            RefreshManager.getInstance().addToQueue(this);
        }

        //load the images from proper source
        String actualPosterUrl = mContent.iconLarge;
        if (actualPosterUrl != null && !actualPosterUrl.isEmpty()) {

            //check if the old url and this one is not same then load
            if (mLastLoadedUrl == null || !mLastLoadedUrl.equals(actualPosterUrl)) {
                mLastLoadedUrl = actualPosterUrl;
                ImageLoader.load(actualPosterUrl, mPoster);
            }

        } else {

            //fall back to the channel logo, centered inside
            actualPosterUrl = mContent.getChannelLogo();

            //check if the old url and this one is not same then load
            if (mLastLoadedUrl == null || !mLastLoadedUrl.equals(actualPosterUrl)) {
                mLastLoadedUrl = actualPosterUrl;
                ImageLoader.loadAndCenterInside(actualPosterUrl, mPoster);
            }

        }

        //configure the title label
        String actualTitle = mContent.getContentName();

        //if is season
        if (mContent.isSeason()) {
            actualTitle = mContent.excludeNameFromSeason(actualTitle);
        }

        mContentTitle.setText(actualTitle);

        //apply the info banner...
        layoutInfoBanner(mContent);

    }

    //hide info banner
    public void hideInfoBanner() {
        mInfoHolder.setVisibility(GONE);
    }

    //show info banner
    public void showInfoBanner() {
        mInfoHolder.setVisibility(VISIBLE);
        // Showing the banner always hides the progress bar; layoutInfoBanner shows it again only
        // for channels and live content.
        mProgressBar.hide();
    }

    //progress layout banner
    protected void layoutInfoBanner(ContentModel mContent) {

        showInfoBanner();

        //lets configure the information banner based on the data we support..
        if (mContent.isChannel() || mContent.isLive()) {
            mProgressBar.show();
            mProgressBar.setProgress(mContent.getContentProgress());
            mContentTitle.setText(mContent.getProgramName());
            mTimeStamp.hide();
        } else if (mContent.isCatchupProgram()) {
            showInfoBanner();

            String title = mContent.getProgramName();
            mContentTitle.setText(title);
        } else {
            mProgressBar.hide();
            String actualTitle = mContent.getContentName();

            //if is season
            if (mContent.isSeason()) {
                actualTitle = mContent.excludeNameFromSeason(actualTitle);
            }

            mContentTitle.setText(actualTitle);
        }
    }

    //layout info BANNER label
    public void layoutInfoBannerLabels() {
        FrameLayout.LayoutParams lpStamp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(17));
        lpStamp.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(5));
        lpStamp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        mTimeStamp.setLayoutParams(lpStamp);
        mTimeStamp.getLabel().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(17));
        // Title is centered vertically when the timestamp is hidden; otherwise it sits at the top,
        // 3 dp down, above the 17 dp timestamp.
        if (mTimeStamp.isHidden()) {
            lpTitle.gravity = Gravity.CENTER_VERTICAL;
            lpTitle.setMargins(dpToPx(4), 0, dpToPx(15), 0);
        } else {
            lpTitle.gravity = Gravity.LEFT | Gravity.TOP;
            lpTitle.setMargins(dpToPx(4), dpToPx(3), dpToPx(15), 0);
        }

        mContentTitle.setLayoutParams(lpTitle);
        mContentTitle.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mContentTitle.getLabel().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

    }

    //set cell size with the default left margin
    public void setCellSize(Point sz) {
        // Default margins: 10 dp left, 0 bottom.
        setCellSize(sz, dpToPx(10), 0);
    }

    //set cell dimensions
    public void setCellSize(Point sz, int left, int bottom) {
        mCellSize = sz;
        mCellBottom = bottom;
        mCellLeft = left;

        // Relayouts the poster, overlay and show more holder at once. The inner layout of the show
        // more cell is not recomputed here.
        layoutViews();
    }

    //this implements refresher interface...
    @Override
    public void update() {

        //we need to get data
        JSONObject data = mData;
        // Called through IRefresh. Advances a channel's current program once the stored one has
        // ended, then refreshes progress.
        if (data == null) {
            return;
        }

        //we got this
        ContentModel mContent = new ContentModel();
        mContent.data = data;

        boolean isChannelOfProgram = false;

        // Packages, nPVR packages and recorder content skip the program check and the progress
        // refresh.
        if (mContent.isNPVRPackage() || mContent.isPackage() || mContent.hasRecorderContent()) {
            return; //we don't need to update these ones
        }

        //separate model for the channel's programs
        ContentModel mChannelContent = new ContentModel();

        //else we need to make sure
        String channelType = mContent.getTrueType();
        if (channelType != null && channelType.equals("PROGRAM")) {
            isChannelOfProgram = true;
        } else {
            isChannelOfProgram = false;
        }

        //additional check
        isChannelOfProgram = isChannelOfProgram && mContent.isLive();

        //we are only interested in channel type
        if (mContent.isChannel() || isChannelOfProgram) {

            Date now = new Date();
            JSONObject mActualChannel = mContent.getChannel();

            //if we do not have channel, we don't need to update anything here
            if (mActualChannel == null) {
                return;
            }

            //we shall check current program of this one
            JSONObject mChannelProgram = mActualChannel.optJSONObject("currentProgram");
            // Read before the replacement below, so the end date checked later belongs to the
            // previously stored program.
            mChannelContent.data = mChannelProgram;

            //a live program becomes the channel's current program
            if (isChannelOfProgram) {
                // Mutates the channel object inside this cell's data in place.
                JSONHelper.put(mActualChannel, "currentProgram", mContent.data);
                mChannelProgram = mContent.data;
            }

            //proceed only if we have a channel program
            if (mChannelProgram != null) {

                Date actualDate = mChannelContent.getEndDate();

                // Only an ended program triggers a search; a null end date leaves everything as
                // is.
                if (actualDate != null && actualDate.before(now)) {

                    boolean shouldReloadProgram = true;

                    //get the current program list of this one and setup the correct one
                    JSONArray mProgramList = mContent.getContentPrograms();
                    if (mProgramList != null && mProgramList.length() > 0) {

                        //lets loop and find a proper one
                        int programIndex = 0;
                        int programCount = mProgramList.length();

                        while (programIndex < programCount) {

                            //lets get the program data now
                            JSONObject program = mProgramList.optJSONObject(programIndex);
                            mChannelContent.data = program;

                            //check if this one ends after now
                            Date mEndDate = mChannelContent.getEndDate();
                            if (mEndDate != null && mEndDate.after(now)) {

                                //now we can assign this one as current programe
                                if (mDelegate != null) {
                                    mDelegate.didChangeTo(program);
                                }

                                //assign this new data
                                JSONHelper.put(mActualChannel, "currentProgram", program);
                                shouldReloadProgram = false;
                                break; // break from this loop
                            }

                            //increment this counter
                            programIndex++;
                        }

                    }

                    //no running program found locally
                    if (shouldReloadProgram) {
                        // No running program in the local list, so ask the backend.
                        fetchCurrentProgram(mActualChannel);
                    }
                }

            } else {
                //fetch the current program of this.
                fetchCurrentProgram(mActualChannel);
            }

        } // end of channel

        // Runs for every non-package item, channel or not, to move the progress bar along.
        refreshData();

    }

    //fetch current program of this channel
    protected void fetchCurrentProgram(JSONObject channel) {
        // Requests current programs for this one channel id. Results[0] is its list: entry 0
        // becomes currentProgram and the whole list is kept as currentProgramList. The cell is
        // then rebound to the channel on the UI thread. Null or empty results change nothing.
        JSONArray channelIds = new JSONArray();
        ContentModel mContent = new ContentModel();
        mContent.data = channel;

        //this shall be the channel
        channelIds.put(mContent.getId());

        //data bound when the request was made
        final JSONObject requestedData = getData();

        //fetch current program of this channel and put it on it
        BackendProxy.getInstance().mProgramGuideManager.getCurrentPrograms(channelIds, new OnArrayResult() {
            @Override
            public void onResult(JSONArray results) {

                //if the results are fine
                if (results != null && results.length() > 0) {

                    JSONArray currentPrograms = results.optJSONArray(0);

                    if (currentPrograms != null && currentPrograms.length() > 0) {
                        //now we have to find the proper program to this channel
                        if (currentPrograms.length() > 0) {
                            JSONObject currentProgram = currentPrograms.optJSONObject(0);

                            //assign this current program
                            JSONHelper.put(channel, "currentProgram", currentProgram);

                            //keep the program list as well
                            JSONHelper.put(channel, "currentProgramList", currentPrograms);

                            //refresh this item
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //the cell was rebound to other content meanwhile
                                    if (getData() != requestedData) {
                                        return;
                                    }
                                    setData(channel);
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    //refresh the progress on the UI thread
    protected void refreshData() {
        // Runs on the UI thread and reads the data bound at run time, not at post time.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContentModel mApplier = new ContentModel();
                mApplier.data = REDContentViewCell.this.getData();

                //recorder content has no progress
                if (mApplier.hasRecorderContent()) {
                    return;
                }

                // A hidden bar means content without progress, so it is left alone.
                if (!mProgressBar.isHidden()) {
                    //we got progress bar
                    mProgressBar.setProgress(mApplier.getContentProgress());
                }

            }
        }); //UI thread
    }

    //hook for subclasses to add a live poster above the poster
    protected void addLivePoster() {

    }

    //the show more cell
    public class REDShowMoreCell extends UIComponent {

        //components
        private ImageView mImageView;
        private REDLabel mLabel;
        private FrameLayout mContentHolder;

        //constructor...
        public REDShowMoreCell(@NonNull Context context) {
            super(context);
        }

        //this shall initialize the view
        @Override
        protected void init(Context context) {
            super.init(context);

            // Inner class, so its layout sizes come from the outer cell's mCellSize.
            mContentHolder = new FrameLayout(context);
            addView(mContentHolder);

            mImageView = new ImageView(context);
            mContentHolder.addView(mImageView);
            mImageView.setVisibility(GONE);

            mLabel = new REDLabel(context);
            mContentHolder.addView(mLabel);
            // Up to two lines with an ellipsis, matching the 40 dp label height.
            mLabel.getLabel().setSingleLine(false);
            mLabel.getLabel().setMaxLines(2);
            mLabel.getLabel().setEllipsize(TextUtils.TruncateAt.END);
            mLabel.getLabel().setGravity(Gravity.CENTER);
            applyFont(mLabel.getLabel(), FontManager.OOREDOO_HEAVY, 14, D.colors.PINKISH_RED);

            this.setBackgroundColor(Color.WHITE);
            layoutSubViews();
        }

        //this shall layout sub views
        public void layoutSubViews() {

            int imageWidth = dpToPx(40);
            int height = dpToPx(20);
            int margin = dpToPx(20);
            int labelHeight = dpToPx(40); //for two lines
            // Vertical margin that centers image, gap and label. For a 185 dp cell at density 1:
            // (185-20-40-40)/2 = 42.
            int actualHeight = (mCellSize.y - margin - imageWidth - labelHeight) / 2;

            int helperVar = 0;

            FrameLayout.LayoutParams conentLp = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y);
            conentLp.gravity = Gravity.CENTER_HORIZONTAL;
            conentLp.setMargins(helperVar, actualHeight, helperVar, actualHeight);
            mContentHolder.setLayoutParams(conentLp);

            FrameLayout.LayoutParams imagelp = new FrameLayout.LayoutParams(imageWidth, imageWidth);
            imagelp.gravity = Gravity.CENTER_HORIZONTAL;
            mImageView.setLayoutParams(imagelp);

            FrameLayout.LayoutParams lLp = new FrameLayout.LayoutParams(mCellSize.x, labelHeight);
            // Label starts below the image plus the 20 dp gap, 60 dp from the top.
            lLp.setMargins(helperVar, (margin + imageWidth), helperVar, 0);
            mLabel.setTextGravity(Gravity.CENTER);
            mLabel.setLayoutParams(lLp);
        }

        //show image.
        public void showImage(int resId) {

            int imageWidth = dpToPx(40);
            int margin = dpToPx(20);
            int marginLines = dpToPx(10);
            int labelHeight = dpToPx(40); //for two lines

            //first lets layout sub layouts
            FrameLayout.LayoutParams conentLp = new FrameLayout.LayoutParams(mCellSize.x, ViewGroup.LayoutParams.WRAP_CONTENT);
            conentLp.gravity = Gravity.CENTER;
            mContentHolder.setLayoutParams(conentLp);

            //tint and show the icon
            mImageView.setColorFilter(D.colors.PINKISH_RED);
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageResource(resId);

            FrameLayout.LayoutParams lLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
            lLp.setMargins(marginLines, (margin + imageWidth), marginLines, 0);
            lLp.gravity = Gravity.CENTER_HORIZONTAL;
            mLabel.setLayoutParams(lLp);
        }

        //set the label text
        @Override
        public void setText(String text) {
            mLabel.setText(text);
        }

        //hide the image...
        public void hideImage() {
            int labelHeight = dpToPx(40);
            mImageView.setVisibility(GONE);

            //main content layout
            FrameLayout.LayoutParams conentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            conentLp.gravity = Gravity.CENTER;
            mContentHolder.setLayoutParams(conentLp);

            //now the label only
            FrameLayout.LayoutParams lLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
            lLp.gravity = Gravity.CENTER;
            mLabel.setLayoutParams(lLp);
        }

    }

}
