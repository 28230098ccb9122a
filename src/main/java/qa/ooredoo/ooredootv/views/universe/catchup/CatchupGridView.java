/*
 * Shows, as a RecyclerView grid, the catch-up programs from a JSON array that start on one
 * calendar day, with a centred "no programs" label in place of the grid when none match. init
 * builds the grid, adapter and label. setDataSource filters the array, sets the title from the
 * date and swaps the adapter data on the UI thread, and viewWillAppear puts that title in the
 * navigation bar. Cell size and column count come from getCellSize and the base getNumOfColumns,
 * and the span count is recomputed on appearance and on configuration change, so the grid re-flows
 * after rotation. Clicks work only after setItemClickHandler is called.
 */
package qa.ooredoo.ooredootv.views.universe.catchup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Date;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class CatchupGridView extends UniverseBase {
    public final String TAG = "CatchupGridView";

    /**
     * Sizes in dp, converted with dpToPx wherever they are used.
     */
    public static final int CELL_WIDTH = 200;
    public static final int CELL_HEIGHT = 150;
    public static final int DEFAULT_MARGIN = 10;

    protected RecyclerView mGridView;
    protected GridLayoutManager mGridManager;
    protected GridAdapter mGridAdapter;
    protected REDLabel mNoProgramsLabel;
    protected String mViewTitle;


    public CatchupGridView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mGridView = new RecyclerView(context);
        mGridManager = new GridLayoutManager(context, this.getSpanCount());
        mGridAdapter = new GridAdapter();
        
        mGridView.setAdapter(mGridAdapter);
        mGridView.setLayoutManager(mGridManager);
        
        addView(mGridView);

        mNoProgramsLabel = new REDLabel(context);
        mNoProgramsLabel.setText(localize("no_catchup_programs"));
        applyFont(mNoProgramsLabel.getLabel(), FontManager.OOREDOO_HEAVY, 14, Color.WHITE);
        addView(mNoProgramsLabel);
        
        layoutSubViews();
    }

    /**
     * Tablets always fit columns of 200 dp; phones use the width from getCellSize, which may be
     * half the screen. A margin of 0 is passed here, while getCellSize checks column count with a
     * 10 dp margin.
     */
    protected int getSpanCount() {
        int cellWidth = dpToPx(CELL_WIDTH);
        if (!isTablet()) {
            cellWidth = this.getCellSize().x;
        }
        return this.getNumOfColumns(cellWidth, 0);
    }

    protected void layoutSubViews() {
        // WRAP_CONTENT width with CENTER_HORIZONTAL centres the columns, and the top margin keeps
        // the grid 15 dp below the navigation bar.
        FrameLayout.LayoutParams gridLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridLP.gravity = Gravity.CENTER_HORIZONTAL;
        gridLP.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT + 15), 0, 0);
        mGridView.setLayoutParams(gridLP);

        FrameLayout.LayoutParams emptyLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyLayout.gravity = Gravity.CENTER;
        mNoProgramsLabel.setLayoutParams(emptyLayout);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Screen width changes on rotation, so the column count must be recomputed or cells would
        // keep the old layout.
        mGridManager.setSpanCount(this.getSpanCount());
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showSearch();
        // mViewTitle stays null until setDataSource receives a non-null date.
        mNavigationView.showTitle(mViewTitle);
        mGridManager.setSpanCount(this.getSpanCount());
    }

    public void setItemClickHandler(RecyclerItemClickListener.OnItemClickListener handler) {
        // Each call adds another touch listener rather than replacing the previous one.
        mGridView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mGridView, handler));
    }

    public void setDataSource(JSONArray catchupDataSourse, Date date) {
        // With a null date nothing changes: the title, the data and visibility all stay as they
        // were.
        if (date == null) {
            return;
        }

        this.mViewTitle = DateHelper.getProgramDate(date);

        if (catchupDataSourse == null || catchupDataSourse.length() <= 0) {
            // View changes go through runOnUiThread, so this method can be called from a thread
            // other than the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGridView.setVisibility(GONE);
                    mNoProgramsLabel.show();
                }
            });
            return;
        }

        int numOfPrograms = catchupDataSourse.length();
        // One ContentModel is reused as a cursor: each pass points its data at the next entry so
        // that getStartDate reads that entry.
        ContentModel model = new ContentModel();
        final JSONArray selectedDatePrograms = new JSONArray();
        for (int i = 0; i < numOfPrograms; i++) {
            // keep the programs that start on the given day
            model.data = catchupDataSourse.optJSONObject(i);
            Date startTime = model.getStartDate();

            // Entries without a readable start date are skipped rather than matched.
            if (startTime == null) {
                continue;
            }

            // All three of the "day", "month" and "year" fields must match, so time of day is
            // ignored. A program at 23:50 and a passed date at 00:00 on the same day are kept
            // together.
            int startTimeDay = DateHelper.getFromDate(startTime, "day");
            int startTimeMonth = DateHelper.getFromDate(startTime, "month");
            int startTimeYear = DateHelper.getFromDate(startTime, "year");

            int passedDay = DateHelper.getFromDate(date, "day");
            int passedMonth = DateHelper.getFromDate(date, "month");
            int passedYear = DateHelper.getFromDate(date, "year");

            boolean sameDay = (startTimeDay == passedDay);
            boolean sameMonth = (startTimeMonth == passedMonth);
            boolean sameYear = (passedYear == startTimeYear);

            if (sameDay && sameMonth && sameYear) {
                selectedDatePrograms.put(model.data);
            }
        }

        // The adapter source is replaced on the UI thread, before notifyDataSetChanged is called.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGridAdapter.mDataSource = selectedDatePrograms;
                // selectedDatePrograms is never null here, so only an empty filter result leads to
                // the label branch.
                if (selectedDatePrograms != null && selectedDatePrograms.length() != 0) {
                    mNoProgramsLabel.hide();
                    mGridView.setVisibility(VISIBLE);
                    mGridAdapter.notifyDataSetChanged();
                } else {
                    mGridView.setVisibility(GONE);
                    mNoProgramsLabel.show();
                }
            }
        });
    }

    protected Point getCellSize() {
        int margin = dpToPx(DEFAULT_MARGIN);
        // Both sides are cast to float before dividing, so a 16:9 size gives 1.777 instead of
        // integer 1.
        float ratio = (float) D.BACKEND_LANDSCAPE_SIZE.x / (float) D.BACKEND_LANDSCAPE_SIZE.y;

        // A ratio of 0 means the backend width is 0. The fixed 200 x 150 dp fallback then skips
        // the overlay height that the other paths add.
        if (ratio == 0) {
            System.out.print(TAG + ":ratio is 0");
            int width = dpToPx(CELL_WIDTH);
            int height = dpToPx(CELL_HEIGHT);
            return new Point(width, height);
        }
        int cellWidth = dpToPx(CELL_WIDTH);
        // For example, a 400 px width at ratio 1.777 gives a height of 225 px before the overlay
        // is added.
        int cellHeight = (int) ((float) cellWidth / ratio);

        // If fewer than two 200 dp columns fit, two columns share the screen. With a 700 px screen
        // and a 20 px margin, each cell is (700 - 20) / 2 = 340 px wide.
        if (this.getNumOfColumns(cellWidth, margin) < 2) {
            cellWidth = (getScreenWidth(isPortrait()) - (1 * margin)) / 2;
            cellHeight = (int) ((float) cellWidth / ratio);
            cellHeight += dpToPx(D.OVERLAY_HEIGHT);
            return new Point(cellWidth, cellHeight);
        }
        // Overlay Height
        cellHeight += dpToPx(D.OVERLAY_HEIGHT);

        return new Point(cellWidth, cellHeight);
    }

    ///////////////////////
    //  REDGridCell
    ///////////////////////
    public class REDGridCell extends REDContentViewCell {

        public REDGridCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            // Set before super.init so the size is already in place when the base initialisation
            // runs.
            mCellSize = CatchupGridView.this.getCellSize();
            super.init(context);
        }

        @Override
        protected void layoutCell() {
            // Recomputed on every layout so that a rotation changes existing cells too. The right
            // and bottom margins make the 10 dp gutters between cells.
            mCellSize = CatchupGridView.this.getCellSize();
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y);
            ((FrameLayout.LayoutParams) layoutParams).setMargins(0, 0, dpToPx(CatchupGridView.DEFAULT_MARGIN), dpToPx(CatchupGridView.DEFAULT_MARGIN));
            setLayoutParams(layoutParams);
        }
    }

    ///////////////////////
    //  GridAdapter
    ///////////////////////
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.CellViewHolder> {

        private JSONArray mDataSource;

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            REDGridCell REDGridCell = new REDGridCell(CatchupGridView.this.getContext());
            return new CellViewHolder(REDGridCell);
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            // optJSONObject returns null for an index that is out of range instead of throwing,
            // and that null is passed on to the cell.
            holder.mCell.setData(mDataSource.optJSONObject(position));
        }

        @Override
        public int getItemCount() {
            // The source stays null until setDataSource first matches programs, so an empty grid
            // reports zero items.
            if (mDataSource == null) return 0;
            return mDataSource.length();
        }

        public class CellViewHolder extends RecyclerView.ViewHolder {
            REDGridCell mCell;

            public CellViewHolder(View v) {
                super(v);
                // onCreateViewHolder always passes a REDGridCell, so this cast holds.
                mCell = (REDGridCell) v;
            }
        }

    }
}
