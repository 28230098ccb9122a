/*
 * Renders a scrollable programme guide: a channel column of ChannelHeaderCell views in
 * mHeaderContainer, a row of half-hour labels in mTimeLineHeader, REDEPGViewCell program rows
 * built by the inherited table logic, and an EPGTimeBar marker for the current time.
 * setDisplayMode picks the mode, setupTimeline builds the 49 timeline entries and
 * mPredictedContentWidth, and setDataSource then runs reloadData, generateLayout and render in
 * that order. render pins the channel column horizontally and the timeline and marker vertically
 * to the scroll offset, and keeps header cells only for rows near the visible area, reusing hidden
 * ones by channel id. Times become pixels as minutes since mStartDayTime times mPixelsPerTimeSpace
 * divided by 30. Taps are resolved to a program and reported through mDelegate.didSelectItem.
 */
package qa.ooredoo.ooredootv.components.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.components.REDTableView;
import qa.ooredoo.ooredootv.components.REDTableViewCell;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.utils.Logger;

public class REDEPGView extends REDTableView {
    /**
     * Channel column cell with an icon, a "number. name" label and the current program title;
     * every instance writes into the one ContentModel from getSharedModel, so that model holds
     * whichever channel was bound last.
     */
    private class ChannelHeaderCell extends REDTableViewCell {
        private final static int LOGO_WIDTH = 50;
        private ImageView mChannelIcon;
        private TextView mChannelLabel;
        private TextView mCurrentProgramLabel;
        private ContentModel mContentModel;
        private View mLine;
        /**
         * URL last passed to ImageLoader by this cell; lets a reused cell skip reloading when it
         * shows the same channel again.
         */
        private String mLoadedUrl = null;
        /**
         * Read by arrangeLayout: true selects arrangeLTRLayout, false (the value init and setData
         * leave) selects arrangeRTLLayout.
         */
        private boolean mRTL;

        public ChannelHeaderCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            this.setBackgroundColor(DOld.colors.EPG_CHANNEL_COLOR);
            // Each header is one row tall (EPG_ROW_HEIGHT dp) and parent-wide here;
            // headerFrameAtIndex later sets the real width, height and top margin.
            int height = this.dpToPx(DOld.EPG_ROW_HEIGHT);

            mChannelLabel = new TextView(context);
            mChannelLabel.setTextColor(Color.WHITE);
            addView(mChannelLabel);

            mCurrentProgramLabel = new TextView(context);
            mCurrentProgramLabel.setTextColor(Color.WHITE);
            addView(mCurrentProgramLabel);

            mChannelIcon = new ImageView(context);
            addView(mChannelIcon);

