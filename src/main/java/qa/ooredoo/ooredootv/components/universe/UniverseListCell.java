/*
 * Shows one row of content: a title with an optional icon, a loading or "no content" label, and an
 * inner RecyclerView that is horizontal by default or a grid on request. setModel binds a
 * UniverseItemModel, makes this cell the delegate of the row's service, starts loading, lays out
 * the views and installs one click listener. The service callbacks toggle the loading label, and
 * reloadData copies the service's JSON array into the adapter. A tapped item opens the full
 * catalogue when its data has isLastCell set; otherwise its data goes into the shared ContentModel
 * and CONTENT_DETAILS is posted, unless the model brings its own handler. The adapter builds cells
 * by renderer id and sizes each one from mCellSize.
 */
package qa.ooredoo.ooredootv.components.universe;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;

public class UniverseListCell extends UIComponent implements ServiceDelegate {

    private TextView mSectionName;
    private ImageView mSectionIcon;
    private FrameLayout mSectionTitleLayout;
    private RecyclerView mSectionRecyclerView;
    private JSONArray dataArray;
    private REDLinearLayoutManager linearLayoutManager;
    private UniverseListCellAdapter sectionAdapter;
    private REDGridLayoutManager mGridLayoutManager;
    private TextView mSectionLoadingView;
    /**
     * Used when the service has no array, so the adapter always receives a non-null array and the
     * row shows "no_content".
     */
    private JSONArray emptyDataArray = new JSONArray();
    /**
     * Title band heights in dp for phones (40) and tablets (45); the inner list is offset below
     * this band.
     */
    private static final int TITLE_HEIGHT = 40;
    private static final int TITLE_PAD_HEIGHT = 45;
    private Context mContext;
    private UniverseItemModel model;
    private RecyclerItemClickListener.OnItemClickListener mItemClickHandler;
    /**
     * Must be set before setModel, which hands it to the row's service.
     */
    public AbstractService.RefreshServiceDelegate mNoDataDelegate;
    private RecyclerItemClickListener mRecyclerListener;
    /**
     * Spacing passed to every content cell in onBindViewHolder; the grid layout sets a 10 dp
     * bottom gap and the linear layout sets 0.
     */
    private int mCellBottom = 0;
    private int mCellLeft = 0;

    public UniverseListCell(Context context){
        super(context);
        mContext = context;
        init(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mSectionLoadingView = new TextView(context);
        mSectionLoadingView.setVisibility(INVISIBLE);
        // Stays hidden until serviceWillStartLoading shows it.
        mSectionLoadingView.setText(localize("loading"));

        applyFont(mSectionLoadingView,
                FontManager.OOREDOO_HEAVY,
                16, D.colors.UNIVERSE_ROW_LOADING_COLOR);

        mSectionTitleLayout = new FrameLayout(context);
        this.addView(mSectionTitleLayout);

        mSectionIcon = new ImageView(context);
        mSectionTitleLayout.addView(mSectionIcon);

        mSectionName = new TextView(context);
        applyFont(mSectionName,
                FontManager.OOREDOO_HEAVY,
                20, D.colors.UNIVERSE_ROW_TITLE_COLOR);

        mSectionTitleLayout.addView(mSectionName);

        mSectionRecyclerView = new RecyclerView(context);
        mSectionRecyclerView.setHasFixedSize(true);
        mSectionRecyclerView.setItemViewCacheSize(20);
        mSectionRecyclerView.setDrawingCacheEnabled(true);
        mSectionRecyclerView.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);

        linearLayoutManager = new REDLinearLayoutManager(context, 0, false);

        this.addView(mSectionRecyclerView);
        // Added last so the label draws above the inner list.
        this.addView(mSectionLoadingView);

        // Default handler, used when the model supplies none.
        mItemClickHandler = new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UIComponent cell = (UIComponent) view;
                JSONObject data = cell.getData();

                // Cells without data ignore taps.
                if(data == null) return;

                // A cell whose data has isLastCell true opens the full catalogue instead of
                // content details.
                if(data.has("isLastCell") && data.optBoolean("isLastCell")){
                    NotificationCenter.postNotification("OPEN_FULL_CATALOGUE", data);
                }else{
                    // Get current item data
                    ContentModel.getSharedModel().data = cell.getData();
                    // Post notification to open the content details
                    Log.d("sender", "Broadcasting message");

                    NotificationCenter.postNotification("CONTENT_DETAILS", data);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        };
    }
    /**
     * Switches the inner list to a grid whose column count comes from getNumofColumns, reusing the
     * grid manager and only changing its span count. setModel calls layoutViews, which installs
     * the linear manager again, so a grid request must follow each setModel.
     */
    public void requestGridLayout(int width, int height){
        int numofColumns = getNumofColumns(width, height, 0);
        int recyclerAdjustHeight = dpToPx(TITLE_HEIGHT);

        if(isTablet()){
            recyclerAdjustHeight = dpToPx(TITLE_PAD_HEIGHT);
        }

        mCellBottom = dpToPx(10);
        mCellLeft = dpToPx(10);
        if(mGridLayoutManager == null){
            mGridLayoutManager = new REDGridLayoutManager(getContext(), numofColumns);
        }else{
            mGridLayoutManager.setSpanCount(numofColumns);
        }

        FrameLayout.LayoutParams rvLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Offsets the grid below the title band: 40 dp on phones, 45 dp on tablets.
        rvLayoutParams.setMargins(0, recyclerAdjustHeight, 0, 0);
        mSectionRecyclerView.setLayoutParams(rvLayoutParams);
        mSectionRecyclerView.setLayoutManager(mGridLayoutManager);
    }

