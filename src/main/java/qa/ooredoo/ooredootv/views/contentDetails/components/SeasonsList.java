/*
 * Shows a vertical, scrollable list of season names over a rounded, coloured background.
 * setDataSource passes a JSON array to the inner adapter on the main thread and tells the
 * RecyclerView to rebind its rows. The adapter builds one SeasonCell per row and hands each array
 * element to that cell. Each cell reads the season number from the element's "name" through
 * ContentModel and shows it in a localized label. The adapter's array is the only shared data
 * state, and only prepareSeasonsList replaces it.
 */
package qa.ooredoo.ooredootv.views.contentDetails.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.FontManager;

public class SeasonsList extends UIComponent{

    public static final int MAX_SEASON_NUM = 7;
    /**
     * Row height in dp, converted with dpToPx when each SeasonCell sets its own layout params.
     */
    public static final int CELL_HEIGHT = 50;

    protected ImageView mBackground;
    /**
     * Solid fill with 4 dp rounded corners that mBackground displays behind the list.
     */
    protected GradientDrawable mGradient;
    protected RecyclerView mSeasonsListView;
    protected SeasonsAdapter mSeasonsAdapter;

    public SeasonsList(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // setup background
        mBackground = new ImageView(context);
        // Added before the RecyclerView so the background is drawn underneath the rows.
        addView(mBackground);

        // setup seasons list
        mSeasonsListView = new RecyclerView(context);
        mSeasonsAdapter = new SeasonsAdapter();
        mSeasonsListView.setAdapter(mSeasonsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSeasonsListView.setLayoutManager(linearLayoutManager);
        addView(mSeasonsListView);

        mGradient = new GradientDrawable();
        mGradient.setColor(D.colors.SEASONS_BG);

        int radius = dpToPx(4);
        mGradient.setCornerRadius(radius);

        mBackground.setImageDrawable(mGradient);

        // One LayoutParams instance is shared by the list and the background, so both fill this
        // view, and changing it later would resize both.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mSeasonsListView.setLayoutParams(flp);
        mBackground.setLayoutParams(flp);
    }

    /**
     * Can be called from any thread. On the main thread the adapter is updated at once; otherwise
     * the update is posted through runOnUiThread, because RecyclerView adapter changes belong on
     * the UI thread.
     */
    public void setDataSource(final JSONArray seasonsArray) {
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            prepareSeasonsList(seasonsArray);
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareSeasonsList(seasonsArray);
                }
            });
        }
    }

    protected void prepareSeasonsList(JSONArray dataSource) {
        // Replaces the whole array rather than merging, and notifyDataSetChanged rebinds every
        // visible row. A null array leaves the list empty because getItemCount then returns 0.
        mSeasonsAdapter.mDataSource = dataSource;
        mSeasonsAdapter.notifyDataSetChanged();
    }

    /**
     * Scroll to the season
     * @param i is a zero based index number of the season
     */
    public void scrollTo(int i) {
        mSeasonsListView.scrollToPosition(i);
    }

    protected class SeasonCell extends UIComponent {
        protected REDLabel mSeasonName;

        public SeasonCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            // setup season name label
            mSeasonName = new REDLabel(context);
            addView(mSeasonName);

            applyFont(mSeasonName.getLabel(), FontManager.OOREDOO_HEAVY, 14, -1);

            int margin = dpToPx(5);
            FrameLayout.LayoutParams flpMainSeasonNameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flpMainSeasonNameLayout.gravity = Gravity.CENTER_VERTICAL;
            flpMainSeasonNameLayout.setMargins(margin, 0, margin, 0);

            mSeasonName.setLayoutParams(flpMainSeasonNameLayout);

            // set self layout
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(CELL_HEIGHT)));
        }


        @Override
        public void setData(JSONObject data) {
            super.setData(data);

            // optJSONObject yields null for a missing or non-object entry, and in that case the
            // label keeps whatever text it already had.
            if(data != null) {
                String name = data.optString("name");
                ContentModel contentModel = new ContentModel();
                contentModel.data = data;
                String sNum = contentModel.extractSeasonNum(name);
                // String.replace swaps every occurrence of the literal $seasonNum in the localized
                // template for the extracted number string.
                String localizedName = localize("season_number").replace("$seasonNum", sNum);
                mSeasonName.setText(localizedName);
            }
        }
    }

    protected class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.CellViewHolder> {
        public JSONArray mDataSource;

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SeasonCell seasonCell = new SeasonCell(getContext());

            return new CellViewHolder(seasonCell);
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            // mDataSource is non-null here, because getItemCount reports rows only once an array
            // is set.
            JSONObject obj = mDataSource.optJSONObject(position);
            holder.mCell.setData(obj);
        }

        @Override
        public int getItemCount() {
            // Null data means zero rows, so onBindViewHolder is never reached before
            // setDataSource.
            if(mDataSource != null) {
                return mDataSource.length();
            }

            return 0;
        }

        public class CellViewHolder extends RecyclerView.ViewHolder {
            SeasonCell mCell;

            public CellViewHolder(View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder only builds holders around SeasonCell
                // instances.
                mCell = (SeasonCell) itemView;
            }
        }
    }
}
