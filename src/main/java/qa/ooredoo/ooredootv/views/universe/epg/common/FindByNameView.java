/*
 * Finds channels by name while the user types, reusing the inherited text field as a search box.
 * Each text change re-runs searchChannels, which keeps only the channels whose "name" contains the
 * query, ignoring case. The matches go to ChannelAdapter, which shows each one as a ChannelCell
 * with a logo and a numbered title. Tapping a row asks the delegate to close and posts a
 * CONTENT_DETAILS notification carrying that channel's JSON. When nothing matches, a centered "no
 * channels found" label replaces the list.
 */
package qa.ooredoo.ooredootv.views.universe.epg.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;

public class FindByNameView extends RenamePlaylistView implements TextWatcher {

    protected RecyclerView mSearchResultList;
    protected LinearLayoutManager mLinearManager;
    protected ChannelAdapter mAdapter;
    protected REDLabel mEmptinessLabel;

    public FindByNameView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context) {
        super.init(context);

        // This view itself is the text watcher, so every keystroke reaches onTextChanged.
        mRenameField.getTextField().addTextChangedListener(this);
        mRenameField.setHint(localize("find_by_name"));

        mSearchResultList = new RecyclerView(context);
        mAdapter = new ChannelAdapter();
        mLinearManager = new LinearLayoutManager(context);
        mLinearManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchResultList.setLayoutManager(mLinearManager);
        mSearchResultList.setAdapter(mAdapter);


        //Touch Listener
        mSearchResultList.addOnItemTouchListener(new RecyclerItemClickListener(context, mSearchResultList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ChannelCell cell = (ChannelCell) view;
                        JSONObject channel = cell.getData();
                        if (mDelegate != null)
                            mDelegate.requestClose();
                        NotificationCenter.postNotification("CONTENT_DETAILS", channel);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
        addView(mSearchResultList);

        mEmptinessLabel = new REDLabel(context);
        mEmptinessLabel.setText(localize("no_channels_found"));
        applyFont(mEmptinessLabel.getLabel(), FontManager.OOREDOO_HEAVY, 16, D.colors.PINKISH_RED);
        addView(mEmptinessLabel);
        // Starts hidden. searchChannels shows it only when a non-empty query matches nothing.
        mEmptinessLabel.hide();

        layoutSubViews();
    }

    protected void layoutSubViews() {
        int margin = dpToPx(20);
        int topMargin = dpToPx(50);

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The top margin of 50dp plus 20dp keeps the list below the inherited text field.
        fp.setMargins(margin, topMargin + margin, margin, margin);
        mSearchResultList.setLayoutParams(fp);

        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;
        mEmptinessLabel.setLayoutParams(fp);
    }

    @Override
    protected void handleDoneKey() {
    }

    protected void searchChannels() {

        String query = mRenameField.getValue();

        // An empty or null query only hides the list and does not touch the emptiness label.
        if (query != null && !query.isEmpty()) {
            JSONArray fullList = BackendProxy.getInstance().mChannelsManager.getAllChannelsList();
            JSONArray subset = new JSONArray();
            if (fullList != null && fullList.length() > 0) {
                int size = fullList.length();
                for (int i = 0; i < size; i++) {
                    JSONObject channel = fullList.optJSONObject(i);
                    if (channel != null && channel.has("name")) {
                        String channelName = channel.optString("name").toLowerCase();
                        // Both sides are lowercased, so the match ignores case. For example, the
                        // query "Sport" matches "beIN SPORTS 1" as "sport" inside "bein sports 1".
                        // Channels without a "name" key are skipped.
                        query = query.toLowerCase();

                        if (channelName.contains(query))
                            subset.put(channel);
                    }
                }
            }

            if (subset.length() > 0) {
                mEmptinessLabel.hide();
                mSearchResultList.setVisibility(View.VISIBLE);

                // Replaces the whole data set and redraws every row. The adapter keeps no diff of
                // the previous results.
                mAdapter.mDataSource = subset;
                mAdapter.notifyDataSetChanged();
            } else {
                mEmptinessLabel.show();
                mSearchResultList.setVisibility(View.GONE);
            }
        } else {
            mSearchResultList.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mRenameField.getValue();
        searchChannels();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * One result row. It shows the channel logo at 100x60dp on the left and up to three lines of
     * text to its right.
     */
    public class ChannelCell extends UIComponent {

        protected ImageView mChannelImage;
        protected REDLabel mChannelLabel;

        public ChannelCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mChannelImage = new ImageView(context);
            mChannelImage.setBackgroundColor(Color.WHITE);
            addView(mChannelImage);

            mChannelLabel = new REDLabel(context);
            mChannelLabel.getLabel().setSingleLine(false);
            mChannelLabel.getLabel().setMaxLines(3);
            addView(mChannelLabel);

            layoutSubViews();
        }

        protected void layoutSubViews() {
            Point imageSize = new Point(dpToPx(100), dpToPx(60));
            int margin = dpToPx(10);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize.x, imageSize.y);
            mChannelImage.setLayoutParams(lp);

            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The label starts 10dp to the right of the image: 100dp of image plus a 10dp margin
            // gives a 110dp left offset.
            lp.setMargins(imageSize.x + margin, 0, margin, 0);
            lp.gravity = Gravity.CENTER_VERTICAL;
            mChannelLabel.setLayoutParams(lp);

            // The row is as tall as the image, and the 10dp top margin spaces the rows apart.
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize.y);
            lp.setMargins(0, margin, 0, 0);
            setLayoutParams(lp);
        }

        @Override
        public void setData(JSONObject data) {
            super.setData(data);

            ContentModel content = new ContentModel();
            content.data = data;

            // Non-channel content leaves the row's image and label unchanged. For a channel with
            // number "5" and name "News", the label reads "5. News".
            if (content.isChannel()) {
                String channelName = content.getChannelNo().concat(". ").concat(content.getChannelName());
                ImageLoader.loadAndCenterInside(content.getChannelLogo(), mChannelImage);
                mChannelLabel.setText(channelName);
            }
        }
    }

    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.CellViewHolder> {

        /**
         * Set directly by searchChannels. It stays null until the first match, so getItemCount
         * returns 0 until then.
         */
        private JSONArray mDataSource;

        public class CellViewHolder extends RecyclerView.ViewHolder {
            ChannelCell mCell;

            public CellViewHolder(View v) {
                super(v);
                mCell = (ChannelCell) v;
            }
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChannelCell cell = new ChannelCell(getContext());
            CellViewHolder holder = new CellViewHolder(cell);
            return holder;
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            JSONObject obj = mDataSource.optJSONObject(position);
            holder.mCell.setData(obj);
        }

        @Override
        public int getItemCount() {
            if (mDataSource == null)
                return 0;
            return mDataSource.length();
        }

        @Override
        public long getItemId(int position) {

            if (mDataSource != null) {
                JSONObject obj = mDataSource.optJSONObject(position);
                // Uses the channel's numeric "id" as the item id. A non-numeric id gives 0 from
                // optInt, and an entry without "id" falls back to the default id.
                if (obj.has("id"))
                    return obj.optInt("id");
            }

            return super.getItemId(position);
        }
    }
}