    /**
     * Restores the horizontal manager and reapplies every layout parameter through layoutViews.
     */
    public void requestLinearLayout(){
        if(linearLayoutManager == null){
            linearLayoutManager = new REDLinearLayoutManager(getContext(), 0, false);
        }

        mCellBottom = 0;
        mCellLeft = dpToPx(10);
        mSectionRecyclerView.setLayoutManager(linearLayoutManager);
        this.layoutViews();
    }

    public void clearRecyclerFocus(){
        mSectionRecyclerView.clearFocus();
        mSectionRecyclerView.setFocusableInTouchMode(false);
    }

    /**
     * Computes all child layout parameters from the device type and the current model. The inner
     * list is as tall as the model's cell height plus the title band; for example, with
     * mCellSize.y of 300 px on a phone at density 2, the height is 300 + 80 = 380 px. Without a
     * model cell size it defaults to 200 dp.
     */
    public void layoutViews(){
        int tileIconWidth = dpToPx(15);
        int tileIconMargin = dpToPx(5);

        if(isTablet()){
            tileIconWidth = dpToPx(25);
        }

        mCellBottom = 0;
        mCellLeft = dpToPx(10);
        getScreenHeight(false);
        dpToPx(D.NAV_BAR_HEIGHT + D.TAB_BAR_HEIGHT);
        int cellHeight = dpToPx(200);

        int actualRecyclerHeight = dpToPx(TITLE_HEIGHT);
        int titlelayoutHeight =  FrameLayout.LayoutParams.WRAP_CONTENT;

        if(isTablet()){
            actualRecyclerHeight = dpToPx(TITLE_PAD_HEIGHT);
            // Tablets fix the title band to 45 dp; phones let it wrap its content.
            titlelayoutHeight = actualRecyclerHeight;
        }

        if(model != null && model.mCellSize != null){
            cellHeight = model.mCellSize.y + actualRecyclerHeight;

        }

        // A row without a title icon gets a zero-sized icon so the label starts at the left edge.
        if(model != null && model.mTitleIcon == 0){
            tileIconWidth = 0;
        }

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, titlelayoutHeight);
        FrameLayout.LayoutParams icon = new FrameLayout.LayoutParams(tileIconWidth, tileIconWidth);
        FrameLayout.LayoutParams label = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layout.gravity = Gravity.TOP | Gravity.LEFT;
        layout.setMargins(dpToPx(10), dpToPx(5), 0, 0);

        icon.gravity = Gravity.LEFT | Gravity.CENTER;
        label.gravity = Gravity.CENTER | Gravity.LEFT;
        label.setMargins(tileIconWidth + tileIconMargin, 0, 0, 0);

