/*
 * Lays out one horizontal row of EPG entries from a JSON array and keeps only the cells near the
 * scroll position shown. setDataSource builds one Rect per entry into mLayout, either from
 * startDate/endDate scaled by mPixelsPerTimeSpace or by stacking fixed-width cells end to end.
 * Each onRender call receives the horizontal scroll offset as x. It grows the shown list mList at
 * both ends through cellAtIndex and trims cells that drift far outside the frame, parking them in
 * mRecycler for reuse. mIsTimeLine decides whether new cells are TimelineCell (one centred label)
 * or ProgramCell (title, description, borders and a highlight for the entry spanning
 * REDEPGView.NOW_TIME).
 */
package qa.ooredoo.ooredootv.components.epg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDTableView;
import qa.ooredoo.ooredootv.components.REDTableViewCell;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.FontManager;

public class REDEPGViewCell extends REDTableViewCell {

    /**
     * Width given to entries without startDate; init sets -1, and any value not above zero lays
     * those entries out with width 0.
     */
    protected int mCellWidth;
    /**
     * Viewport width used by onRender and canRenderCells, taken from the screen width in init.
     */
    protected int mFrameWidth;
    /**
     * Pixels per 30 minutes of programme time: a 90-minute entry at 200 gets a 600 px rect.
     */
    protected int mPixelsPerTimeSpace;

    /**
     * Cells taken out of mList but kept as hidden children for reuse; cellAtIndex takes from the
     * end, so the most recently removed cell is reused first.
     */
    protected ArrayList<UIComponent> mRecycler;
    /**
     * Cells currently shown, ordered by mIndex: pushCell appends after the last one and unShitCell
     * inserts before the first.
     */
    protected ArrayList<UIComponent> mList;
    protected JSONArray mDataSource;

    /**
     * Read by generateLayout and cellAtIndex, so it must be set before setDataSource.
     */
    public boolean mIsTimeLine;

    /**
     * One left/right span per data entry (top and bottom stay 0), plus a leading empty rect in
     * timeline mode; rebuilt by generateLayout.
     */
    protected ArrayList<Rect> mLayout;

    public int mTimelineFirstCellWidth;

    public long mCurrentTime;
    /**
     * Epoch milliseconds mapped to x = 0 for entries that carry startDate.
     */
    public long mStartDayTime;
    public long mEndDayTime;

    public REDEPGViewCell(@NonNull Context context) {
        super(context);
    }

    @Override
    public void dealloc() {
        super.dealloc();

        // Empties and drops the lists, so no render, layout or data method may be called on this
        // cell afterwards.
        mLayout.clear();
        mLayout = null;

        mDataSource = null;


        mRecycler.clear();
        mRecycler = null;
        mList.clear();
        mList = null;

    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // -1 means no fixed width; see mCellWidth.
        mCellWidth = -1;

        mRecycler = new ArrayList<>();
        mList = new ArrayList<>();
        mLayout = new ArrayList<>();

        mFrameWidth = getScreenWidth();

        setBackgroundColor(DOld.colors.EPG_BACKGROUND_COLOR);
    }

    public static REDEPGViewCell newInstance(Context context) {
        return new REDEPGViewCell(context);
    }

    public void removeAllCells() {
        UIComponent cell = getFirstCell();
        while (cell != null) {
            removeCell(cell);
            cell = getFirstCell();
        }
    }

    /**
     * True when the viewport from scrollPoint to scrollPoint + mFrameWidth meets the span from the
     * first rect's left to the last rect's right. With a layout of 0..3000 and a 1080-wide frame,
     * scrollPoint 2500 passes condition1, while 3500 matches no condition and returns false.
     */
    protected boolean canRenderCells(int scrollPoint) {
        if (mLayout.size() == 0)
            return false;

        int startPoint = scrollPoint;
        int endPoint = mFrameWidth + scrollPoint;

        // visible when the viewport and the laid-out range overlap
        int startLayout = mLayout.get(0).left;
        int endLayout = mLayout.get(mLayout.size() - 1).right;
        boolean condition1 = startLayout <= startPoint && endLayout >= startPoint;
        boolean condition2 = startLayout <= endPoint && endLayout >= endPoint;
        boolean condition3 = startLayout >= startPoint && endLayout <= endPoint;
        return condition1 || condition2 || condition3;
    }

