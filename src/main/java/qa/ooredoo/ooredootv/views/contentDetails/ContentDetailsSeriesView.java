/*
 * Shows details for a series, season or episode, with a date line, a duration line and an
 * all-episodes list cell under the base view's title, buttons and description. fetchData sends
 * content that has media files, or is a season, to playContent and sends the rest to
 * fetchContentDetails. For a season, playContent fetches the episode list by season id and stores
 * it on mContentModel.mEpisodeList. On the UI thread it then opens the player and, if the list is
 * not empty, calls setupService so an AllEpisodesService feeds that stored list to the list cell.
 * viewWillDisappear aborts a pending episode fetch and hides the list.
 */
package qa.ooredoo.ooredootv.views.contentDetails;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.components.contentDetails.InfoTextView;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.player.REDPlayer;

public class ContentDetailsSeriesView extends ContentDetailsBaseView {
    protected InfoTextView mDateOfDiffusion;
    protected InfoTextView mDuration;
    protected AllEpisodesService mService;
    /**
     * Holds the season episode request while it runs and is cleared when it answers, so
     * viewWillDisappear only aborts a live request.
     */
    protected URLLoader mEpisodesFetcher;
    protected URLLoader mSeriesFetcher;


    public ContentDetailsSeriesView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // Both info views are created before super.init, so base setup that reaches
        // addScrollContents or layoutViews finds them non-null.
        mDateOfDiffusion = new InfoTextView(context);
        mDuration = new InfoTextView(context);

        super.init(context);

        mDateOfDiffusion.setText("Serie diffused on Monday 21 August 2017 at 08:50");
        mDuration.setText("Duration : 55mins :");

        // The episode list stays hidden until playContent receives a non-empty episode list.
        mContentDetailsListCell.hide();
    }

    @Override
    protected void setupService() {
        // Without an episode list no service is built, and the list cell keeps whatever model it
        // already had.
        if (mContentModel != null && mContentModel.mEpisodeList != null) {
            mService = new AllEpisodesService();
            Point defaultSize = new Point(dpToPx(120), dpToPx(87));
            UniverseItemModel model = new UniverseItemModel("all_episodes", defaultSize, mService);
            model.mItemClickHandler = mItemClickHandler;
            mContentDetailsListCell.setModel(model, 0);
        }
    }

    @Override
    public void fetchData() {
        if (mIsComingFromBox) {
            this.resetPlayerOverlay(false);
            return;
        }

        if (mContentModel == null || mContentModel.data == null) {
            return;
        }

        // Seasons always go through playContent, because their episodes must be fetched before
        // anything is shown.
        if (mContentModel.hasMediaFiles() || mContentModel.isSeason()) {
            playContent();
        } else {
            fetchContentDetails();
        }
    }

    @Override
    protected void playContent() {
        if (mIsComingFromBox) {
            this.resetPlayerOverlay(false);
            return;
        }

        // Content that is neither an episode nor a season does nothing here.
        if (mContentModel.isEpisode()) {
            super.playContent();
        } else if (mContentModel.isSeason()) {
            mEpisodesFetcher = BackendProxy.getInstance().mSimilarManager.getSeasonListWithVodId(mContentModel.getSeasonId(), new OnArrayResult() {
                @Override
                public void onResult(final JSONArray response) {
                    mEpisodesFetcher = null;
                    // The list is stored before the UI-thread hop so that setupService and
                    // AllEpisodesService.loadContent read the fresh value.
                    mContentModel.mEpisodeList = response;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            REDPlayer.getInstance(getContext()).open();

                            // A null or empty response hides the list, and the player is opened
                            // either way.
                            if (response != null && response.length() > 0) {
                                setupService();
                                mContentDetailsListCell.show();
                            } else {
                                mContentDetailsListCell.hide();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // The $date placeholder takes the producedate field, which is an empty string when missing
        // because optString is used.
        mDateOfDiffusion.setText(localize("series_diffused").replace("$date", mContentModel.data.optString("producedate")));
        mDuration.setText(localize("series_duration").replace("$duration", mContentModel.getDisplayDuration()));
    }

    @Override
    protected void addScrollContents() {
        mScrollContentView.addView(mTitles);
        mScrollContentView.addView(mActionButtons);
        mScrollContentView.addView(mDateOfDiffusion);
        mScrollContentView.addView(mDuration);
        mScrollContentView.addView(mContentDescription);
        mScrollContentView.addView(mContentDetailsListCell);
        mScrollContentView.addView(mScrollPaddingView);
    }

    @Override
    public void layoutViews() {
        super.layoutViews();

        int contentPadding = dpToPx(15);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, contentPadding, contentPadding, 0);
        mDateOfDiffusion.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, contentPadding, 0);
        mDuration.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Negative side margins let the episode list reach 10dp past both edges of the scroll
        // content.
        params.setMargins(-dpToPx(10), contentPadding, -dpToPx(10), 0);
        mContentDetailsListCell.setLayoutParams(params);

    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);

        if (mEpisodesFetcher != null) {
            mEpisodesFetcher.abort();
            mEpisodesFetcher = null;
        }
        mContentDetailsListCell.hide();
    }

    protected URLLoader fetchSeasons() {
        return null;
    }

    /**
     * Does no network work: loadContent hands over the episode list that playContent stored and
     * tells the delegate at once, in the same call.
     */
    private class AllEpisodesService extends AbstractService {
        @Override
        public void loadContent() {
            dataArray = mContentModel.mEpisodeList;

            if (delegate != null) {
                delegate.serviceDidFinishLoading();
            }
        }
    }
}
