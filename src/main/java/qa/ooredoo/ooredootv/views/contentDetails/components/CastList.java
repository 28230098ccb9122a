/*
 * Shows a titled, horizontally scrolling row of cast cards for a content item. setData reads the
 * comma-separated actor text through ContentModel, turns each name into a {"name": ...} JSON
 * object, gives the resulting array to the inner adapter and then posts a refresh through
 * runOnUiThread. The adapter creates one CastCell per row and passes it the matching object, whose
 * name fills the cell's two-line label. The list and each cell both redo their manual, fixed-dp
 * layout whenever new layout params are assigned, so sizes come from code rather than from
 * measuring content.
 */
package qa.ooredoo.ooredootv.views.contentDetails.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDRoundMaskImageView;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.FontManager;

public class CastList extends UIComponent {

    private REDLabel                        mListTitle;
    private RecyclerView                    mList;
    private CastsAdapter                    mCastAdapter;
    private LinearLayoutManager             mLinearManager;

    public CastList(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {

        super.init(context);

        // Horizontal orientation keeps every cast card in a single sideways-scrolling row.
        mLinearManager = new LinearLayoutManager(context);
        mLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // title
        mListTitle = new REDLabel(context);
        addView(mListTitle);
        mListTitle.setText(localize("cast"));
        applyFont(mListTitle.getLabel(), FontManager.OOREDOO_HEAVY, 14, Color.WHITE);

        // cast list
        mCastAdapter = new CastsAdapter();
        mList = new RecyclerView(context);
        mList.setLayoutManager(mLinearManager);
        mList.setAdapter(mCastAdapter);
        addView(mList);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        layoutSubViews();
    }

    public void layoutSubViews() {

        int titleHeight = dpToPx(20);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, titleHeight);
        mListTitle.setLayoutParams(titleParams);

        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The list starts below the 20dp title plus a 10dp gap, giving a 30dp top margin.
        listParams.setMargins(0, titleHeight + dpToPx(10), 0, 0);
        mList.setLayoutParams(listParams);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        ContentModel contentModel = new ContentModel();
        contentModel.data = data;
        String actorString = contentModel.getActorsList();
        // When there is no actor text this stays empty, so the adapter reports zero rows and
        // earlier cards are cleared.
        JSONArray actorArray = new JSONArray();
        if (actorString != null && !actorString.isEmpty()) {
            // Pieces are not trimmed and interior blanks are kept: "A, B,,C" gives "A", " B", ""
            // and "C", each becoming its own card, while trailing empty pieces are dropped by
            // String.split.
            String[] actorNames = actorString.split("\\,");
            if (actorNames != null && actorNames.length > 0) {
                for (String name : actorNames) {
                    JSONObject item = new JSONObject();
                    JSONHelper.put(item, "name", name);
                    JSONHelper.put(actorArray, item);
                }
            }
        }
        // The array is swapped on the calling thread, but notifyDataSetChanged is posted through
        // runOnUiThread so the RecyclerView refreshes from there.
        mCastAdapter.mDataArray = actorArray;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCastAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rows map one-to-one onto the entries of mDataArray, which CastList.setData replaces as a
     * whole.
     */
    public class CastsAdapter extends RecyclerView.Adapter<CastsAdapter.CellViewHolder> {

        public JSONArray    mDataArray;

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CastCell castCell = new CastCell(getContext());
            return new CellViewHolder(castCell);
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            // optJSONObject gives null for a missing or non-object entry, and CastCell.setData
            // then returns before touching the label.
            JSONObject item = mDataArray.optJSONObject(position);
            holder.mCastCell.setData(item);
        }

        @Override
        public int getItemCount() {
            // Before the first setData the array is null, which yields no rows.
            if (mDataArray != null) {
                return mDataArray.length();
            }
            return 0;
        }

        public class CellViewHolder extends RecyclerView.ViewHolder {

            CastCell    mCastCell;

            public CellViewHolder(View itemView) {
                super(itemView);

                // The cast relies on onCreateViewHolder, which only ever passes a CastCell.
                mCastCell = (CastCell) itemView;
            }
        }
    }

    /**
     * One cast card: a round picture on top, overlapping a white rounded card that holds the name
     * below it.
     */
    public class CastCell extends UIComponent {

        private ImageView       mBackground;
        private REDRoundMaskImageView  mCastPicView;
        private TextView        mCastName;
        private GradientDrawable    mDrawable;

        /**
         * Card size in pixels, chosen once in init by device type and then used by every layout
         * calculation.
         */
        public Point            mCellSize;

        public CastCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mBackground = new ImageView(context);
            addView(mBackground);
            mDrawable = new GradientDrawable();
            mDrawable.setColor(Color.WHITE);
            mDrawable.setCornerRadius(dpToPx(15));
            mBackground.setImageDrawable(mDrawable);
            mCastPicView = new REDRoundMaskImageView(context);
            addView(mCastPicView);

            mCastName = new TextView(context);
            addView(mCastName);
            // A fixed two-line height keeps every card's label the same size, with longer names
            // cut off by an ellipsis.
            mCastName.setMaxLines(2);
            mCastName.setLines(2);
            mCastName.setSingleLine(false);
            mCastName.setEllipsize(TextUtils.TruncateAt.END);
            applyFont(mCastName, FontManager.OOREDOO_REGULAR, 10, Color.BLACK);

            if (mCellSize == null) {
                mCellSize = new Point();
                if (isTablet()) {
                    // Tablets get 100x150dp cards, phones 70x105dp; both keep a 2:3
                    // width-to-height ratio.
                    mCellSize.x = dpToPx(100);
                    mCellSize.y = dpToPx(150);
                } else {
                    mCellSize.x = dpToPx(70);
                    mCellSize.y = dpToPx(105);
                }
            }
            // mCellSize must be set before this call, because setLayoutParams triggers
            // layoutSubViews, which reads it. The 20dp right margin spaces neighbouring cards.
            FrameLayout.LayoutParams thisParams = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y);
            thisParams.setMargins(0, 0, dpToPx(20), 0);
            setLayoutParams(thisParams);
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            super.setLayoutParams(params);
            layoutSubViews();
        }

        public void layoutSubViews() {

            int inset = dpToPx(5);
            // Half the card width, so the white card starts halfway down the square picture: on a
            // phone, 35dp down, leaving a 70dp-tall card.
            int backgroundInset = mCellSize.x / 2;

            FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y - backgroundInset);
            backgroundParams.setMargins(0, backgroundInset, 0, 0);
            backgroundParams.gravity = Gravity.CENTER_HORIZONTAL;
            mBackground.setLayoutParams(backgroundParams);

            // The picture is a square as wide as the card, pinned to the top.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.x);
            mCastPicView.setLayoutParams(imageParams);
            mCastPicView.setDisplay(mCellSize.x, D.colors.NAV_BAR_BG, 0, 0);

            // Label height is what remains under the picture minus insets: phone 105 - 70 - 10 =
            // 25dp with a 75dp top margin, so 75 + 25 + 5 fills 105dp exactly.
            FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mCellSize.y - (2 * backgroundInset) - (2 * inset));
            nameParams.setMargins(inset, mCellSize.x + inset, inset, inset);
            mCastName.setLayoutParams(nameParams);
            mCastName.setGravity(Gravity.CENTER);
        }

        @Override
        public void setData(JSONObject data) {
            super.setData(data);

            // A null item leaves the label's current text unchanged.
            if (data == null) {
                return;
            }
            mCastName.setText(data.optString("name"));
        }
    }
}