    @Override
    public void onRender(int x, int y, int w, int h) {

        super.onRender(x, y, w, h);

        // With nothing to draw, or the row scrolled out of view, every shown cell goes back to the
        // recycler instead of staying visible.
        if (mDataSource == null || mDataSource.length() == 0 || !canRenderCells(x)) {
            removeAllCells();
            return;
        }

        int totalCells = mDataSource.length();

        //check last cell to be added
        UIComponent lastCell = getLastCell();
        if (lastCell == null) {
            // An empty list always restarts from entry 0; the loops below then walk forward and
            // backward until the viewport is covered.
            lastCell = pushCell(cellAtIndex(0));
        }

        // Appends following entries until the last cell starts more than three of its own widths
        // past the frame's right edge, or the final entry is reached.
        while (lastCell != null && lastCell.getFrameX() < x + mFrameWidth + (lastCell.getFrameWidth() * 3) && lastCell.mIndex < totalCells - 1) {
            lastCell = cellAtIndex(lastCell.mIndex + 1);
            if (lastCell != null) {
                pushCell(lastCell);
            }
        }

        //check first cell to add
        UIComponent firstCell = getFirstCell();
        // Prepends earlier entries while the first cell's right edge is still within three of its
        // widths left of x.
        while (firstCell != null && firstCell.getFrameX() + firstCell.getFrameWidth() >= x - firstCell.getFrameWidth() * 3 && firstCell.mIndex > 0) {
            firstCell = cellAtIndex(firstCell.mIndex - 1);
            if (firstCell != null) {
                unShitCell(firstCell);
            }
        }

        //check first cell to be removed
        firstCell = getFirstCell();
        // Removal waits until a cell is over five of its widths outside the frame, wider than the
        // three-width add margin, so cells near the margin are not added and removed on alternate
        // frames.
        while (firstCell != null && firstCell.getFrameX() + firstCell.getFrameWidth() * 5 < x) {
            removeCell(firstCell);
            firstCell = getFirstCell();
        }

        //check last cell to be removed
        lastCell = getLastCell();
        // Same five-width margin on the right side.
        while (lastCell != null && lastCell.getFrameX() - lastCell.getFrameWidth() * 5 > x + mFrameWidth) {
            removeCell(lastCell);
            lastCell = getLastCell();
        }
    }

    public void setDataSource(JSONArray dataSource) {
        // Old cells go to the recycler first, since their mIndex and frames refer to the previous
        // data.
        removeAllCells();
        mDataSource = dataSource;
        if (mDataSource != null) {
            generateLayout();
        }
    }