        linearLayoutManager.setReverseLayout(false);
        mSectionTitleLayout.setLayoutParams(layout);
        mSectionName.setGravity(Gravity.CENTER_VERTICAL);
        mSectionName.setLayoutParams(label);
        mSectionIcon.setLayoutParams(icon);
        mSectionRecyclerView.setLayoutManager(linearLayoutManager);
        FrameLayout.LayoutParams rvLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, cellHeight);
        rvLayoutParams.setMargins(0, actualRecyclerHeight, 0, 0);
        mSectionRecyclerView.setLayoutParams(rvLayoutParams);

        FrameLayout.LayoutParams lblLoadingLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the loading label 10 dp below the title band, over the inner list.
        lblLoadingLayout.setMargins(dpToPx(10), actualRecyclerHeight + dpToPx(10), 0, 0);
        mSectionLoadingView.setLayoutParams(lblLoadingLayout);

    }

    /**
     * Rebinds this recycled cell to a new row. Order matters: the old touch listener is removed so
     * only one is attached after each bind, the adapter is reused or reset, the service starts
     * loading, and layout runs once the model is assigned so heights use its cell size.
     */
    public void setModel(UniverseItemModel model, int position){
        // The previous model is released; its own click handler is left untouched for later binds.
        if(this.model != null) {
            this.model =  null;
        }

        if(mSectionRecyclerView != null){
            // Without this removal, every rebind would add one more listener and a single tap
            // would fire several handlers.
            mSectionRecyclerView.removeOnItemTouchListener(mRecyclerListener);
            mRecyclerListener = null;
        }

        if(mRecyclerListener != null){
            mRecyclerListener = null;
        }

        this.model = model;

        int tileIconWidth = dpToPx(15);
        int tileIconMargin = dpToPx(5);

        if(isTablet()){
            tileIconWidth = dpToPx(25);
        }

        if (sectionAdapter == null){
            sectionAdapter = new UniverseListCellAdapter(mContext, model.mCellRenderId);
            mSectionRecyclerView.setAdapter(sectionAdapter);
        } else if (!TextUtils.equals(sectionAdapter.mRendererId, model.mCellRenderId)) {
            // A different renderer drops the views of the previous renderer before reuse.
            mSectionRecyclerView.setAdapter(null);
            mSectionRecyclerView.setAdapter(sectionAdapter);
        }

        sectionAdapter.mRendererId = model.mCellRenderId;

        if(model.mCellTag != null){
            sectionAdapter.mCellTag = model.mCellTag;
        }

        sectionAdapter.mCellSize = model.mCellSize;

        // The delegates are set before loadContent so that its callbacks reach this cell and the
        // list.
        model.service.delegate = this;
        model.service.mNoDataDelegate = mNoDataDelegate;
        model.service.loadContent();

        layoutViews();

        mSectionName.setText(model.localizedTitle);
        FrameLayout.LayoutParams label = (FrameLayout.LayoutParams)mSectionName.getLayoutParams();

        // With an icon on a phone, the label starts 15 + 5 = 20 dp from the left; without one it
        // starts at 0 and the icon is removed from layout.
        if(model.mTitleIcon == 0){
            label.leftMargin = 0;
            mSectionIcon.setVisibility(GONE);
        }else{
            label.leftMargin = tileIconWidth + tileIconMargin;
            mSectionIcon.setImageResource(model.mTitleIcon);
            mSectionIcon.setVisibility(VISIBLE);
        }

        mSectionName.setLayoutParams(label);

        // A handler from the model replaces the default tap behaviour for this row.
        if(model.mItemClickHandler != null){

            mRecyclerListener = new RecyclerItemClickListener(mContext, mSectionRecyclerView,
                    model.mItemClickHandler);
            mSectionRecyclerView.addOnItemTouchListener(mRecyclerListener);

        }else{

            mRecyclerListener = new RecyclerItemClickListener(mContext, mSectionRecyclerView,
                    mItemClickHandler);
            mSectionRecyclerView.addOnItemTouchListener(mRecyclerListener);

        }
    }

    @Override
    public void serviceWillStartLoading() {
        // View changes are posted through runOnUiThread so they happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSectionRecyclerView.setVisibility(View.INVISIBLE);
                mSectionLoadingView.setVisibility(View.VISIBLE);
                mSectionLoadingView.setText(localize("loading"));
            }
        });

    }

    @Override
    public void serviceDidFinishLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSectionRecyclerView.setVisibility(View.VISIBLE);
                mSectionLoadingView.setVisibility(View.INVISIBLE);
            }
        });

        // Refreshes the inner list once loading ends, so data and visibility change together.
        reloadData();
    }

    @Override
    public void serviceDataUpdate() {
        reloadData();
    }

    private void reloadData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads model.service, so it relies on setModel having run first.
                if (model.service.dataArray != null) {
                    dataArray = model.service.dataArray;
                } else {
                    dataArray = emptyDataArray;
                }

                // An empty list shows "no_content". A non-empty list hides the label once loaded.
                if (dataArray == null || dataArray.length() == 0) {
                    mSectionLoadingView.setText(localize("no_content"));
                    mSectionLoadingView.setVisibility(View.VISIBLE);
                } else if (mSectionRecyclerView.getVisibility() == View.VISIBLE) {
                    mSectionLoadingView.setVisibility(View.INVISIBLE);
                }

                // Replaces the array, drops cached cells, rebinds everything, and returns the row
                // to its first item.
                sectionAdapter.setSectionsArray(dataArray);
                mSectionRecyclerView.getRecycledViewPool().clear();
                sectionAdapter.notifyDataSetChanged();
                mSectionRecyclerView.scrollToPosition(0);

            }
        });


    }


    /**
     * Feeds the row's JSON items to content cells created by UniverseCellFactory for mRendererId,
     * sizing each cell from mCellSize.
     */
    public class UniverseListCellAdapter extends RecyclerView.Adapter<UniverseListCellAdapter.CellViewHolder> {


        private JSONArray sectionsArray;
        public String mCellTag;
        public Point mCellSize;
        /**
         * Decides which cell class the factory builds; setModel compares it to detect a renderer
         * change.
         */
        private String mRendererId;

        private Context mContext;
        private static final int PORTRAIT_CELL = 0;
        private static final int LANDSCAPE_CELL = 1;

        public UniverseListCellAdapter(Context context, String rendererId ){
            mContext = context;
            mRendererId = rendererId;
        }

        public class CellViewHolder extends RecyclerView.ViewHolder {



            REDContentViewCell universeSectionCell;
            public CellViewHolder(View itemView) {
                super(itemView);
                universeSectionCell = (REDContentViewCell) itemView;
            }
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            REDContentViewCell cellView = UniverseCellFactory.newCell(mRendererId, UniverseListCell.this.getContext());
            return new CellViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, final int position) {

            JSONObject data = null;
            try {
                // If parsing fails, data stays null and the cell still receives setData(null).
                data = sectionsArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.universeSectionCell.setData(data);
            int viewType = getItemViewType(position);
            Point s = new Point();
            if(viewType == LANDSCAPE_CELL){
                // Landscape cells keep the row height and take their width from the backend
                // landscape aspect ratio; for example, a 16:9 ratio with a height of 180 px gives
                // a width of 320 px.
                s.x = (int)(((float)D.BACKEND_LANDSCAPE_SIZE.x / (float)D.BACKEND_LANDSCAPE_SIZE.y) * (float)mCellSize.y);
            }else{
                s.x = mCellSize.x;
            }

            s.y = mCellSize.y;
            holder.universeSectionCell.setCellSize(s, mCellLeft, mCellBottom);
        }

        public void setSectionsArray(JSONArray array){
            sectionsArray = array;
        }

        @Override
        public int getItemCount() {

            if (sectionsArray != null)
                return sectionsArray.length();
            else
                return 0;


        }

        @Override
        public int getItemViewType(int position) {

            // Only rows using the "ForYouContentCell" renderer can be landscape, and only for
            // items whose ContentModel reports live or program content; every other item is
            // portrait.
            JSONObject data = sectionsArray.optJSONObject(position);
            if(data != null && "ForYouContentCell".equals(mRendererId)) {
                ContentModel model = new ContentModel();
                model.data = data;
                if(model.isLive() || model.isProgram()){
                    return LANDSCAPE_CELL;
                }
            }

            return PORTRAIT_CELL;
        }
    }
}
