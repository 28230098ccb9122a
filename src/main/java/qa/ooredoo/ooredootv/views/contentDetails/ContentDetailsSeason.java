/*
 * Shows a series season, with its episodes and a picker for the other seasons of the same series.
 * setData fills the shared UI and launches a search for seasons whose name matches this one,
 * sorted by season number. The search result is handed to the episodes list's season picker.
 * playContent either plays an episode through the base class or, for a season, loads its episodes.
 * It then opens the player, depending on the box flags, and feeds the episodes to the list and the
 * player. Tapping an episode stores it as "currentEpisode" and plays it. Tapping another season
 * replays disappear, setData and appear with that season's JSON. Each request is kept in a field
 * and aborted before a new one starts.
 */
package qa.ooredoo.ooredootv.views.contentDetails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.contentDetails.MovieRecommendationService;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsActionButtons;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsTitles;
import qa.ooredoo.ooredootv.components.contentDetails.InfoTextView;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.player.REDPlayer;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.contentDetails.components.CastList;
import qa.ooredoo.ooredootv.views.contentDetails.components.EpisodesList;

public class ContentDetailsSeason extends ContentDetailsView implements EpisodesList.SeriesDelegate {
    /**
     * Pending episode request; set back to null when its result arrives.
     */
    protected URLLoader mEpisodesFetcher;
    /**
     * Pending season search; aborted on a new setData and in viewWillDisappear.
     */
    protected URLLoader mSeasonFetcher;
    protected LinearLayout mButtonsDescriptionContainer;

    /**
     * Season number parsed from the content name, e.g. 3 for a name ending in "Season 3".
     */
    protected int mCurrentSeasonNumber;
    /**
     * Index of the current season within the sorted seasons array; addToContent and
     * SeasonScrollRunnable both read it.
     */
    protected int mCurrentSeasonPosition;

    protected EpisodesList mEpisodesList;
    protected InfoTextView mDateOfDiffusion;

    /**
     * Last non-null seasons array; a failed lookup does not clear it.
     */
    protected JSONArray mSeasonsList;