    protected void generateLayout() {
        // Hands the previous rects back to REDTableView's pool and empties mLayout before
        // rebuilding it.
        REDTableView.recycleRect(mLayout);
        int currentRight = 0;

        if (mIsTimeLine) {
            // The leading empty rect, together with the mTimelineFirstCellWidth offset, shifts
            // undated timeline entries right by that width.
            mLayout.add(REDTableView.getRecycledRect(0, 0, 0, 0)); //ignore empty buffer cell
            currentRight += mTimelineFirstCellWidth;
        }

        int cellWidth;
        if (mCellWidth > 0) {
            cellWidth = mCellWidth;
        } else {
            cellWidth = 0;
        }

        // A JSONException gives the entry a zero-width rect, so mLayout keeps one rect per entry.
        for (int i = 0; i < mDataSource.length(); i++) {
            try {
                JSONObject obj = mDataSource.getJSONObject(i);


                if (obj.has("startDate")) {

                    long startDate = obj.getLong("startDate");
                    long endDate = obj.getLong("endDate");
                    // Duration is truncated to whole minutes and then scaled per 30 minutes. With
                    // mPixelsPerTimeSpace 200, a 90-minute programme starting 30 minutes after
                    // mStartDayTime gets left 200 and width 600.
                    cellWidth = (int) (mPixelsPerTimeSpace * ((endDate - startDate) / (1000 * 60)) / 30L);


                    long timeFromStart = startDate - mStartDayTime;
                    int leftShit = (int) (mPixelsPerTimeSpace * (timeFromStart / (1000 * 60)) / 30L);
                    // Dated entries are placed by their own start time rather than after the
                    // previous rect, so gaps in the schedule stay as gaps.
                    currentRight = leftShit;

                    mLayout.add(REDTableView.getRecycledRect(leftShit, 0, leftShit + cellWidth, 0));
                } else {
                    // Undated entries are stacked end to end starting at currentRight.
                    mLayout.add(REDTableView.getRecycledRect(currentRight, 0, currentRight + cellWidth, 0));
                    currentRight += cellWidth;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLayout.add(REDTableView.getRecycledRect(currentRight, 0, currentRight, 0));
            }
        }

    }

    protected UIComponent getFirstCell() {
        if (mList.size() > 0) {
            return mList.get(0);
        }
        return null;
    }

    protected UIComponent getLastCell() {
        if (mList.size() > 0) {
            return mList.get(mList.size() - 1);
        }
        return null;
    }

    /**
     * Reuses the last recycled cell, or else creates one of the type chosen by mIsTimeLine, then
     * binds entry index and positions it from mLayout. A malformed JSON entry leaves the cell's
     * previous data in place but still gives it a frame; callers decide whether to push the
     * result.
     */
    protected UIComponent cellAtIndex(int index) {
        UIComponent result;

        if (mRecycler.size() > 0) {
            result = mRecycler.get(mRecycler.size() - 1);
            mRecycler.remove(result);
        } else {
            if (mIsTimeLine) {
                result = new TimelineCell(getContext());
            } else {
                result = new ProgramCell(getContext());
            }
        }

        result.mIndex = index;
        try {
            result.setData(mDataSource.getJSONObject(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result.setLayoutParams(cellFrameAtIndex(index, result));

        return result;
    }

    /**
     * Returns the entry whose rect contains the x position, both edges inclusive; where rects
     * touch, the earlier one wins. On tablets slot i maps to entry i - 1 and slot 0 returns null,
     * and positions outside every rect also return null.
     */
    public JSONObject getCellAtPosition(int position) {
        if (mDataSource != null && mLayout != null && mLayout.size() > 0) {
            int counter = mLayout.size();
            for (int i = 0; i < counter; i++) {
                if (mLayout.get(i).left <= position && mLayout.get(i).right >= position && i < mDataSource.length()) {
                    try {
                        if (isTablet()) {
                            if (i == 0) {
                                return null;
                            }
                            return mDataSource.getJSONObject(i - 1);
                        } else {
                            return mDataSource.getJSONObject(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns the first entry that the shared ContentModel reports as live, or null. It overwrites
     * the shared model's data with each checked entry and leaves it set to the last one examined.
     */
    public JSONObject getLiveCellData() {
        if (mDataSource != null && mDataSource.length() > 0) {
            int counter = mDataSource.length();

            ContentModel model = ContentModel.getSharedModel();
            for (int i = 0; i < counter; i++) {
                model.data = mDataSource.optJSONObject(i);
                if (model.isLive()) {

                    return mDataSource.optJSONObject(i);
                }
            }

        }
        return null;
    }

    /**
     * Reuses the child's existing params when present, so recycled cells keep their object. The
     * cell is placed by a left margin equal to rect.left inside this FrameLayout, with the rect's
     * width and full height.
     */
    protected FrameLayout.LayoutParams cellFrameAtIndex(int index, UIComponent child) {
        FrameLayout.LayoutParams result = (FrameLayout.LayoutParams) child.getLayoutParams();
        Rect rect = mLayout.get(index);
        if (result == null) {
            result = new FrameLayout.LayoutParams(rect.width(), FrameLayout.LayoutParams.MATCH_PARENT);
        }
        result.width = rect.width();

        result.setMargins(rect.left, 0, 0, 0);
        child.setFrameRect(rect);

        return result;
    }

    protected UIComponent pushCell(UIComponent cell) {
        // Recycled cells are still children, only hidden, so they are added to the view only the
        // first time.
        if (cell.getParent() == null) {
            addView(cell);
        }

        mList.add(cell);
        cell.setVisibility(VISIBLE);
        return cell;
    }

    protected UIComponent unShitCell(UIComponent cell) {
        if (cell.getParent() == null) {
            addView(cell);
        }

        mList.add(0, cell);
        cell.setVisibility(VISIBLE);
        return cell;
    }

    /**
     * Hides the cell instead of detaching it so it can be shown again cheaply; the contains check
     * keeps a cell from being queued twice.
     */
    protected UIComponent removeCell(UIComponent cell) {
        cell.getParent();
        mList.remove(cell);
        cell.setVisibility(INVISIBLE);
        if (!mRecycler.contains(cell)) {
            mRecycler.add(cell);
        }

        return cell;
    }


    protected class TimelineCell extends UIComponent {
        protected TextView mLabel;
        protected TextView mSubLabel;

        public TimelineCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mLabel = new TextView(context);
            mLabel.setClickable(false);
            applyFont(mLabel, FontManager.OOREDOO_REGULAR, 12, 0xFFA3A3A3);
            mLabel.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frame.gravity = Gravity.CENTER_VERTICAL;
            frame.setMargins(dpToPx(5), 0, dpToPx(5), 0);

            mLabel.setMaxLines(1);
            mLabel.setSingleLine(true);

            mLabel.setLayoutParams(frame);

            addView(mLabel);
        }

        /**
         * Called from ProgramCell.init once mLabel exists. It moves mLabel into a 25dp top row,
         * bottom-aligned, upper-case and ellipsized, and adds mSubLabel as a second 25dp row below
         * it. A plain TimelineCell never calls it, so its label stays vertically centred.
         */
        protected void addSubLabel(Context context) {
            dpToPx(DOld.EPG_ROW_HEIGHT);

            FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(25));
            frame.setMargins(dpToPx(5), 0, dpToPx(5), 0);
            mLabel.setLayoutParams(frame);

            mLabel.setGravity(Gravity.BOTTOM);

            mLabel.setEllipsize(TextUtils.TruncateAt.END);
            mLabel.setAllCaps(true);
            applyFont(mLabel, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);

            mSubLabel = new TextView(context);
            mSubLabel.setClickable(false);
            applyFont(mSubLabel, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
            mSubLabel.setTextColor(Color.WHITE);
            frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(25));
            frame.setMargins(dpToPx(5), dpToPx(25), dpToPx(5), 0);

            mSubLabel.setMaxLines(1);
            mSubLabel.setSingleLine(true);

            mSubLabel.setLayoutParams(frame);

            mSubLabel.setEllipsize(TextUtils.TruncateAt.END);

            addView(mSubLabel);
        }


        @Override
        public void setData(JSONObject data) {
            super.setData(data);

            try {
                // The empty-string branch clears text left over from a recycled cell's previous
                // entry.
                if (data.has("name")) {
                    mLabel.setText(data.getString("name"));
                } else {
                    mLabel.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Programme-row cell that adds 1dp left and bottom borders, a description line from introduce,
     * and a highlighted background for the entry spanning REDEPGView.NOW_TIME.
     */
    protected class ProgramCell extends TimelineCell {

        protected View mLine;
        protected View mBottomLine;

        public ProgramCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mLine = new View(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(1), FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.START;
            mLine.setLayoutParams(layoutParams);
            mLine.setBackgroundColor(DOld.colors.EPG_BORDER_COLOR);
            addView(mLine);

            applyFont(mLabel, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);

            mBottomLine = new View(context);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
            layoutParams.gravity = Gravity.BOTTOM;
            mBottomLine.setLayoutParams(layoutParams);
            mBottomLine.setBackgroundColor(DOld.colors.EPG_BORDER_COLOR);
            addView(mBottomLine);

            // Must run after super.init, which creates the mLabel that addSubLabel restyles.
            addSubLabel(context);
        }

        @Override
        public void setData(JSONObject data) {
            super.setData(data);

            // Without startDate the background is reset and the sub-label cleared.
            if (data != null && data.has("startDate")) {
                try {
                    long startDate = data.getLong("startDate");
                    long endDate = data.getLong("endDate");

                    // Both bounds are inclusive, so a programme ending exactly at NOW_TIME is
                    // still highlighted.
                    if (startDate <= REDEPGView.NOW_TIME && endDate >= REDEPGView.NOW_TIME) {
                        //make current cell background blue
                        setBackgroundColor(DOld.colors.EPG_BLUE_COLOR);
                    } else {
                        // Recycled cells may still carry the highlight from an earlier entry, so
                        // every path sets the background explicitly.
                        setBackgroundColor(DOld.colors.EPG_BACKGROUND_COLOR);
                    }

                    if (data.has("introduce")) {
                        mSubLabel.setText(data.getString("introduce"));
                    } else {
                        mSubLabel.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                setBackgroundColor(DOld.colors.EPG_BACKGROUND_COLOR);
                mSubLabel.setText("");
            }
        }


    }

}
