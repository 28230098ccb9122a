/*
 * Shows a season header row above a vertical list of episode rows built from JSON, plus a popup
 * list for picking another season. The owner passes seasons through setSeasonsDataSource and
 * episodes through setDataArray, and the adapter binds each episode's JSON object to a recycled
 * EpisodeCell. Taps go back out through SeriesDelegate: episode taps come from an item touch
 * listener and season picks from the popup list, and the popup itself is handed to the delegate to
 * place. Each row's expanded state is stored as a "shouldExpand" flag inside its own JSON object,
 * so it survives recycling. Toggling a row first collapses every other expanded row.
 */
package qa.ooredoo.ooredootv.views.contentDetails.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.utils.FontManager;

/**
 * List of episodes with a season name and an expansion button on top.
 * <p/>
 * The expansion button is shown only if {@link #mSeasonsDataSource} holds more than one season.
 * <p/>
 * Tapping the season name or the button shows a {@link SeasonsList} to choose a season from.
 */
public class EpisodesList extends UIComponent {
    protected MenuImageButton mSeasonButton;
    /**
     * Header row, 50dp tall, holding the season name and the expansion button side by side. Its
     * window location anchors the popup seasons list.
     */
    protected LinearLayout mNameButtonContainer;
    protected REDLabel mSeasonName;
    public MenuImageButton mSeasonExpansionButton;
    protected SeasonsList mSeasonsList;
    protected RecyclerView mEpisodesList;                     // Recycler view that holds the episodes
    protected CustomLayoutManager mLinearManager;
    protected EpisodesAdapter mEpisodesAdapter;               // Adapter for episodes cells
    /**
     * True while the seasons popup counts as shown. toggleSeasonList flips it, and only init and
     * setDataArray reset it to false. removeSeasonsList and hideToggleSeasonButton detach the
     * popup without changing it.
     */
    protected boolean mAreSeasonsVisible;
    /**
     * Receives episode taps, season picks and the popup to attach. Every call site checks it for
     * null, so it may be left unset.
     */
    public SeriesDelegate mSeasonsListDelegate;
    /**
     * Seasons JSON array. When it is null or has fewer than two entries, the expansion button is
     * hidden and toggleSeasonList does nothing.
     */
    protected JSONArray mSeasonsDataSource;
    /**
     * Used only to recognise the end of a single tap inside the episodes' item touch listener.
     */
    protected GestureDetector mGestureDetector;

    public EpisodesList(@NonNull Context context) {
        super(context);
    }

    /**
     * Callbacks to the screen hosting this list. onEpisodeTap and onSeasonTap get the tapped cell
     * and its adapter position. addToContent gets the seasons popup plus the header row's window
     * coordinates as {x, y}, so the host can overlay the popup at that spot.
     */
    public interface SeriesDelegate {
        public void onEpisodeTap(View cell, int index);
        public void onSeasonTap(View cell, int index);
        public void addToContent(UIComponent component, int[] parent);
    }


    @Override
    protected void init(final Context context) {
        super.init(context);
        mSeasonButton = new MenuImageButton(context);
        mSeasonButton.setStates(R.drawable.arrowdown, 0);

        // Setup the components for showing the seasons

        mNameButtonContainer = new LinearLayout(context);
        mNameButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mNameButtonContainer);