            this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
            this.arrangeLayout();
            applyFont(mChannelLabel, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
            applyFont(mCurrentProgramLabel, FontManager.OOREDOO_REGULAR, 12, 0xFFA3A3A3);
            // A 1 dp full-height divider on the end edge separates the channel column from the
            // program rows.
            mLine = new View(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.dpToPx(1), FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.END;
            mLine.setLayoutParams(params);
            mLine.setBackgroundColor(DOld.colors.EPG_BORDER_COLOR);
            this.addView(mLine);
            mRTL = false;
        }

        public void arrangeLayout() {
            if (this.mRTL) {
                this.arrangeLTRLayout();
            } else {
                this.arrangeRTLLayout();
            }
        }

        /**
         * Sets no params for the icon. On tablets only the channel label shows, indented by a row
         * height plus 10 dp; on phones the 10 dp bottom margin of the channel label and 10 dp top
         * margin of the program label stack the two lines around the vertical centre.
         */
        public void arrangeLTRLayout() {
            int padding = this.dpToPx(DOld.EPG_ROW_HEIGHT);
            FrameLayout.LayoutParams params;
            if (isTablet()) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(padding + this.dpToPx(10), 0, +padding, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                mChannelLabel.setLayoutParams(params);
                mCurrentProgramLabel.setVisibility(INVISIBLE);
            } else {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(this.dpToPx(10), 0, +padding, this.dpToPx(10));
                params.gravity = Gravity.CENTER_VERTICAL;
                mChannelLabel.setLayoutParams(params);

                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(this.dpToPx(10), this.dpToPx(10), padding, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                mCurrentProgramLabel.setLayoutParams(params);
                mCurrentProgramLabel.setVisibility(VISIBLE);
                mCurrentProgramLabel.setText("Current program");
            }
        }

        /**
         * The icon is LOGO_WIDTH by 28 dp, 2 dp from the right edge, and the labels keep a right
         * margin of a row height plus 10 dp to stay clear of it. On tablets both labels are
         * hidden, leaving only the icon; on phones the opposite 10 dp margins put the channel name
         * above the program title.
         */
        public void arrangeRTLLayout() {
            int padding = this.dpToPx(DOld.EPG_ROW_HEIGHT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.dpToPx(LOGO_WIDTH), this.dpToPx(28));
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params.setMargins(0, 0, this.dpToPx(2), 0);
            mChannelIcon.setLayoutParams(params);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, padding + this.dpToPx(10), this.dpToPx(10));
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            mChannelLabel.setLayoutParams(params);

            if (this.isTablet()) {
                mCurrentProgramLabel.setVisibility(INVISIBLE);
                mChannelLabel.setVisibility(INVISIBLE);
            } else {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, this.dpToPx(10), padding + this.dpToPx(10), 0);
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                mCurrentProgramLabel.setLayoutParams(params);
                mCurrentProgramLabel.setVisibility(VISIBLE);
                mCurrentProgramLabel.setText("Current program");
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        /**
         * Binds one data-source entry holding "channel" and "programs". An entry without "channel"
         * only replaces mData and leaves the labels and icon from the previous binding, which
         * matters when the cell is reused.
         */
        @Override
        public void setData(JSONObject data) {
            // Returns the cell to the mRTL false layout if the flag had been set to true.
            if (this.mRTL) {
                this.mRTL = false;
                this.arrangeLayout();
            }
            this.mContentModel = ContentModel.getSharedModel();


            try {
                this.mData = data;
                if (this.mData.has("channel")) {
                    // getJSONObject returns the object held inside the entry, so putting
                    // "programs" below also adds that key to the channel object within mData.
                    this.mContentModel.data = this.mData.getJSONObject("channel");
                    this.mContentModel.initImages(true);
                    // Comparing with the last URL means rebinding the same channel, which
                    // headerAtIndex prefers, does not restart the image load.
                    if (this.mLoadedUrl == null || !this.mLoadedUrl.equals(this.mContentModel.iconSmall)) {
                        ImageLoader.load(this.mContentModel.iconSmall, this.mChannelIcon);
                        this.mLoadedUrl = this.mContentModel.iconSmall;
                    }
                    // A missing "programs" array is treated as empty, so the labels still show
                    // this channel.
                    JSONArray programs = data.optJSONArray("programs");
                    this.mContentModel.data.put("programs", programs != null ? programs : new JSONArray());
                    mChannelLabel.setGravity(Gravity.LEFT);
                    // Channel number, a dot and the name: number 7 and name "News" give "7. News".
                    mChannelLabel.setText(this.mContentModel.getChannelNo() + ". " + this.mContentModel.getContentName());
                    // NOW_TIME is the static time refreshed by setDataSource and scrollToLive, so
                    // every header picks its current program for the same instant.
                    String programTitle = mContentModel.getCurrentProgramTitleWithDates(NOW_TIME);
                    mCurrentProgramLabel.setText(programTitle);
                }
            } catch (JSONException exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Current-time marker drawn from the red_marker bitmap, 10 dp wide and one header tall; it
     * follows vertical scrolling in onRender and moves itself sideways from a Timer.
     */
    private class EPGTimeBar extends REDTableViewCell {
        /**
         * Taken from the clock once in init and afterwards only advanced by 2 minutes per tick,
         * never re-read from the clock.
         */
        private long mNowTime;
        /**
         * Horizontal shift for the channel column: VIEW_PAD_WIDTH dp on tablets, EPG_ROW_HEIGHT dp
         * on phones.
         */
        private int mOffset;
        private int mScrollX;
        /**
         * Cancelled by REDEPGView.stopTimeBarTimer; a cancelled java.util.Timer cannot schedule
         * again, so the marker then stays where it is.
         */
        protected Timer mTimer;

        public EPGTimeBar(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            mTimer = new Timer();
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_marker);
            BitmapDrawable drawable = new BitmapDrawable(this.getContext().getResources(), bitmap);
            // setBackground exists from API 16 (JELLY_BEAN); older releases need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(drawable);
            } else {
                //noinspection deprecation
                this.setBackgroundDrawable(drawable);
            }
            this.setLayoutParams(new FrameLayout.LayoutParams(this.dpToPx(10), this.dpToPx(DOld.EPG_HEADER_HEIGHT)));
            mNowTime = new Date().getTime();
            if (isTablet()) {
                mOffset = this.dpToPx(DOld.VIEW_PAD_WIDTH);
            } else {
                mOffset = this.dpToPx(DOld.EPG_ROW_HEIGHT);
            }

            // Advance the marker every two minutes
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Delay and period are both 120 s, matching this step, so mNowTime tracks the
                    // time elapsed since init.
                    mNowTime = mNowTime + 120 * 1000;
                    long diffTime = mNowTime - mStartDayTime;
                    long diffMins = diffTime / (1000 * 60);
                    // With mPixelsPerTimeSpace 150 and mOffset 80, 10:00 is 600 minutes after a
                    // midnight mStartDayTime, so mScrollX = 600 * 150 / 30 + 80 = 3080; integer
                    // division drops partial pixels.
                    mScrollX = (int) (diffMins * REDEPGView.this.mPixelsPerTimeSpace / HALF_HOUR_IN_MINUTES) + mOffset;
                    // TimerTask.run executes on the Timer's own thread, so the view position is
                    // changed through runOnUiThread.
                    EPGTimeBar.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setX(mScrollX);
                        }
                    });
                }
            }, 120 * 1000, 120 * 1000);
        }

        @Override
        public void onRender(int scrollX, int scrollY, int contentWidth, int contentHeight) {
            // Only the vertical position is set here, keeping the marker at the top of the visible
            // area; its x comes from the Timer or scrollToLive.
            this.setY(scrollY + this.dpToPx(0));
        }
    }

    /**
     * Modes read by setupTimeline and generateLayout: CHANNELS_ONLY hides the program rows and the
     * marker, while the phone and pad modes differ in the channel column width.
     */
    public static final int CHANNELS_AND_PROGRAMS_PHONE = 1;
    public static final int CHANNELS_AND_PROGRAMS_PAD = 2;
    public static final int CHANNELS_ONLY = 0;
    public final static int HALF_HOUR_IN_MINUTES = 30;
    /**
     * Width in dp of one half-hour timeline slot; mPixelsPerTimeSpace and the initial mHeaderWidth
     * are its pixel value.
     */
    public final static int SPACE_PER_HALF_HOUR = 150;
    /**
     * Static, so shared by every REDEPGView; ChannelHeaderCell.setData reads it to choose the
     * current program.
     */
    public static long NOW_TIME;
    /**
     * Time within the selected day; compareDateToNow compares its day and month with today, and
     * cellAtIndex hands it to each row.
     */
    public long mCurrentTime;
    protected FrameLayout mHeaderContainer;
    protected REDEPGViewCell mTimeLineHeader;
    protected JSONArray mTimeLineDataSource;
    /**
     * Visible channel headers in data-source order, first entry topmost; render appends, prepends
     * and trims it.
     */
    protected ArrayList<REDTableViewCell> mHeaderList;
    /**
     * Channel ids of hidden headers available for reuse, oldest first, kept in step with
     * mHeaderRecyclerMap, which maps each id to its header.
     */
    protected ArrayList<String> mHeaderRecycler;
    protected HashMap<String, REDTableViewCell> mHeaderRecyclerMap;
    protected EPGTimeBar mTimeBar;
    /**
     * Channel column width set per mode in generateLayout; -1 in CHANNELS_ONLY, which layout
     * params read as MATCH_PARENT.
     */
    protected int mHeaderWidth;
    protected int mHeaderHeight;
    /**
     * Left margin of the row container, so rows start to the right of the channel column.
     */
    protected int mRowsLeftOffset;
    protected int mPixelsPerTimeSpace;
    protected int mCurrentMode;
    /**
     * Sum of the timeline entry widths from setupTimeline; stays 0 until that method runs.
     */
    protected int mPredictedContentWidth;
    /**
     * Start of the displayed day in milliseconds, the origin of every time-to-pixel conversion;
     * never assigned in this class.
     */
    public long mStartDayTime;
    public long mEndDayTime;

    public REDEPGView(@NonNull Context context) {
        super(context);
    }

    /**
     * Drops the children and lists; afterwards render, reloadData and the header methods would
     * dereference null, so the view must not be used again. The marker's Timer is stopped
     * separately by stopTimeBarTimer.
     */
    @Override
    public void dealloc() {
        super.dealloc();
        this.mHeaderContainer = null;
        this.mTimeLineHeader.dealloc();
        this.mTimeLineHeader = null;
        this.mTimeLineDataSource = null;
        this.mHeaderList.clear();
        this.mHeaderRecyclerMap.clear();
        this.mHeaderRecyclerMap = null;
        this.mHeaderRecycler.clear();
        this.mHeaderList = null;
        this.mHeaderRecycler = null;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        this.mHeaderRecycler = new ArrayList<>();
        this.mHeaderRecyclerMap = new HashMap<>();
        this.mHeaderList = new ArrayList<>();

        // Rows created by the inherited table are REDEPGViewCell, which the casts in cellAtIndex
        // and onTap rely on.
        this.mRenderClass = REDEPGViewCell.class;
        this.mHeaderHeight = this.dpToPx(DOld.EPG_HEADER_HEIGHT);
        this.mHeaderWidth = this.dpToPx(SPACE_PER_HALF_HOUR);
        this.mRowsLeftOffset = 0;
        this.mTimeLineHeader = new REDEPGViewCell(context);
        // Marks this instance as the timeline row rather than a program row.
        this.mTimeLineHeader.mIsTimeLine = true;
        this.mTimeLineHeader.setBackgroundColor(DOld.colors.EPG_BACKGROUND_COLOR);

        this.addView(this.mTimeLineHeader);


        this.mTimeBar = new EPGTimeBar(context);
        this.addView(mTimeBar);

        this.mHeaderContainer = new FrameLayout(context);
        this.addView(this.mHeaderContainer);


        this.mPixelsPerTimeSpace = this.dpToPx(SPACE_PER_HALF_HOUR);
        // Phone mode holds until setDisplayMode is called.
        this.mCurrentMode = CHANNELS_AND_PROGRAMS_PHONE;
        mInsetRect.bottom = this.dpToPx(110);
    }

    /**
     * Builds the timeline entries and mPredictedContentWidth for the current mode; it must run
     * after setDisplayMode and before setDataSource, since generateLayout sizes the content from
     * mPredictedContentWidth.
     */
    public REDEPGView setupTimeline() {
        int cellWidth = 0;
        // The first timeline cell sits above the channel column, so its width follows the column
        // width each mode uses in generateLayout.
        if (this.mCurrentMode == CHANNELS_AND_PROGRAMS_PHONE) {
            cellWidth = this.mRowHeight;
            this.compareDateToNow();
        }
        if (this.mCurrentMode == CHANNELS_AND_PROGRAMS_PAD) {
            cellWidth = this.dpToPx(DOld.EPG_HEADER_WIDTH_PAD);
            this.compareDateToNow();
        }
        if (this.mCurrentMode == CHANNELS_ONLY) {
            cellWidth = this.getScreenWidth();
            this.mTimeBar.hide();
        }
        this.mTimeLineDataSource = new JSONArray();

        this.mTimeLineHeader.mTimelineFirstCellWidth = cellWidth;

        // loop on 24 hours + an extra start cel

        this.mPredictedContentWidth = 0;
        int offset = 0;
        // Entry 0 is blank and cellWidth wide; entries 1 to 48 carry "00:00", "00:30" up to
        // "23:30" (offset 1410) and are one slot wide, while in CHANNELS_ONLY all 49 are blank and
        // cellWidth wide. Phone mode with row height 80 and slot 150 gives 80 + 48 * 150 = 7280.
        for (int i = 0; i < 48 + 1; i++) {
            JSONObject obj = new JSONObject();

            if (i == 0 || this.mCurrentMode == CHANNELS_ONLY) {
                try {
                    obj.put("name", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.mPredictedContentWidth += cellWidth;
            } else {
                try {
                    obj.put("name", this.formatTime(offset));
                    offset = offset + HALF_HOUR_IN_MINUTES;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.mPredictedContentWidth += this.mPixelsPerTimeSpace;
            }
            this.mTimeLineDataSource.put(obj);
        }
        // Slot width for every timeline cell after the first; mTimelineFirstCellWidth above covers
        // the first.
        this.mTimeLineHeader.mCellWidth = this.mPixelsPerTimeSpace;
        this.mTimeLineHeader.setDataSource(this.mTimeLineDataSource);
        return this;
    }

    /**
     * Minutes since midnight as zero-padded HH:MM: 90 gives "01:30", 1410 gives "23:30". Hours are
     * not wrapped, so 1440 gives "24:00".
     */
    protected String formatTime(int timeInMins) {
        StringBuilder sb = new StringBuilder();
        int hours = timeInMins / 60;
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(hours);
        sb.append(":");
        int mins = timeInMins - hours * 60;
        if (mins < 10) {
            sb.append("0");
        }
        sb.append(mins);

        return sb.toString();
    }

    /**
     * Only clears headers and rows; setupTimeline and then setDataSource or reloadData rebuild the
     * view for the new mode.
     */
    public REDEPGView setDisplayMode(int displayMode) {
        this.mCurrentMode = displayMode;
        this.removeAllHeaders();
        this.removeAllCells();
        return this;
    }

    /**
     * Sets column widths and content size for the mode and fills mLayout with one rect per
     * channel; the rects have zero width because only top and bottom are read, by
     * headerFrameAtIndex and onTap.
     */
    @Override
    protected void generateLayout() {
        REDTableView.recycleRect(mLayout);
        this.mContentHeight = 0;
        switch (this.mCurrentMode) {
            case CHANNELS_ONLY:
                // Uses the mHeaderWidth left from earlier before it is set to -1 below.
                this.mContentWidth = this.mPredictedContentWidth + this.mHeaderWidth;
                this.mRowsLeftOffset = this.mRowHeight;
                this.mHeaderWidth = -1;
                // Program rows are hidden in this mode, leaving only the channel column.
                this.mContainer.setVisibility(GONE);
                this.mTimeBar.hide();
                break;
            case CHANNELS_AND_PROGRAMS_PHONE:
                this.mHeaderWidth = this.mRowHeight;
                this.mRowsLeftOffset = this.mRowHeight;
                this.mContentWidth = this.mPredictedContentWidth + this.mHeaderWidth;
                this.mContainer.setVisibility(VISIBLE);
                this.compareDateToNow();
                break;
            case CHANNELS_AND_PROGRAMS_PAD:
                this.mHeaderWidth = this.dpToPx(DOld.EPG_HEADER_WIDTH_PAD);
                this.mRowsLeftOffset = this.mHeaderWidth;
                this.mContentWidth = this.mPredictedContentWidth + this.mHeaderWidth;
                this.mContainer.setVisibility(VISIBLE);
                this.compareDateToNow();
                break;
        }
        int top = 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.mContentWidth, this.mHeaderHeight);
        params.setMargins(0, 0, 0, 0);
        this.mTimeLineHeader.setLayoutParams(params);
        /* All rows are laid out with the same height */
        for (int i = 0; i < this.mDataSource.length(); i++) {
            // Row i spans i * mRowHeight to (i + 1) * mRowHeight; with row height 80, row 2 runs
            // 160 to 240 and mContentHeight ends as count * 80.
            Rect cellRect = REDTableView.getRecycledRect(0, top, 0, this.mRowHeight + top);
            this.mLayout.add(cellRect);
            top = top + this.mRowHeight;
            this.mContentHeight = this.mContentHeight + this.mRowHeight;
        }
    }

    /**
     * Topmost visible header, or null when none are shown.
     */
    public REDTableViewCell getFirstHeader() {
        if (this.mHeaderList.size() > 0) {
            return this.mHeaderList.get(0);
        }
        return null;
    }

    /**
     * Bottom-most visible header, or null when none are shown.
     */
    public REDTableViewCell getLastHeader() {
        if (this.mHeaderList.size() > 0) {
            return this.mHeaderList.get(this.mHeaderList.size() - 1);
        }
        return null;
    }

    /**
     * Takes headers from the front until the list is empty; each is hidden and offered to the
     * recycler, not detached.
     */
    protected void removeAllHeaders() {
        REDTableViewCell header = this.getFirstHeader();
        while (header != null) {
            this.removeHeader(header);
            header = this.getFirstHeader();
        }
    }

    /**
     * Pins the fixed parts to the scroll offset, then keeps channel headers for about two rows
     * beyond each visible edge and drops those more than four rows away.
     */
    @Override
    protected void render() {
        super.render();
        int scrollYCompensation = getScrollY();
        int scrollX = getScrollX();
        Logger.d(TAG, "scrollX: " + scrollX + " scrollY: " + scrollYCompensation);
        // Shifting the channel column by scrollX keeps it still on screen during sideways
        // scrolling; the timeline header is shifted by scrollY the same way.
        mHeaderContainer.setX(scrollX);
        mTimeLineHeader.setY(scrollYCompensation);
        this.mTimeLineHeader.onRender(scrollX, scrollYCompensation, this.mContentWidth, this.mContentHeight);
        mTimeBar.onRender(scrollX, scrollYCompensation, this.mContentWidth, this.mContentHeight);
        if ((this.mDataSource == null) || (this.mDataSource.length() == 0)) {  // No Data to render
            this.removeAllHeaders();
            return;
        }
        int dataLength = this.mDataSource.length();
        REDTableViewCell lastHeader = this.getLastHeader();
        // Row under the top edge, clamped to the last row: scrollY 250 with row height 80 gives 3.
        int index = scrollYCompensation / this.mRowHeight;
        index = index > (dataLength - 1) ? (dataLength - 1) : index;

        // An empty header list is seeded with that row so the loops below have an anchor.
        if (lastHeader == null) {
            lastHeader = this.headerAtIndex(index);
            this.pushHeader(lastHeader);
        }
        // Appends while the last header starts less than two rows past the bottom edge and more
        // rows exist.
        while (lastHeader != null && lastHeader.getFrameY() < this.getHeight() + scrollYCompensation + this.mRowHeight * 2 && lastHeader.mIndex < dataLength - 1) {
            lastHeader  = this.headerAtIndex(lastHeader.mIndex+1);
            if (lastHeader != null) {
                this.pushHeader(lastHeader);
            }
        }
        // Prepend headers above the first one while they are near the visible area
        REDTableViewCell firstHeader = this.getFirstHeader();
        while (firstHeader != null && firstHeader.getFrameY() + this.mRowHeight >= scrollYCompensation - this.mRowHeight * 2 && firstHeader.mIndex > 0) {
            firstHeader  = this.headerAtIndex(firstHeader.mIndex-1);

            if (firstHeader  != null) {
                this.unShiftHeader(firstHeader);
            }
        }
        // are we overshooting the first header ?
        firstHeader = this.getFirstHeader();
        // Removal uses four rows against two for adding, so a header added near an edge is not
        // removed in the same pass.
        while (firstHeader != null && firstHeader.getFrameY() + this.mRowHeight * 4 < scrollYCompensation) {
            this.removeHeader(firstHeader);
            firstHeader = this.getFirstHeader();
        }

        lastHeader = this.getLastHeader();
        // From here the value is the bottom edge of the visible area.
        scrollYCompensation = scrollYCompensation + this.getHeight();
        while (lastHeader != null && lastHeader.getFrameY() - this.mRowHeight * 4 > scrollYCompensation) {
            this.removeHeader(lastHeader);
            lastHeader = this.getLastHeader();
        }
    }

    /**
     * Centres the view on now and places the marker there: at 14:00 with a midnight mStartDayTime,
     * slot 150 and view width 1000, now is 840 * 150 / 30 = 4200 px and scrollX becomes 3700.
     */
    public void scrollToLive() {
        NOW_TIME = new Date().getTime();
        long diffTime = NOW_TIME - mStartDayTime;
        long diffMins = diffTime / (1000 * 60);
        setScrollX((int) (mPixelsPerTimeSpace * diffMins / HALF_HOUR_IN_MINUTES) - (this.getWidth() / 2));
        setScrollY(0);
        int offset;
        if (this.isTablet()) {
            offset = this.dpToPx(DOld.EPG_HEADER_WIDTH_PAD);
        } else {
            offset = this.dpToPx(DOld.EPG_ROW_HEIGHT);
        }

        // The marker's own mNowTime is not reset here, so its next Timer tick positions it from
        // that count.
        mTimeBar.setX(mPixelsPerTimeSpace * diffMins / HALF_HOUR_IN_MINUTES + offset);
        this.requestRender();
    }

    public void setSelectedDate(Date date) {
    }

    /**
     * Cancelling a java.util.Timer is final, so the marker no longer moves for the life of this
     * view.
     */
    public void stopTimeBarTimer() {
        if (this.mTimeBar.mTimer != null) {
            this.mTimeBar.mTimer.cancel();
        }
    }

    /**
     * Shows the marker only when mCurrentTime has the same day and month as now, as read by
     * DateHelper.getFromDate; otherwise hides it.
     */
    public void compareDateToNow() {
        Date currentDate = new Date();
        Date selectedDate = new Date(this.mCurrentTime);

        int minuteS = DateHelper.getFromDate(currentDate, "day");
        int monthS = DateHelper.getFromDate(currentDate, "month");

        int minuteF = DateHelper.getFromDate(selectedDate, "day");
        int monthF = DateHelper.getFromDate(selectedDate, "month");

        if ((monthF < monthS || monthF > monthS)) {
            this.mTimeBar.hide();
        } else {
            if ((minuteF < minuteS || minuteF > minuteS)) {
                this.mTimeBar.hide();
            } else {
                this.mTimeBar.show();
            }
        }
    }

    @Override
    public void setDataSource(JSONArray dataSource) {
        // Keeps the result of cloneSource rather than the caller's array, and refreshes NOW_TIME
        // so headers bound during the reload share the current time.
        this.mDataSource = cloneSource(dataSource);
        NOW_TIME = new Date().getTime();
        this.reloadData();
    }

    /**
     * Clears headers and rows before checking for data, so a null or empty source leaves the view
     * empty without recomputing layout.
     */
    @Override
    public void reloadData() {
        this.removeAllHeaders();
        this.removeAllCells();
        if ((this.mDataSource == null) || (this.mDataSource.length() == 0)) {  // No Data to render
            return;
        }
        this.generateLayout();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mContainer.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(this.mContentWidth, this.mContentHeight);
        }
        params.height = this.mContentHeight;
        params.width = this.mContentWidth;
        // Places the row container below the timeline and to the right of the channel column.
        params.setMargins(this.mRowsLeftOffset, this.mHeaderHeight, 0, 0);
        this.mContainer.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) this.mHeaderContainer.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(this.mHeaderWidth, this.mContentHeight);
        }

        // The channel column starts below the timeline header; its width is -1, match parent, in
        // CHANNELS_ONLY.
        params.setMargins(0, this.mHeaderHeight, 0, 0);
        params.width = this.mHeaderWidth;
        params.height = this.mContentHeight;
        this.mHeaderContainer.setLayoutParams(params);

        this.render();
    }

    /**
     * Fills a reused row with its channel's programs; without a "programs" array the exception is
     * printed and null is passed on.
     */
    @Override
    protected REDTableViewCell cellAtIndex(int dataSourceIndex) {
        REDEPGViewCell recycleView = (REDEPGViewCell) super.cellAtIndex(dataSourceIndex);
        JSONArray programs = null;
        try {
            JSONObject data = this.mDataSource.getJSONObject(dataSourceIndex);
            programs = data.getJSONArray("programs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Day range, current time and scale are set before setDataSource so the row has them when
        // it receives the programs.
        recycleView.mStartDayTime = mStartDayTime;
        recycleView.mCurrentTime = mCurrentTime;
        recycleView.mEndDayTime = mEndDayTime;
        recycleView.mPixelsPerTimeSpace = this.mPixelsPerTimeSpace;
        recycleView.setDataSource(programs);
        return recycleView;
    }

    /**
     * Parks a hidden header under its channel id; a header whose data has no channel, or whose id
     * is already parked, is not added and stays hidden in the container.
     */
    protected void addHeaderToRecycler(REDTableViewCell view) {
        try {
            JSONObject data = view.getData();

            if (data.has("channel")) {
                JSONObject channel = data.getJSONObject("channel");
                String id = channel.getString("id");
                if (!this.mHeaderRecyclerMap.containsKey(id)) {
                    this.mHeaderRecyclerMap.put(id, view);
                    this.mHeaderRecycler.add(id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a header bound to that entry: first the parked header for the same channel id, so
     * the icon is not reloaded, then the oldest parked one, else a new ChannelHeaderCell, so it
     * never returns null.
     */
    protected REDTableViewCell headerAtIndex(int dataSourceIndex) {
        this.mHeaderRecyclerMap.size();
        REDTableViewCell recycleView = null;
        try {
            JSONObject data = this.mDataSource.getJSONObject(dataSourceIndex);

            if (data.has("channel")) {
                JSONObject channel = data.getJSONObject("channel");
                String id = channel.getString("id");
                if (this.mHeaderRecyclerMap.containsKey(id)) {
                    recycleView = this.mHeaderRecyclerMap.get(id);
                    this.mHeaderRecyclerMap.remove(id);
                    // id is a String, so this calls remove(Object) and drops the id, not a
                    // position.
                    this.mHeaderRecycler.remove(id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ((recycleView == null) && this.mHeaderRecycler.size() > 0) {
            Logger.d(TAG, "Didn't find an id, removing any id to reuse");
            String firstKey = this.mHeaderRecycler.get(0);
            this.mHeaderRecycler.remove(firstKey);
            recycleView = this.mHeaderRecyclerMap.get(firstKey);
            this.mHeaderRecyclerMap.remove(firstKey);
        }
        if (recycleView == null) {
            recycleView = new ChannelHeaderCell(this.getContext());
        }
        recycleView.mIndex = dataSourceIndex;
        try {
            recycleView.setData(this.mDataSource.getJSONObject(dataSourceIndex));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Needs the mLayout rect for this index, so generateLayout must have run.
        recycleView.setLayoutParams(this.headerFrameAtIndex(dataSourceIndex, recycleView));
        return recycleView;
    }

    /**
     * Width comes from the column, height and top margin from the row rect; existing params are
     * reused, and setFrameRect stores the rect on the view.
     */
    protected FrameLayout.LayoutParams headerFrameAtIndex(int dataSourceIndex, REDTableViewCell view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        Rect rRect = this.mLayout.get(dataSourceIndex);
        if (params == null) {
            params = new FrameLayout.LayoutParams(this.mHeaderWidth, this.mRowHeight);
        }
        params.width = this.mHeaderWidth;
        params.height = rRect.height();
        params.setMargins(0, rRect.top, 0, 0);
        view.setFrameRect(rRect);
        return params;
    }

    /**
     * Adds to the container only on first use; reused headers stay attached and are just made
     * visible. Appending keeps mHeaderList in index order.
     */
    protected REDTableViewCell pushHeader(REDTableViewCell view) {
        if (view.getParent() == null) {
            this.mHeaderContainer.addView(view);
        }
        view.setVisibility(VISIBLE);
        this.mHeaderList.add(view);
        return view;
    }

    /**
     * Like pushHeader but inserts at the front, for rows above the current first header.
     */
    protected REDTableViewCell unShiftHeader(REDTableViewCell view) {
        if (view.getParent() == null) {
            this.mHeaderContainer.addView(view);
        }
        view.setVisibility(VISIBLE);
        this.mHeaderList.add(0, view);
        return view;
    }

    /**
     * Hides rather than detaches the view, so the recycler can rebind it later.
     */
    protected REDTableViewCell removeHeader(REDTableViewCell view) {
        view.getParent();
        this.mHeaderList.remove(view);
        view.setVisibility(INVISIBLE);
        this.addHeaderToRecycler(view);
        return view;
    }

    @Override
    protected void scrollingDidReachEndOfList() {
        if (this.mDelegate != null) {
            this.mDelegate.scrollingDidReachEndOfList();
        }
    }

    /**
     * Finds the row rect containing y, looks up the rendered row for the index one lower, picks a
     * program by x and reports it unless its id is missing or "-1".
     */
    @Override
    protected void onTap(int x, int y) {
        super.onTap(x, y);
        if ((this.mLayout == null) || (this.mLayout.size() <= 0)) {
            return;
        }
        int yDisplay = y;
        int channelIndex = -1;
        int i;
        for (i = 0; i < this.mLayout.size(); i++) {
            Rect tmpRect = this.mLayout.get(i);
            // Bounds are inclusive, so a y on a shared edge matches the upper row first.
            if ((tmpRect.top <= yDisplay) && (tmpRect.bottom >= yDisplay)) {
                channelIndex = i;
                break;
            }
        }
        // A tap in rect 3 looks up the row with mIndex 2; a tap in rect 0, or outside every rect,
        // returns here.
        channelIndex--;
        if (channelIndex < 0) {
            return;
        }
        REDEPGViewCell target = null;
        // Only rows currently in mList can be hit; a row not rendered gives no selection.
        for (i = 0; i < this.mList.size(); i++) {
            if (channelIndex != ((REDTableViewCell) this.mList.get(i)).mIndex) {
                continue;
            }
            target = (REDEPGViewCell) mList.get(i);
            break;
        }
        JSONObject programInfo = null;
        if (target != null) {
            if (this.mCurrentMode == CHANNELS_ONLY) {
                programInfo = target.getLiveCellData();
            } else if (!this.isTablet() || (x - this.getScrollX()) > this.dpToPx(DOld.VIEW_PAD_WIDTH)) {
                programInfo = target.getCellAtPosition(x);
            }
            String id = JSONHelper.getString(programInfo, "id");
            if ((programInfo != null) && (id != null) && (!id.equals("-1"))) {
                if (this.mDelegate != null) {
                    this.mDelegate.didSelectItem(programInfo);
                }
            }
        }
    }
}
