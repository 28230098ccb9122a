/*
 * Shows one content item's details screen: a player area on top holding a poster overlay, a small
 * mask image overlapping its bottom edge, and below it a scrolling column of titles, action
 * buttons, description, info, cast list and recommendations. setData fills every subview from a
 * JSON object. It compares the new id with the previous one to set mDidDataChanged and hands this
 * view and its model to the shared REDPlayer. viewWillAppear reads that flag and the overlay state
 * to decide whether to stop, recreate, resume or restore the player, and fetchData,
 * fetchContentDetails and playContent decide whether media can be played. Full-screen entry and
 * exit resize the player container and hide or show the info column, and action taps, rent results
 * and search closing come back through the implemented delegate interfaces.
 */
package qa.ooredoo.ooredootv.views.contentDetails;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnAuthorizationResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.managers.AuthorizationManager;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.LikesManager;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.backend.services.contentDetails.MovieRecommendationService;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsActionButtons;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsInfo;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsTitles;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.player.REDPlayer;
import qa.ooredoo.ooredootv.recommender.Applytics;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.common.PinCodePopup;
import qa.ooredoo.ooredootv.views.contentDetails.components.CastList;
import qa.ooredoo.ooredootv.views.contentDetails.components.ContentImage;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class ContentDetailsView extends UniverseBase
        implements ContentDetailsActionButtons.ActionButtonHandler,
        RentView.RentDelegate,
        Router.OpenSearchDelegate {

    /*
     **********************************************************************************************
     *  VARIABLES
     **********************************************************************************************
     */
    public ContentModel mContentModel;

    /**
     * Subviews are created in init and addContentInfoChildren; the info column is a LinearLayout,
     * so the order they are added there is their vertical order on screen.
     */
    protected ContentDetailsTitles mTitles;
    /**
     * Checked for null before every use, so a subclass overriding addContentInfoChildren may leave
     * it out.
     */
    protected ContentDetailsInfo mContentInfo;
    /**
     * The small image overlapping the bottom of the player; its play button toggles playback on
     * the shared player instead of starting content.
     */
    public ContentImage mPlayerMaskImage;
    /**
     * Full-width poster laid over the player area; whether it is hidden steers the branches in
     * viewWillAppear, fetchContentDetails and playContent.
     */
    public ContentImage mPlayOverlay;
    protected PlayerContainer mPlayerContainer;
    public ContentDetailsActionButtons mActionButtons;
    protected CastList mCastList;
    protected TextView mContentDescription;
    /**
     * Pending content-details and lock-edit requests; both are aborted and nulled before a new
     * request or new data replaces them.
     */
    protected URLLoader mContentDetailsFetcher, mLockTask;
    protected AbstractService mService;
    protected LinearLayout mContentInfoContainer;
    protected NestedScrollView mScrollView;
    protected FrameLayout mScrollContentView;
    protected UniverseListCell mRecommendationCell;
    protected RecyclerItemClickListener.OnItemClickListener mItemClickHandler;
    /**
     * Three pixel values used by layoutSubViews: index 0 is the mask width, index 1 the mask
     * height, and index 2 how far the mask reaches up into the player area.
     */
    protected int mPlayerMaskRect[];
    /**
     * mServiceSettled is set when setupService runs so the next enterFullScreen skips a second
     * setup; mDidDataChanged records whether setData received a different id than before.
     */
    protected boolean mServiceSettled = false, mIsPlayerImageVisible = false,
            mDidDataChanged = false, mIsCastPressed = false;
    public boolean mViewDisappeared = false;

    /*
     **********************************************************************************************
     *  INITIALIZER & LAYOUT
     **********************************************************************************************
     */
    public ContentDetailsView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Captured so the anonymous listeners below can call this view's methods and test its
        // runtime class.
        final ContentDetailsView self = this;

        // Lets this view take focus before its children get a chance.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mContentModel = new ContentModel();

        /* CREATE SCROLL VIEW */
        mScrollView = new NestedScrollView(context);
        addView(mScrollView);

        /* FRAME LAYOUT */
        mScrollContentView = new FrameLayout(context);
        mScrollView.addView(mScrollContentView);

        /* PLAYER CONTAINER */
        mPlayerContainer = new PlayerContainer(context);
        // The player container is the first child of the frame, so the mask image added later is
        // drawn on top of it where the two overlap.
        mScrollContentView.addView(mPlayerContainer);

        /* PLAYER OVERLAY */
        mPlayOverlay = new ContentImage(context);
        // The overlay's play button goes through handlePlay, which plays only subscribed content
        // and otherwise shows a popup.
        mPlayOverlay.mPlayButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                self.handlePlay();
            }
        });
        mPlayerContainer.addView(mPlayOverlay);

        /* PLAYER MASK IMAGE */
        mPlayerMaskImage = new ContentImage(context);
        mScrollContentView.addView(mPlayerMaskImage);
        // The mask image never shows its play button here; setData also hides it when data
        // arrives.
        mPlayerMaskImage.togglePlay(false);
        mPlayerMaskImage.mPlayButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                REDPlayer player = REDPlayer.getInstance(getContext());
                player.togglePlay();
            }
        });

        /* CONTENT INFO CONTAINER */
        mContentInfoContainer = new LinearLayout(context);
        mContentInfoContainer.setOrientation(LinearLayout.VERTICAL);
        mScrollContentView.addView(mContentInfoContainer);

        /* ADD CONTENT INFO CHILDREN */
        this.addContentInfoChildren();

        // Handles taps on recommendation items: the tapped cell's JSON becomes a new model, and
        // this view either hands off to the router or reloads itself in place.
        mItemClickHandler = new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mRecommendationCell.clearRecyclerFocus();
                mRecommendationCell.clearFocus();
                // The current content is stopped and its pending request aborted before any new
                // content is shown.
                self.viewWillDisappear(false);

                UIComponent cast = (UIComponent) view;
                final JSONObject contentData = cast.getData();
                final ContentModel contentModel = new ContentModel();
                contentModel.data = contentData;

                // A new screen is needed only when the tapped item's season status does not match
                // this view's class; for example a season tapped from a plain details view pops
                // this view and opens a fresh one through the router.
                if ((contentModel.isSeason() && !(self instanceof ContentDetailsSeason)) ||
                        (!contentModel.isSeason() && self instanceof ContentDetailsSeason)) {
                    self.popComponent(false);
                    Router.getInstance().openContentDetails(contentData, false);
                } else {
                    // Otherwise this view is reused, but only after the status check answers
                    // AUTHORIZED or IGNORE; any other answer leaves the current content showing.
                    App.sharedInstance.handleContentStatus(contentData, new OnAuthorizationResult() {
                        @Override
                        public void onResult(AuthorizationManager.AuthorizationType response, JSONObject data) {
                            if (response == AuthorizationManager.AuthorizationType.AUTHORIZED ||
                                    response == AuthorizationManager.AuthorizationType.IGNORE) {
                                self.setData(data);
                                self.viewWillAppear(false);
                                self.resetScrollPosition();
                            }
                        }
                    });
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {/* Not Implemented */}
        };
        // Calling setLayoutParams here also runs layoutSubViews through the override below, so
        // every subview must already exist at this point.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the info column from top to bottom: titles, action buttons, description, info, cast
     * list and recommendations.
     */
    protected void addContentInfoChildren() {
        /* TITLES CONTAINER */
        mTitles = new ContentDetailsTitles(getContext());
        mContentInfoContainer.addView(mTitles);

        /* ACTION BUTTONS */
        mActionButtons = new ContentDetailsActionButtons(getContext());
        mContentInfoContainer.addView(mActionButtons);
        // This view receives action button taps through onActionTap.
        mActionButtons.mDelegate = this;

        /* CONTENT DESCRIPTION */
        mContentDescription = new TextView(getContext());
        applyFont(mContentDescription, FontManager.OOREDOO_REGULAR, 12, -1);
        mContentInfoContainer.addView(mContentDescription);

        /* CONTENT INFO */
        mContentInfo = new ContentDetailsInfo(getContext());
        mContentInfoContainer.addView(mContentInfo);

        /* CAST LIST */
        mCastList = new CastList(getContext());
        mContentInfoContainer.addView(mCastList);

        mRecommendationCell = new UniverseListCell(getContext());
        mContentInfoContainer.addView(mRecommendationCell);

        // The recommendation row starts without focus so it does not take focus when the screen
        // opens.
        mRecommendationCell.setFocusable(false);
        mRecommendationCell.clearFocus();
        mRecommendationCell.clearRecyclerFocus();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Every layout-params change recomputes all child sizes from the current screen width and
        // player height.
        this.layoutSubViews();
    }

    /**
     * Sizes and places every subview from the screen width and player height; it runs again on
     * each setLayoutParams call.
     */
    public void layoutSubViews() {
        final int windowWidth = this.getScreenWidth();
        final int playerHeight = this.getPlayerHeight();

        // The mask rectangle is computed once on first layout and reused afterwards.
        if (mPlayerMaskRect == null) {
            int analogHeight = dpToPx(76);
            int analogWidth = dpToPx(105);
            int analogMaskHeight = dpToPx(52);

            mPlayerMaskRect = new int[]{analogHeight, analogWidth, analogMaskHeight};
        }

        final int maskWidth = mPlayerMaskRect[0];
        final int maskHeight = mPlayerMaskRect[1];
        // The mask's top edge sits mPlayerMaskRect[2] above the player's bottom edge, for example
        // 52 dp above it, so the mask straddles the player and the info column.
        final int maskY = playerHeight - mPlayerMaskRect[2];
        final int spacing = dpToPx(15);

        FrameLayout.LayoutParams params;

        /* SCROLL VIEW */
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(params);

        /* PLAYER CONTAINER */
        params = new FrameLayout.LayoutParams(windowWidth, playerHeight);
        mPlayerContainer.setLayoutParams(params);

        /* PLAYER OVERLAY */
        mPlayOverlay.setLayoutParams(params);

        REDPlayer player = REDPlayer.getInstance(getContext());
        // The player's portrait overlay content is shifted right by the mask width plus spacing so
        // it does not sit under the mask image.
        player.layoutPortraitOverlaySubViews(maskWidth + spacing,
                dpToPx(5));

        /* SCROLL CONTENT VIEW */
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mScrollContentView.setLayoutParams(params);

        /* CONTENT INFO CONTAINER */
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The info column starts just below the player, since all three children share the same
        // FrameLayout origin.
        params.setMargins(0, playerHeight, 0, 0);
        mContentInfoContainer.setLayoutParams(params);

        /* PLAYER MASK IMAGE */
        params = new FrameLayout.LayoutParams(maskWidth, maskHeight);
        params.setMargins(spacing, maskY, 0, 0);
        mPlayerMaskImage.setLayoutParams(params);

        LinearLayout.LayoutParams llParams;

        /* TITLES */
        llParams = new LinearLayout.LayoutParams(windowWidth - maskWidth - (2 * spacing),
                maskHeight - mPlayerMaskRect[2]);
        llParams.setMargins(maskWidth + (2 * spacing), 0, 0, 0);
        mTitles.setLayoutParams(llParams);

        /* ACTION BUTTONS */
        int actionsHeight = dpToPx(65);
        // Tablets get a taller action button row, 80 dp instead of 65 dp.
        if (this.isTablet()) {
            actionsHeight = dpToPx(80);
        }
        llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionsHeight);
        llParams.setMargins(spacing, spacing, spacing, 0);
        mActionButtons.setLayoutParams(llParams);

        /* DESCRIPTION */
        llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(spacing, spacing, spacing, 0);
        mContentDescription.setLayoutParams(llParams);

        // This fixed 100 dp height params object is used only by the content info view below.
        llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(100));
        llParams.setMargins(spacing, spacing, spacing, 0);

        /* CONTENT INFO */
        if (mContentInfo != null) {
            mContentInfo.setLayoutParams(llParams);
        }

        /* CAST LIST */
        llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(spacing, spacing, spacing, 0);
        mCastList.setLayoutParams(llParams);

        /* RECOMMENDATION */
        llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The recommendation row starts 8 dp left of the common spacing and has no right margin.
        llParams.setMargins(spacing - dpToPx(8), spacing, 0, 0);
        mRecommendationCell.setLayoutParams(llParams);
    }

    /*
     **********************************************************************************************
     *  OVERRIDES
     **********************************************************************************************
     */
    @Override
    public void viewWillAppear(Boolean isTransition) {
        super.viewWillAppear(isTransition);
        // Cleared here and set in viewWillDisappear, so it tells whether the screen is currently
        // shown.
        mViewDisappeared = false;

        super.requestAutoOrientation();

        this.resetScrollPosition();

        REDPlayer player = REDPlayer.getInstance(getContext());

        // Episodes are held to landscape only, overriding the automatic orientation just
        // requested.
        if (mContentModel != null && mContentModel.isEpisode()) {
            super.requestLandscapeOnly();
        }

        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showSearch();
        mNavigationView.setNavigationBarSkin(D.colors.CONTENT_DETAILS_HEADER);

        this.showPriceLabel();
        // The remote button is hidden when the UPnP manager reports no devices.
        this.toggleRemoteButton(!RemoteUpnPManager.getInstance().hasDevices());

        // A fresh recommendation service is built on every appearance; this also sets
        // mServiceSettled, so the enterFullScreen that may follow does not build another.
        this.setupService();

        // Children of the scroll view cannot take focus.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Only phones in landscape switch to full screen here; tablets always leave it.
        if (this.isLandscape() && !this.isTablet()) {
            this.enterFullScreen();
        } else {
            this.exitFullScreen();
        }

        // When connected to a box, the player logic and the keep-screen-on flag below are skipped.
        if (D.CONNECTED_TO_BOX) {
            return;
        }

        // Reappearing without a transition while the overlay is hidden stops the player and shows
        // its loader, and clears the data-changed flag.
        if (!isTransition && mPlayOverlay.isHidden()) {
            player.stop(true);
            player.showLoader();
            mDidDataChanged = false;
        } else {
            if (!mDidDataChanged) {
                // With unchanged data, the player is rebuilt only when it is attached elsewhere or
                // the poster overlay is showing; otherwise it just resumes where it was.
                if (player.getParent() != mPlayerContainer || !mPlayOverlay.isHidden()) {
                    player.stop();

                    // With automatic play disabled, the player is attached only when the overlay
                    // is already hidden; the details are still fetched either way.
                    if (!D.DISABLE_AUTOMATIC_PLAY || mPlayOverlay.isHidden()) {
                        this.createPlayer();
                    }
                    this.fetchData();
                } else {
                    player.resume();
                }
                player.mContentModel = mContentModel;
                player.mContentDetailsView = this;
            } else {
                // When setData received a new id, setData already set up the player, so only its
                // video view is restored.
                if (player != null) {
                    player.restoreVideoView();
                }
            }
        }

        // The screen is kept on while this view is shown.
        MainActivity mainView = (MainActivity) this.getContext();
        if (mainView != null) {
            mainView.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void viewWillDisappear(Boolean isTransition) {
        super.viewWillDisappear(isTransition);
        mViewDisappeared = true;

        /* Cancel the pending content details request */
        if (mContentDetailsFetcher != null) {
            mContentDetailsFetcher.abort();
            mContentDetailsFetcher = null;
        }

        /* Reset the recommendation service unless transitioning */
        if (mService != null && !isTransition) {
            mService.reset();
        }

        REDPlayer player = REDPlayer.getInstance(getContext());
        // A transition only pauses the shared player; leaving without one stops it.
        if (isTransition) {
            player.pause();
        } else {
            player.stop();
        }
    }

    /*
     **********************************************************************************************
     *  MAIN
     **********************************************************************************************
     */
    @Override
    public void toggleRemoteButton(boolean hide) {
        if (mNavigationView != null) {
            if (hide) {
                mNavigationView.hideRemoteButton();
            } else {
                // The remote button sits left of the price label, offset by the label's width plus
                // 40 dp.
                int priceLabelWidth = mNavigationView.getPriceLabelWidth();

                mNavigationView.showRemoteButton(priceLabelWidth + dpToPx(40));
            }
        }

        // The cast button's state is refreshed whether the remote button was shown or hidden.
        mActionButtons.toggleCastButton();
    }

    @Override
    public void setData(JSONObject data) {
        // Any pending details or lock request belongs to the old content and is cancelled first.
        if (mContentDetailsFetcher != null) {
            mContentDetailsFetcher.abort();
            mContentDetailsFetcher = null;
        }

        if (mLockTask != null) {
            mLockTask.abort();
            mLockTask = null;
        }

        // The flag is false only when old and new data carry the same id; for example id 42
        // followed by 42 gives false, 42 followed by 43 gives true, and the first call, with no
        // previous data, gives true.
        if (mData != null && mData.has("id") && data != null && mData.optString("id").equals(data.optString("id"))) {
            mDidDataChanged = false;
        } else {
            mDidDataChanged = true;
        }

        super.setData(data);

        REDPlayer player = REDPlayer.getInstance(getContext());

        mContentModel.data = data;
        // The episode list belongs to the previous content and is cleared.
        mContentModel.mEpisodeList = null;
        mContentModel.initImages();

        mTitles.setData(data);

        mPlayerMaskImage.mPlayButton.hide();

        mContentDescription.setText(mContentModel.getIntroText());

        if (mContentInfo != null) {
            mContentInfo.setData(data);
        }

        String actors = mContentModel.getActorsList();

        // The cast list is hidden when the actors text is null, empty or "N/A".
        if (actors == null || actors.length() == 0 || actors.equals("N/A")) {
            mCastList.hide();
        } else {
            mCastList.show();
        }

        mCastList.setData(data);

        // The poster is set to the medium icon at full player size even though the overlay is
        // hidden below; the small icon goes to the mask image.
        mPlayOverlay.setImage(mContentModel.iconMedium, this.getScreenWidth(), this.getPlayerHeight());
        mPlayerMaskImage.setPlayerImage(mContentModel.iconSmall);

        player.mContentModel = mContentModel;
        player.mContentDetailsView = this;
        // The previous content's similar items are cleared from the player until setupService
        // loads new ones.
        player.hideSimilarContent();

        mPlayOverlay.hide();

        this.trackDescription();

        // With automatic play the player is attached at once; otherwise the poster overlay is
        // drawn, animated only when the content is subscribed.
        if (!D.DISABLE_AUTOMATIC_PLAY) {
            this.createPlayer();
        } else {
            this.drawPlayerOverlay(mContentModel.isSubscribed());
        }

        this.fetchData();

        mActionButtons.renderActionButtons(data);
        // The actions and the overlay's play button are updated last, after the model holds the
        // new data.
        this.showPlayOnPlayOverlay();
    }

    /**
     * Sends an analytics event when a description is opened, using a separate event name for kid
     * profiles.
     */
    protected void trackDescription() {
        ProfileModel profile = BackendProxy.getInstance().currentProfile;

        // Nothing is tracked without a model, its data, or a current profile.
        if (mContentModel == null || mContentModel.data == null || profile == null) {
            return;
        }

        JSONObject eventData = new JSONObject();
        JSONHelper.put(eventData, "name", profile.isKidProfile() ? "KIDS_DESCRIPTION_ENTER" : "DESCRIPTION_ENTER");
        JSONHelper.put(eventData, "contentId", mContentModel.getContentId());
        JSONHelper.put(eventData, "contentType", mContentModel.getTrueType());

        Applytics.getInstance().track(eventData);
    }

    /**
     * Rebuilds the recommendation service for the current content and connects it to the
     * recommendation row and to the player's similar-content list.
     */
    protected void setupService() {
        mServiceSettled = true;
        REDPlayer player = REDPlayer.getInstance(getContext());

        // Aborts the previous service so its callbacks cannot overwrite the new results.
        if (mService != null) {
            mService.abort();
            mService = null;
        }

        mService = new MovieRecommendationService();
        mService.mContentId = mContentModel.getId();
        mService.mIsSVOD = mContentModel.isSVOD();

        // Each recommendation item measures 125 dp by 185 dp plus D.OVERLAY_HEIGHT dp.
        Point size = new Point(dpToPx(125), dpToPx(185 + D.OVERLAY_HEIGHT));

        UniverseItemModel model = new UniverseItemModel("recommendation", size, mService);
        model.mItemClickHandler = mItemClickHandler;

        mRecommendationCell.setModel(model, 0);
        player.hideSimilarContent();

        mService.delegate = new ServiceDelegate() {
            @Override
            public void serviceWillStartLoading() {
                mRecommendationCell.serviceWillStartLoading();
            }

            @Override
            public void serviceDidFinishLoading() {
                mRecommendationCell.serviceDidFinishLoading();
                // When loading finishes, the loaded items also become the player's similar-content
                // list.
                player.setSimilarContentDataSource(mService.dataArray);
            }

            @Override
            public void serviceDataUpdate() {/* NOT USED */}
        };
    }

    /*
     **********************************************************************************************
     *  PLAYER LOGIC
     **********************************************************************************************
     */
    public void resetPlayerOverlay(final boolean animated) {
        // Does nothing until the model holds data, since the overlay image comes from that data.
        if (mContentModel == null || mContentModel.data == null) {
            return;
        }

        // The drawing is moved onto the UI thread, so this method can be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawPlayerOverlay(animated);
            }
        });
    }

    /**
     * Replaces the player with the poster overlay; it sets mIsPlayerImageVisible, which
     * onConfigurationChanged reads.
     */
    private void drawPlayerOverlay(final boolean animated) {
        String imgUrl;
        mIsPlayerImageVisible = true;
        mContentModel.initImages();

        imgUrl = mContentModel.iconMedium;

        // A program without a medium icon falls back to its channel logo.
        if (mContentModel.isProgram() && imgUrl == null) {
            imgUrl = mContentModel.getChannelLogo();
        }

        REDPlayer player = REDPlayer.getInstance(getContext());
        player.hideLoader();
        player.hide();

        mPlayOverlay.setImage(imgUrl, this.getScreenWidth(), this.getPlayerHeight());

        // Animated mode runs the overlay's reset rendering; otherwise only the image is shown.
        if (animated) {
            mPlayOverlay.renderPlayerReset();
        } else {
            mPlayOverlay.renderImageOnly();
        }
    }

    /**
     * Shows a one-button popup with the given text; it runs on the UI thread so callbacks from
     * requests can use it.
     */
    public void openPopupMessage(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupContainer.getInstance()
                        .addPopup(PopupFactory.newPopupView(getContext())
                                .setContentText(message, localize("ok")).animateIn());
            }
        });
    }

    public void showPlayOnPlayOverlay() {
        if (mContentModel == null) {
            return;
        }

        boolean isSubscribed = mContentModel.isSubscribed();
        boolean hasMedia = mContentModel.hasMediaFiles();
        mContentModel.hasClipFiles();
        int visibility = View.GONE;

        // The overlay play button shows only when the content is both subscribed and has media
        // files; otherwise it is GONE.
        if (isSubscribed && hasMedia) {
            visibility = View.VISIBLE;
        }

        mPlayOverlay.mPlayButton.setVisibility(visibility);
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // The play button's visibility is refreshed only while the poster overlay is in use.
        if (mIsPlayerImageVisible) {
            this.showPlayOnPlayOverlay();
        }

        // Unlike viewWillAppear, a rotation enters full screen on tablets too.
        if (this.isLandscape()) {
            this.enterFullScreen();
        } else {
            this.exitFullScreen();
        }
    }

    public void enterFullScreen() {
        this.enterFullScreen(false);
    }

    /**
     * Expands the player to full screen height and hides the navigation bar, info column and mask;
     * when physically is true it also requests landscape.
     */
    public void enterFullScreen(boolean physically) {
        if (physically) {
            super.requestLandscape();
        }

        // The first call after setupService only consumes the flag; later calls rebuild the
        // recommendation service.
        if (mServiceSettled) {
            mServiceSettled = false;
        } else {
            this.setupService();
        }

        if (mNavigationView != null) {
            mNavigationView.mNavigationBar.hide();
        }

        mContentInfoContainer.setVisibility(View.GONE);
        mPlayerMaskImage.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.getScreenHeight(false));
        mPlayerContainer.setLayoutParams(params);

        // The overlay play button is hidden once casting was chosen or when connected to a box.
        if (mIsCastPressed || D.CONNECTED_TO_BOX) {
            mPlayOverlay.mPlayButton.hide();
        }
        mPlayOverlay.layoutViews();

        REDPlayer player = REDPlayer.getInstance(getContext());
        player.enterFullScreen();
        // Other parts of the app learn about the switch through this notification.
        NotificationCenter.postNotification("ENTER_FULLSCREEN");
    }

    public void exitFullScreen() {
        // Phones are forced back to portrait; tablets keep their orientation.
        this.exitFullScreen(!this.isTablet());
    }

    /**
     * Leaves full screen before popping to the root view, so the navigation bar and orientation
     * are restored first.
     */
    public void close() {
        this.exitFullScreen();

        if (mNavigationView != null) {
            this.mNavigationView.popToRootView();
        }
    }

    /**
     * Undoes enterFullScreen: restores the bar, info column, mask and player height, then scrolls
     * to the top; clearing mServiceSettled makes the next enterFullScreen rebuild the service.
     */
    public void exitFullScreen(boolean physically) {
        mServiceSettled = false;

        if (mNavigationView != null) {
            mNavigationView.mNavigationBar.show();
        }

        mContentInfoContainer.setVisibility(View.VISIBLE);
        mPlayerMaskImage.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.getPlayerHeight());
        mPlayerContainer.setLayoutParams(params);
        mPlayOverlay.layoutViews();

        REDPlayer player = REDPlayer.getInstance(getContext());
        player.exitFullScreen();

        if (physically) {
            super.requestPortrait();
        }

        NotificationCenter.postNotification("EXIT_FULLSCREEN");
        this.resetScrollPosition();
    }

    protected void resetScrollPosition() {
        // Posted so the scroll runs after the pending layout pass; it returns the scroll view to
        // the top.
        this.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    protected void showPriceLabel() {
        // The price label is shown only for unsubscribed content.
        if (mContentModel == null || mContentModel.isSubscribed() || mNavigationView == null) {
            return;
        }
        mNavigationView.showPriceLabel(mContentModel.getPriceText());
    }

    public void playEpisode() {

    }

    /**
     * Moves the shared player into this view's container and hides the poster overlay.
     */
    public void createPlayer() {
        REDPlayer player = REDPlayer.getInstance(getContext());

        // When connected to a box, and playing there is not allowed, the poster overlay is shown
        // instead and nothing is attached.
        if (D.CONNECTED_TO_BOX && !D.PLAY_EVEN_IF_CONNECTED_TO_BOX) {
            mPlayOverlay.show();
            player.hide();

            return;
        }

        // Detached first because the player is a single shared view that another screen may still
        // hold.
        player.removeFromParent();
        player.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.show();

        mPlayOverlay.hide();
        mPlayerContainer.addView(player);
    }

    /**
     * Decides between playing now and loading the full details first; when connected to a box it
     * only draws the overlay.
     */
    public void fetchData() {
        if (D.CONNECTED_TO_BOX) {
            this.resetPlayerOverlay(false);
            return;
        }

        // With automatic play off, the poster is drawn first, animated for subscribed content, and
        // play waits for a tap.
        if (D.DISABLE_AUTOMATIC_PLAY) {
            this.resetPlayerOverlay(mContentModel != null && mContentModel.isSubscribed());
        }

        // Content that already has both media and clip files plays at once, as does all content
        // when D.DISABLE_TRAILER_BUTTON_NO_CLIP_FILES is set; anything else is fetched first.
        if ((mContentModel.hasMediaFiles() && mContentModel.hasClipFiles()) || D.DISABLE_TRAILER_BUTTON_NO_CLIP_FILES) {
            this.playContent();
        } else {
            this.fetchContentDetails();
        }
    }

    /**
     * Requests the details for this one content item, sent as a one-element array of {type, id},
     * and replaces the model's data with the first result.
     */
    public void fetchContentDetails() {
        if (mContentModel == null) {
            return;
        }

        JSONArray contentIds = new JSONArray();
        JSONObject contentId = new JSONObject();

        JSONHelper.put(contentId, "type", mContentModel.getTrueType());
        JSONHelper.put(contentId, "id", mContentModel.getContentId());
        JSONHelper.put(contentIds, contentId);

        // Only one details request is kept; a newer call cancels the older one.
        if (mContentDetailsFetcher != null) {
            mContentDetailsFetcher.abort();
            mContentDetailsFetcher = null;
        }

        mContentDetailsFetcher = BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(contentIds, new OnArrayResult() {
            @Override
            public void onResult(JSONArray data) {
                // Cleared first so later calls do not try to abort a finished request.
                mContentDetailsFetcher = null;
                if (data != null && data.length() > 0) {
                    mContentModel.data = data.optJSONObject(0);

                    /* CONTENT HAS MEDIA FILES */
                    if (mContentModel.hasMediaFiles()) {

                        // With automatic play off, the player is opened only if the user already
                        // dismissed the overlay.
                        if (!D.DISABLE_AUTOMATIC_PLAY || mPlayOverlay.isHidden()) {
                            playContent();
                        }

                    } else {
                        /* CONTENT DOES NOT HAVE MEDIA FILES */
                        if (!REDPlayer.getInstance(getContext()).isHidden()) {
                            resetPlayerOverlay(false);
                        }

                        if (!D.DISABLE_AUTOMATIC_PLAY) {
                            openPopupMessage(localize("no_media_files"));
                        }

                    }
                } else {
                    /* COULD NOT DOWNLOAD CONTENT DETAILS */

                    if (!REDPlayer.getInstance(getContext()).isHidden()) {
                        resetPlayerOverlay(false);
                    }

                    if (!D.DISABLE_AUTOMATIC_PLAY) {
                        openPopupMessage(localize("no_media_files"));
                    }
                }
            }
        });
    }

    /**
     * Opens the shared player for the current model on the UI thread, or shows a message when
     * subscribed content has no media.
     */
    protected void playContent() {
        // Nothing plays on this device while connected to a box unless
        // D.PLAY_EVEN_IF_CONNECTED_TO_BOX is set.
        if (!D.PLAY_EVEN_IF_CONNECTED_TO_BOX && D.CONNECTED_TO_BOX) {
            return;
        }

        final REDPlayer player = REDPlayer.getInstance(getContext());
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* CONTENT IS SUBSCRIBED, BUT HAS NO MEDIA FILES */
                if (mContentModel.isSubscribed() && !mContentModel.hasMediaFiles()) {
                    if (!REDPlayer.getInstance(getContext()).isHidden()) {
                        resetPlayerOverlay(false);
                    }

                    openPopupMessage(localize("no_media_files"));
                } else {
                    /* CONTENT IS NOT SUBSCRIBED, OR IT HAS MEDIA FILES */

                    if (!D.DISABLE_AUTOMATIC_PLAY || mPlayOverlay.isHidden()) {
                        // Unsubscribed content still reaches player.open; handlePlay sets
                        // mViewTrailer beforehand for that case.
                        player.open();
                    }
                }

                // The info view is refreshed because fetchContentDetails may have replaced the
                // model's data.
                if (mContentInfo != null) {
                    mContentInfo.setData(mContentModel.data);
                }
            }
        });
    }

    /*
     **********************************************************************************************
     *  HANDLERS
     **********************************************************************************************
     */
    @Override
    public void onNavBarClick(int tag, JSONObject data) {
        super.onNavBarClick(tag, data);

        // Tag 6 clears the title and shows the price label again; tag 4 pauses playback and opens
        // search with this view as its delegate.
        if (tag == 6 && mNavigationView != null) {
            this.mNavigationView.showTitle("");
            this.showPriceLabel();
        } else if (tag == 4) {
            REDPlayer.getInstance(getContext()).pause();
            Router.getInstance().openSearchView(null, this);
        }
    }

    /**
     * Opens the rent popup for unsubscribed content; its result comes back through onRentSuccess
     * and onRentFailure.
     */
    protected void rentHandler() {
        if (mContentModel.isSubscribed()) {
            return;
        }

        RentView rentView = new RentView(this.getContext());
        rentView.setData(mContentModel.data);
        rentView.mDelegate = this;

        PopupContainer.getInstance().addPopup(rentView);
    }

    /**
     * Routes action button taps by code: 0 play trailer, 1 lock or unlock behind a PIN, 2 rent, 3
     * like, 4 dislike, 5 send to a nearby box.
     */
    @Override
    public void onActionTap(REDImageButton button, int action) {
        REDPlayer player = REDPlayer.getInstance(getContext());

        switch (action) {
            case 0:
                mIsCastPressed = false;
                mPlayOverlay.hide();
                this.handlePlay(true);
                break;
            case 1: {
                // The lock state is read before the PIN prompt, and both the popup header and the
                // success message are chosen from it.
                final boolean isLocked = BackendProxy.getInstance().mLockManager.isContentLocked(mContentModel.data);
                final String localizedHeader = (isLocked) ? this.localize("unlock_vod") : this.localize("lock_vod");

                App.sharedInstance.displayPin(mContentModel.data, localizedHeader, new PinCodePopup.PinCodeDelegate() {
                    @Override
                    public void isCorrect(boolean isCorrect, boolean isSessionOnly) {
                        if (!isCorrect) {
                            return;
                        }

                        // The native loader stays up until the lock edit answers.
                        NotificationCenter.postNotification("SHOW_NATIVE_LOADER");

                        mLockTask = BackendProxy.getInstance().mLockManager.editLock(mContentModel.data, new OnJsonResult() {
                            @Override
                            public void onResult(final JSONObject data) {
                                mLockTask = null;
                                NotificationCenter.postNotification("HIDE_NATIVE_LOADER");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message;
                                        if (isLocked) {
                                            message = localize("unlock_success");
                                        } else {
                                            message = localize("lock_success");
                                        }

                                        // After a successful edit, the lock button shows the
                                        // opposite of the state read before the PIN prompt.
                                        if (data != null && data.has("retcode") && data.optInt("retcode") == 0) {
                                            mNavigationView.showNotification(message);
                                            mNavigationView.showLockButton(!isLocked);
                                        } else {
                                            mNavigationView.showLockButton(isLocked);
                                        }
                                        mActionButtons.renderActionButtons(mContentModel.data);
                                    }
                                });
                            }
                        });
                    }
                });

                break;
            }
            case 2:
                this.rentHandler();
                break;
            case 3: {
                // For a season with a current episode, the like is recorded on that episode rather
                // than on the season.
                JSONObject object = mContentModel.data;

                if (mContentModel.isSeason() && mContentModel.getCurrentEpisode() != null) {
                    object = mContentModel.getCurrentEpisode();
                }

                BackendProxy.getInstance().mLikesManager.manageLike(object, LikesManager.LikeState.LIKE);
                player.updateTopOverlay();
                break;
            }
            case 4: {
                JSONObject object = mContentModel.data;

                if (mContentModel.isSeason() && mContentModel.getCurrentEpisode() != null) {
                    object = mContentModel.getCurrentEpisode();
                }

                BackendProxy.getInstance().mLikesManager.manageLike(object, LikesManager.LikeState.DISLIKE);
                player.updateTopOverlay();
                break;
            }
            case 5: {
                // Casting stops local playback, and the flag set here also hides the overlay play
                // button in full screen.
                mIsCastPressed = true;
                mPlayerMaskImage.mPlayButton.hide();

                REDPlayer.getInstance(getContext()).stop();

                if (!player.isHidden()) {
                    this.drawPlayerOverlay(false);
                }

                JSONArray devices = RemoteUpnPManager.getInstance().getDevicesList();
                // The content is sent only when at least one UPnP device is listed; otherwise a
                // "no near boxes" popup is shown.
                if (devices != null && devices.length() > 0) {
                    RemoteUpnPManager.getInstance().openVOD(mContentModel);
                } else {
                    openPopupMessage(localize("no_near_boxes"));
                }

                break;
            }
            default:
                break;
        }
    }

    public void handlePlay() {
        this.handlePlay(false);
    }

    /**
     * Plays subscribed content, or any content as a trailer; unsubscribed content without the
     * trailer flag gets a "not subscribed" popup.
     */
    public void handlePlay(boolean isTrailer) {
        if (mContentModel == null || mContentModel.isSubscribed() || isTrailer) {
            REDPlayer player = REDPlayer.getInstance(getContext());

            // The player is told to show the trailer exactly when the content is not subscribed.
            if (mContentModel.isSubscribed()) {
                player.mViewTrailer = false;
            } else {
                player.mViewTrailer = true;
            }

            // The old playback is stopped before the player is re-attached and the loader shown.
            player.stop();

            this.createPlayer();
            player.showLoader();

            this.playContent();
        } else {
            openPopupMessage(localize("not_subscribed"));
        }
    }

    /*
     **********************************************************************************************
     *  RENT DELEGATE
     **********************************************************************************************
     */
    @Override
    public void onRentSuccess() {
        // After renting, the model is marked subscribed, the actions are redrawn without rent, the
        // price label is emptied, and playback starts.
        mContentModel.setSubscribed(1);
        REDPlayer player = REDPlayer.getInstance(getContext());
        player.mContentModel = mContentModel;
        mActionButtons.renderActionButtons(mContentModel.data);

        if (mNavigationView != null) {
            this.mNavigationView.showPriceLabel("");
        }

        player.open();
    }

    @Override
    public void onRentFailure() {

    }

    @Override
    public void closeWithData(JSONObject data) {
        // A close without data keeps the current content as unchanged, so the next viewWillAppear
        // does not treat it as new.
        if (data == null) {
            mDidDataChanged = false;
        }
    }
}