        mSeasonName = new REDLabel(context);
        applyFont(mSeasonName.getLabel(), FontManager.OOREDOO_HEAVY, 14, Color.WHITE);
        // Tapping the name opens or closes the popup the same way the arrow button does.
        mSeasonName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSeasonList();
            }
        });
        mSeasonName.setSoundEffectsEnabled(false);
        mNameButtonContainer.addView(mSeasonName);

        mSeasonExpansionButton = new MenuImageButton(context);
        mSeasonExpansionButton.setStates(R.drawable.arrowdown, 0);
        mSeasonExpansionButton.setImageSize(dpToPx(12), dpToPx(9), Gravity.CENTER);
        mSeasonExpansionButton.mShouldDisplayTouch = true;
        mNameButtonContainer.addView(mSeasonExpansionButton);

        // Setup the components for showing the episodes
        mEpisodesAdapter = new EpisodesAdapter();
        mEpisodesList = new RecyclerView(context);
        mLinearManager = new CustomLayoutManager(context);
        // Stable ids come from each episode's "id" through getItemId, which lets RecyclerView keep
        // cells matched to episodes across notifyDataSetChanged.
        mEpisodesAdapter.setHasStableIds(true);
        mLinearManager.setOrientation(LinearLayout.VERTICAL);
        mEpisodesList.setLayoutManager(mLinearManager);
        mEpisodesList.setAdapter(mEpisodesAdapter);
        // With no item animator, the notifyItemChanged calls from deselectAll rebind rows in place
        // with no change animation.
        mEpisodesList.setItemAnimator(null);
        mEpisodesList.clearFocus();

        // onSingleTapUp returns true, so onTouchEvent reports true for the up event that ends a
        // tap. The other callbacks keep their default false, so drags report nothing.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        // Taps on a cell outside its toggle button are reported as episode taps
                mEpisodesList.addOnItemTouchListener( new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                View childView = rv.findChildViewUnder(event.getX(), event.getY());
                // Because of the &&, the detector only sees events that land on a cell. The block
                // runs only when such an event completes a single tap.
                if (childView != null && mGestureDetector.onTouchEvent(event)) {
                    // The cast holds because onCreateViewHolder only ever creates EpisodeCell
                    // views.
                    EpisodeCell cell = (EpisodeCell) childView;
                    REDImageButton tButton = cell.mToggleDownButton;
                    if (tButton != null) {
                        int adapterPosition = rv.getChildAdapterPosition(childView);
                        float buttonX = tButton.getX();
                        float w = tButton.getWidth();
                        float h = tButton.getHeight();
                        float y = tButton.getY();
                        float ex = event.getX();
                        float ey = event.getY();
float sv = (float) EpisodesList.this.getScrollY();
                        // Only the x coordinate is checked, so a tap inside the button's
                        // horizontal span is left to the button at any height. Example: if the
                        // button spans x 300 to 350, a tap at x 320 is not reported, while a tap
                        // at x 100 calls onEpisodeTap with the row's adapter position.
                        if (!(ex >= buttonX && ex <= (buttonX + w)) && EpisodesList.this.mSeasonsListDelegate != null) {
                            EpisodesList.this.mSeasonsListDelegate.onEpisodeTap(childView, adapterPosition);
                        }
                    }
                }
                // Returning false never claims the gesture, so the cell's toggle button still
                // receives its own touches.
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        addView(mEpisodesList);

        // Seasons list, useful for getting a list of seasons to choose from
        mSeasonsList = new SeasonsList(context);
        // Picking a season detaches the popup and resets the arrow before the delegate is told.
        // The host therefore handles the pick with the list already closed.
        mSeasonsList.mSeasonsListView.addOnItemTouchListener( new RecyclerItemClickListener(context,  mSeasonsList.mSeasonsListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)  {
                removeSeasonsList();
                if(mSeasonsListDelegate != null) {
                    mSeasonsListDelegate.onSeasonTap(view, position);
                }
            }
            @Override public void onItemLongClick(View view, int position) { }}));

        mAreSeasonsVisible = false;
        mSeasonExpansionButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                toggleSeasonList();
            }
        });

        layoutSubViews();
    }


    /**
     * Opens or closes the seasons popup, and does nothing when there are fewer than two seasons.
     * The header's window location is read up front because the opening branch passes it to the
     * delegate. show() runs in both branches, before the popup is either detached or handed over.
     */
    protected void toggleSeasonList() {
        if (mSeasonsDataSource == null || mSeasonsDataSource.length() <= 1)
            return;

        int[] loc = new int[2];
        mNameButtonContainer.getLocationInWindow(loc);

        mSeasonsList.show();

        if (mAreSeasonsVisible) {
            mAreSeasonsVisible = false;
            mSeasonExpansionButton.setStates(R.drawable.arrowdown, 0);
            mSeasonsList.removeFromParent();
        }
        else {
            // Without a delegate, opening only flips the flag and the arrow, and the popup is
            // never attached.
            mAreSeasonsVisible = true;
            mSeasonExpansionButton.setStates(R.drawable.arrowup, 0);
            if (mSeasonsListDelegate != null) {
                mSeasonsListDelegate.addToContent(mSeasonsList, loc);
            }
        }
    }


    /**
     * Puts the given text in the header label as is, with no formatting added.
     */
    public void setSeasonNumber(String seasonNum) {
        mSeasonName.setText(seasonNum);
    }



    public void scrollSeasonTo(int pos) {
        mSeasonsList.scrollTo(pos);
    }

    /**
     * Replaces the whole episodes array and redraws every row. It also clears mAreSeasonsVisible,
     * so the next toggle opens the popup. The adapter keeps a reference to the given array, not a
     * copy.
     */
    public void setDataArray(JSONArray data) {
        mAreSeasonsVisible = false;
        mEpisodesAdapter.mDataSource = data;
        mEpisodesAdapter.notifyDataSetChanged();
    }


    /**
     * Always resets the arrow to down and detaches the popup, then hides or shows the button.
     */
    public void hideToggleSeasonButton(boolean isHidden) {
        mSeasonExpansionButton.setStates(R.drawable.arrowdown, 0);
        mSeasonsList.removeFromParent();
        if (isHidden)
            mSeasonExpansionButton.hide();
        else
            mSeasonExpansionButton.show();
    }

    public void removeSeasonsList() {
        mSeasonExpansionButton.setStates(R.drawable.arrowdown, 0);
        mSeasonsList.removeFromParent();
    }

    /**
     * Stores the seasons, hands them to the popup, then hides the expansion button when there is
     * no data or only one season. For example, three seasons show the button and one season hides
     * it.
     */
    public void setSeasonsDataSource(JSONArray dataSource) {
        mSeasonsDataSource = dataSource;
        mSeasonsList.setDataSource(mSeasonsDataSource);

        hideToggleSeasonButton((dataSource == null || dataSource.length() <= 1));
    }

    /**
     * Sizes the header and places the episodes list below it. Widths change on tablets: the season
     * name and popup are 80dp wide on phones and 105dp on tablets.
     */
    public void layoutSubViews() {
        FrameLayout.LayoutParams pr;
        int itemHeight      = dpToPx(50);
        int revItemWidth    = dpToPx(15);
        int itemWidth       = dpToPx(80);
        int listItemWidth   = dpToPx(140);
        if (isTablet()) {
            listItemWidth = dpToPx(200);
            itemWidth = dpToPx(105);
        }


        pr = new FrameLayout.LayoutParams(listItemWidth, itemHeight);
        mSeasonButton.setLayoutParams(pr);

        pr = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSeasonsList.setLayoutParams(pr);

        pr = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        pr.gravity = Gravity.CENTER_VERTICAL;
        pr.setMargins(dpToPx(15), 0, 0, 0);
        // The label starts 15dp in. The arrow image in the next params starts at itemWidth, right
        // after the label's width.
        mSeasonButton.setTitleLabel(localize("season_number"), pr, 14);
        mSeasonButton.getLabel().setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        pr = new FrameLayout.LayoutParams(dpToPx(12), dpToPx(9));
        pr.gravity = Gravity.CENTER_VERTICAL;
        pr.setMargins(itemWidth, 0, 0, 0);
        mSeasonButton.setImageParams(pr);

        pr = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        mNameButtonContainer.setLayoutParams(pr);

        int h = dpToPx(30);

        LinearLayout.LayoutParams mpr = new LinearLayout.LayoutParams(itemWidth, h);
        mpr.gravity = Gravity.CENTER_VERTICAL;
        mpr.setMargins(dpToPx(15), 0, 0, 0);
        mSeasonName.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mSeasonName.setLayoutParams(mpr);

        mpr = new LinearLayout.LayoutParams(dpToPx(30), h);
        mpr.gravity = Gravity.CENTER_VERTICAL;
        // A 15dp radius on a 30dp square makes the expansion button round.
        mSeasonExpansionButton.setBorderRadius(dpToPx(15));
        mSeasonExpansionButton.setLayoutParams(mpr);


        pr = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin equals the 50dp header height, so the first episode starts directly under
        // the header row.
        pr.setMargins(0, itemHeight, 0, 0);
        mEpisodesList.setLayoutParams(pr);
    }

    /**
     * Binds the episodes JSON array to EpisodeCell rows. Each row's JSON object also carries its
     * expanded state under "shouldExpand".
     */
    public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.CellViewHolder> {
        /**
         * Starts empty rather than null, so getItemCount works before setDataArray replaces it.
         */
        public JSONArray mDataSource = new JSONArray();

        public EpisodesAdapter() {
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            EpisodeCell view = new EpisodeCell(EpisodesList.this.getContext());
            CellViewHolder holder = new CellViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final CellViewHolder holder, int position) {
            // optJSONObject gives null for an entry that is not an object. setData then returns
            // early, and the recycled cell keeps showing its previous contents.
            JSONObject data = mDataSource.optJSONObject(position);
            holder.mCell.setData(data, position);

            holder.mCell.mToggleDownButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    // Asks the button's parents not to intercept the rest of this gesture, then
                    // expands or collapses the row.
                    ViewGroup parent = (ViewGroup) component.getParent();
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);
                    holder.mCell.toggleDownText();
                }
            });
        }

        /**
         * Collapses each row whose JSON has shouldExpand set to true, by writing false and
         * rebinding only those positions. Rows that are already false or lack the key are left
         * alone. Null or empty data returns at once.
         */
        public void deselectAll() {
            if (mDataSource == null || mDataSource.length() <= 0)
                return ;

            int len = mDataSource.length();
            for (int i = 0 ; i < len ; i++) {
                JSONObject obj = mDataSource.optJSONObject(i);
                if (obj.has("shouldExpand")) {
                    if (obj.optBoolean("shouldExpand")) {
                        JSONHelper.put(mDataSource.optJSONObject(i), "shouldExpand", false);
                        mEpisodesAdapter.notifyItemChanged(i);
                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            return mDataSource.length();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the episode's "id" as its stable id, and entries without one fall back to the
            // default id. optInt gives 0 for a value that is not numeric, so such entries all get
            // id 0.
            JSONObject data = mDataSource.optJSONObject(position);
            if (data == null || !data.has("id"))
                return super.getItemId(position);
            return data.optInt("id");
        }

        public class CellViewHolder extends RecyclerView.ViewHolder {
            EpisodeCell mCell;

            public CellViewHolder(View itemView) {
                super(itemView);
                mCell = (EpisodeCell) itemView;

            }
        }
    }

    /**
     * One episode row: a thumbnail at left, the title and an "Episode N | duration" line beside
     * it, and a toggle arrow at right. A description below the image stays hidden until the row is
     * expanded.
     */
    public class EpisodeCell extends UIComponent {
        protected ImageView mEpisodeImage;
        protected TextView mEpisodeDescription;
        protected REDLabel mEpisodeTitle, mEpisodeNumAndDuration;
        protected REDImageButton mToggleDownButton;
        protected FrameLayout mContainer;
        /**
         * URL of the last image requested, so rebinding the same episode does not reload its
         * thumbnail.
         */
        protected String mLastLoadedUrl;

        protected boolean mIsExpanded;
        /**
         * Thumbnail size in dp. It is also the crop size given to the image loader and the base
         * for the text positions in layoutSubViews.
         */
        protected static final int IMAGE_WIDTH = 118;
        protected static final int IMAGE_HEIGHT = 67;

        public EpisodeCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mContainer = new FrameLayout(context);
            addView(mContainer);

            mEpisodeImage = new ImageView(context);
            mContainer.addView(mEpisodeImage);
            mEpisodeImage.setBackgroundColor(Color.WHITE);

            mEpisodeTitle = new REDLabel(context);
            applyFont(mEpisodeTitle.getLabel(), FontManager.OOREDOO_HEAVY, 14, Color.WHITE);
            mContainer.addView(mEpisodeTitle);

            mEpisodeNumAndDuration = new REDLabel(context);
            applyFont(mEpisodeNumAndDuration.getLabel(), FontManager.OOREDOO_REGULAR, 12, Color.WHITE);
            mContainer.addView(mEpisodeNumAndDuration);

            mToggleDownButton = new REDImageButton(context);
            mContainer.addView(mToggleDownButton);
            mToggleDownButton.setStates(R.drawable.arrowdown, 0);

            mEpisodeDescription = new TextView(context);
            applyFont(mEpisodeDescription, FontManager.OOREDOO_REGULAR, 12, Color.WHITE);
            mContainer.addView(mEpisodeDescription);
            mEpisodeDescription.setVisibility(GONE);

            mContainer.setBackgroundColor(D.colors.LIVE_CELL_BG);

            // setLayoutParams is overridden to call layoutSubViews, so this call must stay after
            // every child view is created.
            FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(0, 0, 0, dpToPx(15));
            setLayoutParams(cellParams);
        }

        /**
         * First collapses every expanded row through the adapter, this one included, then decides
         * from this view's current visibility. Clearing first means the true written below for
         * this row is not undone.
         */
        private void toggleDownText() {
            mEpisodesAdapter.deselectAll();

        if (mEpisodeDescription.getVisibility() != VISIBLE) {
            mEpisodeDescription.setVisibility(VISIBLE);
            mToggleDownButton.setStates(R.drawable.arrowup, 0);
            JSONHelper.put(mData, "shouldExpand", true);


                // The description fades in over 250 ms from fully transparent. Collapsing has no
                // animation.
                mEpisodeDescription.setAlpha(0f);
                mEpisodeDescription.animate()
                        .alpha(1f)
                        .setDuration(250)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });

            }
            else {
                mIsExpanded = false;
                mToggleDownButton.setStates(R.drawable.arrowdown, 0);
                mEpisodeDescription.setVisibility(GONE);
                JSONHelper.put(mData, "shouldExpand", false);
            }
        }


        /**
         * Shows the description and the up arrow without animation and without writing to the
         * data. setData uses it to restore a row whose JSON says shouldExpand.
         */
        public void dropDownCell() {
            mEpisodeDescription.setVisibility(VISIBLE);
            mToggleDownButton.setStates(R.drawable.arrowup, 0);
        }

        /**
         * Fills the cell from one episode's JSON through ContentModel. Cells are recycled, so each
         * bind first resets the arrow and description to collapsed, then reopens the row only if
         * shouldExpand is true. A null object returns early and leaves the previous episode's
         * content in place.
         */
        public void setData(JSONObject data, int position) {
            mData = data;

            if (mData == null)
                return ;

            ContentModel model = new ContentModel();
            model.data = data;
            model.initImages();

            String url = model.iconMedium;
            // The image is reloaded whenever the URL differs from the last one loaded, including a
            // change to null, or on the first bind. The first bind loads even when the URL is null.
            if (mLastLoadedUrl == null || !mLastLoadedUrl.equals(url)) {
                mLastLoadedUrl = url;
                ImageLoader.loadAndCrop(url, mEpisodeImage, new Point(dpToPx(IMAGE_WIDTH), dpToPx(IMAGE_HEIGHT)));
            }

            mToggleDownButton.setStates(R.drawable.arrowdown, 0);

            mEpisodeDescription.setVisibility(GONE);
            mEpisodeTitle.setText(model.getContentName());
            // With episode number 3 and duration text D, the line reads "Episode 3  |  D", with
            // two spaces on each side of the bar.
            mEpisodeNumAndDuration.setText("Episode " + model.getEpisodeNum() + "  |  " + model.getDisplayDuration());
            mEpisodeDescription.setText(model.getIntroText());

            if (data.has("shouldExpand")) {
                if (data.optBoolean("shouldExpand")) {
                    dropDownCell();
                }
            }

            // Scroll so that the last cell's description becomes visible
            if (position == mEpisodesAdapter.getItemCount() - 1) {
                // The scroll amount is read when the runnable runs 200 ms later, after the row has
                // had a chance to lay out. Before layout, getY and getHeight return 0.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEpisodesList.scrollBy(0, (int)(mEpisodeDescription.getY() + mEpisodeDescription.getHeight()));
                    }
                }, 200);
            }
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            super.setLayoutParams(params);
            layoutSubViews();
        }

        /**
         * Places every child inside mContainer through fixed sizes and margins. The description is
         * positioned even while it is GONE, so it needs no layout when it is shown.
         */
        protected void layoutSubViews() {
            FrameLayout.LayoutParams pr;
            pr = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainer.setLayoutParams(pr);

            int imageWidth = dpToPx(IMAGE_WIDTH);
            int imageHeight = dpToPx(IMAGE_HEIGHT);

            int labelHeight = dpToPx(20);
            int btnSize = dpToPx(50);
            int margin = dpToPx(10);
            // Centres the two 20dp labels and their 10dp gap on the 67dp image. At density 1, (67
            // - 50) / 2 gives 8, so the title sits at 8, the number line at 38, the button's top
            // at 38 - 15 = 23, and the description at 67 + 10 = 77.
            int startY = (imageHeight - ((labelHeight*2) + margin)) / 2;

            FrameLayout.LayoutParams fParams;

            fParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            mEpisodeImage.setLayoutParams(fParams);

            fParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
            fParams.setMargins(imageWidth + margin, startY, margin, 0);
            mEpisodeTitle.setLayoutParams(fParams);

            startY += labelHeight + margin;
            fParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
            // The right margin reserves the 50dp button plus the 10dp gap, so this line's text
            // stays clear of the toggle button.
            fParams.setMargins(imageWidth + margin, startY, margin + btnSize, 0);
            mEpisodeNumAndDuration.setLayoutParams(fParams);

            fParams = new FrameLayout.LayoutParams(btnSize, btnSize);
            fParams.gravity = Gravity.RIGHT;
            fParams.setMargins(0, startY - dpToPx(15), margin, 0);
            mToggleDownButton.setLayoutParams(fParams);
            mToggleDownButton.setImageSize(dpToPx(12), dpToPx(9), Gravity.CENTER);

            fParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            startY = imageHeight + margin;
            fParams.setMargins(margin, startY, margin, margin);
            mEpisodeDescription.setLayoutParams(fParams);

            mIsExpanded = false;
        }
    }


    /**
     * A linear layout manager with scrolling switched off in both directions, so dragging never
     * scrolls the episodes list itself.
     */
    public class CustomLayoutManager extends LinearLayoutManager {

        public CustomLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }

    }

    private void toggleRotation() {
    }

    /**
     * Header made of a season title button with an arrow button beside it. Tapping either one
     * calls showSeasons on mTapDelegate when a delegate is set.
     */
    public class SeasonButton extends UIComponent {
        public REDImageButton mToggleEpisodesList;
        public REDSimpleButton mToggleSeasonsButton;
        public SeasonButtonDelegate mTapDelegate;


        public SeasonButton(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mToggleSeasonsButton = new REDSimpleButton(context);
            addView(mToggleSeasonsButton);
            mToggleSeasonsButton.setText(localize("season_number"));
            mToggleSeasonsButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    if (mTapDelegate != null)
                        mTapDelegate.showSeasons();
                }
            });

            mToggleEpisodesList = new REDImageButton(context);
            addView(mToggleEpisodesList);
            mToggleEpisodesList.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    if (mTapDelegate != null)
                        mTapDelegate.showSeasons();
                }
            });

            layoutSubViews();
        }


        /**
         * The title button is 170dp wide and fills the height. The 40dp arrow sits right after it
         * through a 170dp left margin and is centred vertically.
         */
        protected void layoutSubViews() {
            int size = dpToPx(40);
            int width = dpToPx(170);
            int h = dpToPx(30);

            FrameLayout.LayoutParams pr;
            pr = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            mToggleSeasonsButton.setLayoutParams(pr);

            pr = new FrameLayout.LayoutParams(size, size);
            pr.setMargins(width, 0, 0, 0);
            pr.gravity = Gravity.CENTER_VERTICAL;
            mToggleEpisodesList.setLayoutParams(pr);
        }

        public void setSeasonTitle(String text) {
            mToggleSeasonsButton.setText(text);
        }

    }

    /**
     * Listener that SeasonButton notifies through showSeasons when either of its buttons is
     * tapped.
     */
    public interface SeasonButtonDelegate {
        public void showSeasons();
        public void showEpisodes();
    }
}
