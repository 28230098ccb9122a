/*
 * Shows a horizontally swiping carousel of content posters with a row of page dots under it.
 * setModel makes this component the model service's delegate and starts loading. When the service
 * reports it has finished, its dataArray is pushed on the UI thread into the adapter and the dots,
 * and the dots reset to the first page. Each page is a PagerCell that loads the item's large icon.
 * Page changes move the highlighted dot, and a tap posts a CONTENT_DETAILS notification carrying
 * the tapped item's JSON.
 */
package qa.ooredoo.ooredootv.components.universe.pager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;

public class HomeViewPager extends UIComponent
        implements ServiceDelegate,
        RecyclerPagerAdapter.OnPagerItemTapListener, ViewPager.OnPageChangeListener {

    private ViewPager           mPager;
    private ViewPagerDots mPagerDots;

    /**
     * Pager height in pixels: 360dp on tablets or 250dp on phones, replaced by the model's cell
     * height once a model with a cell size is set.
     */
    private int                 mCellHeight;

    /**
     * Copy of the service's array kept here so onItemTap can look up an item by position.
     */
    private JSONArray mDataSource;

    private UniverseItemModel mModel;

    private HomePagerAdapter mAdapter;

    public HomeViewPager(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mPager      = new ViewPager(context);
        mPagerDots  = new ViewPagerDots(context);

        mAdapter    = new HomePagerAdapter();
        mPager.setAdapter(mAdapter);

        if (isTablet()) {
            mCellHeight = dpToPx(360);
        } else {
            mCellHeight = dpToPx(250);
        }

        mPager.setBackgroundColor(DOld.colors.APP_DARK_BG);
        addView(mPager);
        addView(mPagerDots);

        // At this point no model is set yet, so the device default height is used; setModel runs
        // layout again.
        layoutViews();

        // Makes this component the adapter's delegate, the role its OnPagerItemTapListener
        // implementation fills.
        mAdapter.mDelegate = this;
        mPager.addOnPageChangeListener(this);
    }

    public void layoutViews() {
        // The model's cell size wins over the device default; without a model or cell size, the
        // previous mCellHeight is kept.
        if (mModel != null && mModel.mCellSize != null) {
            mCellHeight = mModel.mCellSize.y;
        }

        // Pager item
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mCellHeight);
        mPager.setLayoutParams(params);


        // Pager dots
        FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(20));
        dotsParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        mPagerDots.setLayoutParams(dotsParams);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 15dp bottom margin separates the carousel from whatever follows it in the parent.
        containerParams.setMargins(0, 0, 0, dpToPx(15));
        setLayoutParams(containerParams);

    }

    public void setDataSource(final JSONArray dataSource) {
        // Views and the adapter are touched only on the UI thread, so this may be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.mDataSource = dataSource;
                mPagerDots.setDataSource(dataSource);
                // Selection goes back to the first dot every time new data arrives.
                mPagerDots.setSelected(0);

                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setModel(UniverseItemModel model) {
        this.mModel             = model;
        // The delegate is set before loadContent so that a completion callback has a receiver.
        model.service.delegate  = this;
        model.service.loadContent();
        layoutViews();
    }

    /**
     * Does the same steps as the one-argument setModel.
     */
    public void setModel(UniverseItemModel model, final int page) {
        this.mModel             = model;
        model.service.delegate  = this;
        model.service.loadContent();
        layoutViews();
    }

    @Override
    public void serviceDidFinishLoading() {
        if (mModel != null && mModel.service != null) {
            mDataSource = mModel.service.dataArray;
            setDataSource(mDataSource);
        }
    }

    @Override
    public void serviceDataUpdate() { }

    @Override
    public void serviceWillStartLoading() { }

    @Override
    public void onItemTap(int position) {
        if (mDataSource == null || mDataSource.length() <= 0)
            return;
        // Positions past the end make optJSONObject return null, and that null is posted as the
        // payload.
        NotificationCenter.postNotification("CONTENT_DETAILS", mDataSource.optJSONObject(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlighted dot in step with the page the pager shows.
        mPagerDots.setSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public class HomePagerAdapter extends RecyclerPagerAdapter {
        public JSONArray mDataSource;

        @Override
        public int getItemCount() {
            if (mDataSource != null)
                return mDataSource.length();
            return 0;
        }

        @Override
        protected void onNotifyItemChanged(ViewHolder holder) {

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder only ever creates PagerCell views.
            JSONObject data = mDataSource.optJSONObject(position);
            ((PagerCell)holder.itemView).setData(data);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PagerCell pagerCell = new PagerCell(HomeViewPager.this.getContext());

            CellViewHolder cellViewHolder = new CellViewHolder(pagerCell);
            return cellViewHolder;
        }


        public class CellViewHolder extends ViewHolder {
            PagerCell mPagerCell;

            public CellViewHolder(View itemView) {
                super(itemView);
                this.mPagerCell = ((PagerCell) itemView);
            }
        }
    }

    public class PagerCell extends UIComponent {


        private ImageView   mPoster;
        private REDLabel    mLabel;

        private ImageView    mNextPoster;
        private ImageView    mPreviousPoster;

        public PagerCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mPoster = new ImageView(context);
            mLabel = new REDLabel(context);

            addView(mPoster);

            layoutViews();
        }

        public void layoutViews() {
            FrameLayout.LayoutParams posterParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Poster height comes from the D constants in dp, using the tablet value on tablets.
            int size = dpToPx(D.PAGER_HEIGHT);
            posterParams.height = isTablet() ? dpToPx(D.PAGER_TABLET_HEIGHT): size;

            mPoster.setLayoutParams(posterParams);


            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mLabel.setLayoutParams(params);
        }

        @Override
        public void setData(JSONObject data) {
            super.setData(data);

            // One shared model instance is reused for every bind, so data must be assigned and
            // initImages run before iconLarge is read.
            ContentModel model = ContentModel.getSharedModel();
            model.data = data;
            model.initImages();

            ImageLoader.load(model.iconLarge, mPoster);
        }
    }

}