    public ContentDetailsSeason(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    /**
     * Builds the info column in order: titles, a tinted block with buttons, description and
     * broadcast date, then episodes, cast and recommendations.
     */
    @Override
    protected void addContentInfoChildren() {
        mTitles = new ContentDetailsTitles(getContext());
        mContentInfoContainer.addView(mTitles);

        mButtonsDescriptionContainer = new LinearLayout(getContext());
        mButtonsDescriptionContainer.setOrientation(LinearLayout.VERTICAL);
        mContentInfoContainer.addView(mButtonsDescriptionContainer);
        mButtonsDescriptionContainer.setBackgroundColor(D.colors.LIVE_CELL_BG);

        mActionButtons = new ContentDetailsActionButtons(getContext());
        mButtonsDescriptionContainer.addView(mActionButtons);
        mActionButtons.mDelegate = this;

        mContentDescription = new TextView(getContext());
        applyFont(mContentDescription, FontManager.OOREDOO_REGULAR, 12, Color.WHITE);
        mButtonsDescriptionContainer.addView(mContentDescription);

        mDateOfDiffusion = new InfoTextView(getContext());
        mButtonsDescriptionContainer.addView(mDateOfDiffusion);

        mEpisodesList = new EpisodesList(getContext());
        mEpisodesList.mSeasonsListDelegate = this;
        mContentInfoContainer.addView(mEpisodesList);
        // The episodes list stays hidden until an episode request returns at least one episode.
        mEpisodesList.hide();

        mCastList = new CastList(getContext());
        mContentInfoContainer.addView(mCastList);

        mRecommendationCell = new UniverseListCell(getContext());
        mContentInfoContainer.addView(mRecommendationCell);
        // The recommendation row takes no focus, so it does not grab focus when the screen is
        // built.
        mRecommendationCell.setFocusable(false);
        mRecommendationCell.clearFocus();
        mRecommendationCell.clearRecyclerFocus();
    }

    @Override
    protected void setupService() {
        mService = new MovieRecommendationService();
        mService.mContentId = mContentModel.getId();
        // Recommendations use the movie service keyed by this content id with the SVOD flag set.
        // Each cell is 125 by 185 dp plus the overlay height.
        mService.mIsSVOD = true;
        Point frame = new Point(dpToPx(125), dpToPx(185 + D.OVERLAY_HEIGHT));
        UniverseItemModel model = new UniverseItemModel("recommendation", frame, mService);
        // The model carries the click handler, so taps on recommendations reach mItemClickHandler.
        model.mItemClickHandler = mItemClickHandler;
        mRecommendationCell.setModel(model, 0);
    }

    @Override
    public void fetchData() {
        if (D.CONNECTED_TO_BOX) {
            // When connected to a box the overlay is reset first, even if no data is loaded yet.
            resetPlayerOverlay(false);
        }

        if (mContentModel == null || mContentModel.data == null) return;

        // Content with media files or a season is played (for a season, its episodes are loaded);
        // anything else needs its details fetched first.
        if (mContentModel.hasMediaFiles() || mContentModel.isSeason()) {
            playContent();
        } else {
            fetchContentDetails();
        }
    }

    @Override
    protected void playContent() {
        if (D.CONNECTED_TO_BOX && !D.PLAY_EVEN_IF_CONNECTED_TO_BOX) {
            resetPlayerOverlay(false);
        }

        // The base playback is used only for episodes when no box is connected or
        // PLAY_EVEN_IF_CONNECTED_TO_BOX is on.
        if (mContentModel.isEpisode() && (!D.CONNECTED_TO_BOX || D.PLAY_EVEN_IF_CONNECTED_TO_BOX)) {
            super.playContent();
        } else if (mContentModel.isSeason()) {
            // Season played from Content Details, use REDPlayer
            final REDPlayer player = REDPlayer.getInstance(getContext());
            // Any earlier episode request is aborted so that only the newest one can update the
            // list.
            if(mEpisodesFetcher != null) {
                mEpisodesFetcher.abort();
                mEpisodesFetcher = null;
            }

            mEpisodesFetcher = BackendProxy.getInstance().mSimilarManager.getSeasonListWithVodId(mContentModel.getSeasonId(), new OnArrayResult() {
                @Override
                public void onResult(final JSONArray episodes) {
                    mEpisodesFetcher = null;

                    // The episodes are stored on the model before switching to the UI thread, so
                    // playEpisode can feed them to the player later.
                    mContentModel.mEpisodeList = episodes;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The player opens only when local playback is allowed and not when
                            // automatic play is disabled while the play overlay is showing. For
                            // example, with DISABLE_AUTOMATIC_PLAY on and the overlay visible,
                            // nothing opens.
                            if ((!D.CONNECTED_TO_BOX || D.PLAY_EVEN_IF_CONNECTED_TO_BOX) &&
                                    !(D.DISABLE_AUTOMATIC_PLAY && !mPlayOverlay.isHidden())) {
                                player.open();
                            }
                            if (episodes != null && episodes.length() > 0) {
                                String seasonText = localize("season_number");

                                JSONObject firstEpisode = episodes.optJSONObject(0);
                                // get stored episode
                                JSONObject currentEpisode = mContentModel.getCurrentEpisode();
                                // A stored episode is copied into the season JSON as
                                // "currentEpisode" so the buttons and top overlay describe that
                                // episode.
                                if (currentEpisode != null) {
                                    // update top overlay with episode data
                                    JSONHelper.put(mContentModel.data, "currentEpisode", currentEpisode);
                                    mActionButtons.renderActionButtons(mContentModel.data);
                                    showPlayOnPlayOverlay();
                                    player.updateTopOverlay();
                                }

                                ContentModel episodeModel = new ContentModel();
                                episodeModel.data = firstEpisode;
                                String contentName = mContentModel.getContentName();
                                // The season number comes from the season's own name. If none is
                                // found, the "$seasonNum" placeholder is replaced with an empty
                                // string.
                                String episodeSNum = mContentModel.extractSeasonNum(contentName);
                                if (episodeSNum != null && !episodeSNum.isEmpty()) {
                                    mEpisodesList.setSeasonNumber(seasonText.replace("$seasonNum", episodeSNum));
                                } else {
                                    mEpisodesList.setSeasonNumber(seasonText.replace("$seasonNum", ""));
                                }
                                mEpisodesList.setDataArray(episodes);
                                mEpisodesList.show();

                                // The player's similar-content list becomes this season's
                                // episodes.
                                player.setSimilarContentDataSource(episodes);
                            } else {
                                mEpisodesList.hide();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);  // set data

        // The list is hidden and its season picker cleared so the previous season's entries are
        // not shown while the new search runs.
        mEpisodesList.hide();
        mEpisodesList.setSeasonsDataSource(null);

        // If "producedate" is missing, optString yields an empty string, so the label still
        // renders with no date.
        mDateOfDiffusion.setText(localize("series_diffused").replace("$date", mContentModel.data.optString("producedate")));
        if (mSeasonFetcher != null) {
            mSeasonFetcher.abort();
            mSeasonFetcher = null;
        }

        mSeasonFetcher = fetchSeasonsFromName(new OnArrayResult() {
            @Override
            public void onResult(JSONArray seasons) {
                mSeasonFetcher = null;

                // The picker always receives the result, even null, but mSeasonsList keeps the
                // last non-null array.
                if (seasons != null) {
                    mSeasonsList = seasons;
                }
                mEpisodesList.setSeasonsDataSource(seasons);
            }
        });
    }

    @Override
    public void enterFullScreen() {
        super.enterFullScreen();
        // Both fullscreen variants close the season picker so it does not stay over the player.
        mEpisodesList.removeSeasonsList();
    }

    @Override
    public void enterFullScreen(boolean fullscreen) {
        super.enterFullScreen(fullscreen);
        mEpisodesList.removeSeasonsList();
    }

    @Override
    public void layoutSubViews() {
        super.layoutSubViews();

        int padding = dpToPx(15);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; each block gets a 15 dp top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, padding, 0, 0);
        mButtonsDescriptionContainer.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(padding, padding, padding, padding);
        mDateOfDiffusion.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, padding, 0, 0);
        mEpisodesList.setLayoutParams(params);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        // The age rating is shown before super.viewWillAppear runs.
        mNavigationView.showAgeRate(mContentModel.getRatingByRatingId());
        super.viewWillAppear(animated);

        // Descendant focus is blocked in the scroll view and the episodes list.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mEpisodesList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);
        // Leaving the view cancels the season search, so its callback does not update a hidden
        // view.
        if (mSeasonFetcher != null) {
            mSeasonFetcher.abort();
            mSeasonFetcher = null;
        }
    }

    /**
     * Searches for sibling seasons by the base name and returns the loader, or null synchronously
     * when the season number cannot be parsed. The base name is the content name before "SEASON"
     * or "S<digit>".
     */
    protected URLLoader fetchSeasonsFromName(final OnArrayResult callback) {
        String name = mContentModel.getContentName();
        final String seasonsName = excludeNameFromSeason(name);
        String seasonName = mContentModel.extractSeasonNum(name);
        seasonName = seasonName.replace(" ", "");

        try {
            // Integer.valueOf throws NumberFormatException for a non-numeric number, which the
            // catch below turns into a null result.
            mCurrentSeasonNumber = Integer.valueOf(seasonName);
            final int currentSeasonNumber = mCurrentSeasonNumber;
            final String currentSeasonName = localize("season_number").replace("$seasonNum", seasonName);

            URLLoader loader = BackendProxy.getInstance().mSearchManager.searchContent(D.FILTER_ONDEMAND ,seasonsName, 1023, 0, 100, "2", "", new OnArrayResult() {
                @Override
                public void onResult(JSONArray seasons) {
                    // On an empty or null result the method returns early, so the callback is not
                    // called at all.
                    if (seasons == null || seasons.length() == 0)
                        return;
                    int len = seasons.length();
                    ContentModel content = new ContentModel();
                    // A TreeMap keyed by season number gives ascending order; if two entries share
                    // a number, the later one replaces the earlier.
                    TreeMap<Integer, JSONObject> sortedMap = new TreeMap<Integer, JSONObject>();

                    for (int cnt = 0; cnt < len; cnt++) {
                        JSONObject season = seasons.optJSONObject(cnt);
                        content.data = season;
                        if (!content.isSeason()) continue;

                        String fullSeasonName = content.getContentName();
                        String excludedName = excludeNameFromSeason(fullSeasonName);
                        // Names are compared on letters and digits only, e.g. "THE SHOW - " and
                        // "THE SHOW " both become "THESHOW".
                        String sname = excludedName.replaceAll("[^A-Za-z0-9]","");
                        String numSs = content.extractSeasonNum(fullSeasonName);
                        numSs = numSs.replace(" ", "");
                        try{
                            int seasonNum = Integer.valueOf(numSs);
                            String numSeason = localize("season_number").replace("$seasonNum", numSs);
                            String fixedTitle = seasonsName.replaceAll("[^A-Za-z0-9]","");

                            // Only seasons whose base name matches this series are kept.
                            if (!numSeason.isEmpty() && fixedTitle.equals(sname)){
                                sortedMap.put(seasonNum, season);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    final JSONArray seasonsArr = new JSONArray();
                    int i = 0;
                    if (sortedMap != null && sortedMap.size() > 0) {
                        for (Integer size : sortedMap.keySet()) {
                            JSONObject seasonObject = sortedMap.get(size);
                            seasonsArr.put(seasonObject);
                            // The index is counted in sorted order. For seasons 1, 3 and 4 with
                            // the current season 3, mCurrentSeasonPosition becomes 1.
                            if(!currentSeasonName.isEmpty() && currentSeasonNumber == size){
                                mCurrentSeasonPosition = i;
                            }
                            i++;
                        }
                    }

                    // The callback runs on the UI thread because it updates views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(seasonsArr);
                            }
                        }
                    });


                }
            });
            return loader;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when parsing failed; the callback gets null right away.
        if (callback != null) {
            callback.onResult(null);
        }
        return null;
    }

    /**
     * Returns the upper-cased name before "SEASON", e.g. "Show Season 2" gives "SHOW ". A name
     * that is exactly "SEASON" splits into an empty array, hence the length check below.
     */
    protected String excludeNameFromSeason(String name) {
        String upperName = name.toUpperCase();
        String words[] = upperName.split("SEASON");
        // Without "SEASON", the first "S" followed by a digit marks the cut, e.g. "Show S01" gives
        // "SHOW ". If "SEASON" is the last word, split drops the trailing empty piece, so this
        // path runs too.
        if (words.length == 1) {
            int len = upperName.length();

            // check for s01
            for (int cnt = 0; cnt < len; cnt++) {
                char letter = upperName.charAt(cnt);
                if (Character.valueOf(letter).equals('S')) {
                    // cnt <= len - 2 keeps charAt(cnt+1) in range.
                    if (cnt <= len - 2 && Character.isDigit(Character.valueOf(upperName.charAt(cnt+1)))) {
                        return upperName.substring(0, cnt);
                    }
                }
            }
        }
        return words.length > 0 ? words[0] : "";
    }

    @Override
    public void addToContent(UIComponent view, int[] coords) {
        // Remove View from parent
        view.removeFromParent();

        // Set Params
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();

        // Places the season picker over the tapped season, shifted up by one 50 dp row per season
        // above it. For example, a y of 600 px, a 50 px status bar, position 2 at 100 px per row
        // and no scroll give a top of 350. The view's layout params must be
        // FrameLayout.LayoutParams for the cast to succeed.
        int offsetY = getStatusBarHeight();
        int currentScrollY = Math.abs(mScrollView.getScrollY());
        int selectedSeasonTop = coords[1] - offsetY;
        int top = selectedSeasonTop - (mCurrentSeasonPosition * dpToPx(50)) + currentScrollY;

        // Size
        int cellSize = dpToPx(50);
        int navBarHeight = dpToPx(D.NAV_BAR_HEIGHT);
        int visibleHeight = (coords[1] - offsetY - navBarHeight) / cellSize;

        // check visible items
        if (mSeasonsList != null && mSeasonsList.length() > 0) {
            int listSize = mSeasonsList.length();
            // The picker is as tall as all seasons (number of seasons × 50 dp); with no season
            // list the existing height is kept.
            params.height = listSize * cellSize;
        }

        // The picker sits 10 dp right of the tapped season's x coordinate.
        params.setMargins(coords[0] + dpToPx(10), top, 0, 0);
        view.setLayoutParams(params);

        // Add to Content Details
        mScrollContentView.addView(view);
    }

    @Override
    public void onEpisodeTap(View view, int position) {
        final REDPlayer player = REDPlayer.getInstance(getContext());
        JSONObject objData = ((UIComponent)view).getData();
        // Taps on items without data are ignored.
        if(objData != null){
            mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            resetScrollPosition();

            ContentModel episodeModel = new ContentModel();
            episodeModel.data = objData;
            player.stop();
            // The tapped episode becomes "currentEpisode" on the season JSON before playEpisode
            // reads it.
            JSONHelper.put(mContentModel.data, "currentEpisode", objData);
            playEpisode();
        }
    }

    @Override
    protected void resetScrollPosition() {
        // The scroll is posted to the view's queue instead of being done inline.
        post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void playEpisode() {
        super.playEpisode();
        mEpisodesList.removeSeasonsList();
        REDPlayer player = REDPlayer.getInstance(getContext());
        // The player is recreated if detached and shown if hidden, so playback works after it was
        // removed or hidden.
        if (player.getParent() == null) {
            createPlayer();
        }
        if (player.isHidden()) {
            player.show();
        }
        player.mContentModel = mContentModel;
        // Clearing the trailer flag makes the player open the episode and not a trailer.
        player.mViewTrailer = false;
        player.open();
        // The episodes stored by the season request become the player's similar-content list.
        player.setSimilarContentDataSource(mContentModel.mEpisodeList);
        mTitles.setData(mContentModel.data);
        mActionButtons.renderActionButtons(mContentModel.data);
        player.updateTopOverlay();
    }

    @Override
    public void onSeasonTap(View view, int position) {
        JSONObject objData = ((UIComponent)view).getData();
        if(objData != null){
            resetScrollPosition();
            ContentModel seasonModel = new ContentModel();
            seasonModel.data = objData;
            if(seasonModel.isSeason()){
                String seasonSNum = seasonModel.extractSeasonNum(seasonModel.getContentName());
                if (seasonSNum != null && !seasonSNum.isEmpty()) {
                    try {
                        int seasonNum = Integer.valueOf(seasonSNum);
                        // Reload only for a season with a different number. Calling
                        // viewWillDisappear then viewWillAppear aborts the pending season search
                        // and refreshes the view around setData.
                        if(seasonNum != mCurrentSeasonNumber){
                            mCurrentSeasonNumber = seasonNum;
                            mRecommendationCell.clearRecyclerFocus();
                            mRecommendationCell.clearFocus();
                            final JSONObject obj = objData;
                            viewWillDisappear(false);
                            setData(obj);
                            viewWillAppear(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
