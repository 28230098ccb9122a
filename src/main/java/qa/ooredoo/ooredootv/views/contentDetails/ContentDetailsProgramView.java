/*
 * Shows the details of a single TV program. setData fills the titles, action buttons, description,
 * info and preview image from the program JSON, and hands the model and this view to the shared
 * REDPlayer. It then creates the player and calls fetchData, which resets the overlay for a future
 * program or starts playback for a catch-up program. setupService builds a catch-up recommendation
 * service for the program's channel covering the two days up to now. Its delegate pushes the
 * loaded results into the player's similar-content list. Tapping a recommendation posts the item's
 * JSON as a notification, with a different name when connected to a box.
 */
package qa.ooredoo.ooredootv.views.contentDetails;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.Date;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.services.catchup.CatchupRecommendationService;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.player.REDPlayer;

public class ContentDetailsProgramView extends ContentDetailsView {
    private CatchupRecommendationService mService;

    public ContentDetailsProgramView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // Three dp sizes are converted to pixels and assigned before super.init(context) runs, so
        // they are already set during base initialisation.
        mPlayerMaskRect = new int[] {dpToPx(120), dpToPx(70), dpToPx(20)};
        super.init(context);

        // Recommendation taps only forward the cell's JSON through NotificationCenter; long clicks
        // are ignored.
        mItemClickHandler = new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                REDContentViewCell cell = (REDContentViewCell)view;
                JSONObject data = cell.getData();
                if (D.CONNECTED_TO_BOX) {
                    NotificationCenter.postNotification("OPEN_CONTENT_DETAILS_FROM_BOX", data);
                } else {
                    NotificationCenter.postNotification("CONTENT_DETAILS", data);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };
    }

    @Override
    protected void setupService() {
        Date now = new Date();
        // The window ends now and starts two days earlier, e.g. a call at Wednesday 10:00 asks for
        // programs from Monday 10:00 onward.
        mService = new CatchupRecommendationService(DateHelper.addDateDays(now, -2), now);
        mService.setChannelId(mContentModel.getChannelId());
        Point rmd = D.LANDSCAPE_PLAYER_RMD;
        // The overlay height is added to the dp height before conversion, so the cell frame is in
        // pixels and includes room for the overlay.
        rmd = new Point(dpToPx(rmd.x), dpToPx(rmd.y + D.OVERLAY_HEIGHT));
        UniverseItemModel model = new UniverseItemModel("recommendation", rmd, mService);
        mRecommendationCell.setModel(model, 0);
        // The service gets the program JSON currently held by the model; setData later replaces
        // mContentModel.data, not this reference.
        mService.mCurrentProgram = mContentModel.data;

        final REDPlayer player = REDPlayer.getInstance(getContext());
        // Similar content stays hidden until the delegate below supplies fresh data.
        player.hideSimilarContent();
        mService.delegate = new ServiceDelegate() {
            @Override
            public void serviceWillStartLoading() {
                mRecommendationCell.serviceWillStartLoading();
            }

            @Override
            public void serviceDidFinishLoading() {
                mRecommendationCell.serviceDidFinishLoading();
                // The player's similar-content list is filled only after loading finishes, from
                // the service's dataArray.
                player.setSimilarContentDataSource(mService.dataArray);
            }

            @Override
            public void serviceDataUpdate() {

            }
        };
    }

    @Override
    public void fetchData() {
        if (mContentModel == null) return;

        if (mContentModel.isFutureProgram()) {
            // A program that has not aired yet has nothing to play, so only the overlay is reset.
            resetPlayerOverlay(false);
        } else if (mContentModel.isCatchupProgram()) {
            playContent();
        }
    }

    @Override
    public void setData(JSONObject data) {
        // save data
        mContentModel.data = data;
        mContentModel.initImages();

        mTitles.setData(data);
        mActionButtons.renderActionButtons(data);
        mContentDescription.setText(mContentModel.getIntroText());
        mContentInfo.setData(data);
        // without a small icon, fall back to the channel logo
        String previewUrl = mContentModel.iconSmall;
        if(previewUrl == null)
            previewUrl = mContentModel.getChannelLogo();
        mPlayerMaskImage.setPlayerImage(previewUrl);
        mPlayerMaskImage.renderImageOnly();

        REDPlayer player = REDPlayer.getInstance(getContext());
        // The shared player keeps both the model and this view, so later player actions refer to
        // this program.
        player.mContentModel = mContentModel;
        player.mContentDetailsView = this;
        player.hideSimilarContent();

        mPlayOverlay.hide();
        mCastList.hide();
        // The player is created before fetchData, so any playback fetchData starts happens after
        // createPlayer.
        createPlayer();
        fetchData();
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        // Landscape is forced only for catch-up programs, which are the ones fetchData plays.
        if (mContentModel != null && mContentModel.isCatchupProgram()) {
            requestLandscapeOnly();
        }
    }
}
