/*
 * Builds a content details screen with a player area at the top, a small content icon that
 * overlaps the player's lower edge, a header, and a scrolling column of titles, action buttons,
 * description, info and a recommendation list. setData fills every part, attaches the app-wide
 * REDPlayer instance and then either plays at once or first loads full details from the backend
 * when the model has no media files; when that yields nothing it shows the content image and a
 * popup instead. viewWillAppear and viewWillDisappear bracket each showing: they show a loader or
 * resume, abort pending loaders, and pause or stop the player. When mIsComingFromBox is true, the
 * player is left alone and only the image overlay is drawn. Landscape switches to a full-screen
 * player, and portrait restores the stacked layout.
 */
package qa.ooredoo.ooredootv.views.contentDetails;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.home.HomeOnDemandService;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsActionButtons;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsHeader;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsInfo;
import qa.ooredoo.ooredootv.components.contentDetails.ContentDetailsTitles;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.player.REDPlayer;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.common.RentView;

/**
 * A base view for content details
 */
public class ContentDetailsBaseView extends UIComponent implements ContentDetailsActionButtons.ActionButtonHandler,
        ContentDetailsHeader.HeaderTapHandler, RentView.RentDelegate, NotificationCenter.NotificationListener {

    /**
     * Description text that setupSkin puts in mContentDescription until setData replaces it with
     * the model's intro text.
     */
    private final String mTestText = "Beauty and the Beast is the fantastic journey of Belle, a bright, beautiful and independent young woman who is taken prisoner by a beast in his castle. Despite her fears, she befriends the castle's enchanted staff and learns to look beyond the Beast's hideous exterior and realize the kind heart and soul of the true Prince within.";
    // components
    protected ContentDetailsHeader mHeader;
    protected PlayerContainer mPlayerContainer;
    protected NestedScrollView mScrollView;
    protected LinearLayout mScrollContentView;
    protected View mScrollPaddingView;
    protected ContentDetailsTitles mTitles;
    protected ContentDetailsActionButtons mActionButtons;
    protected TextView mContentDescription;
    protected ContentDetailsInfo mContentInfo;
    protected UniverseListCell mContentDetailsListCell;
    /**
     * Model for the item on screen, created once in init; setData swaps its data, and
     * fetchContentDetails can replace that data again with the backend's fuller record.
     */
    protected ContentModel mContentModel;
    // assets
    public ContentImage mPlayOverlay; // holds the content image && play button
    protected ImageView mPlayerMaskImage; // the small content icon overlapping the player
    /**
     * Three pixel values: icon width, icon height, and how far the icon reaches up into the
     * player. layoutViews and the scroll listener read them by index, so the order matters.
     */
    protected int[] mPlayerMaskRect;
    /**
     * When true, viewWillAppear, viewWillDisappear, fetchData, playContent and createPlayer leave
     * the shared player untouched, and only the image overlay is shown.
     */
    public boolean mIsComingFromBox = false;
    protected REDPlayer mPlayer;
    /**
     * Rebuilt on every viewWillAppear by setupService. It is reset only on a non-animated
     * disappear.
     */
    private RecommendedService mService;
    /**
     * Pending content details request. It is cleared when its result arrives or when
     * viewWillDisappear aborts it.
     */
    protected URLLoader mContentDetailsFetcher;
    protected RecyclerItemClickListener.OnItemClickListener mItemClickHandler;
    /**
     * Pending add or remove favorite request, aborted in viewWillDisappear if it is still set.
     */
    protected URLLoader mFavoriteTask;

    /**
     * Class constructor
     *
     * @param context Context
     */
    public ContentDetailsBaseView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // The parent init runs first, so anything it sets up exists before the child views are
        // created and added.
        super.init(context);
        // create components
        mHeader = new ContentDetailsHeader(context);
        mPlayerContainer = new PlayerContainer(context);
        mPlayOverlay = new ContentImage(context);
        mPlayerMaskImage = new ImageView(context);
        mScrollContentView = new LinearLayout(context);
        mScrollView = new NestedScrollView(context);
        mTitles = new ContentDetailsTitles(context);
        mActionButtons = new ContentDetailsActionButtons(context);
        mContentDescription = new TextView(context);
        mContentInfo = new ContentDetailsInfo(context);
        mContentDetailsListCell = new UniverseListCell(getContext());
        mScrollPaddingView = new View(context);

        // The header and the action buttons report taps back through onHeaderTap and onActionTap.
        mHeader.mDelegate = this;
        mActionButtons.mDelegate = this;

        // populate view
        mScrollContentView.setOrientation(LinearLayout.VERTICAL);
        mPlayerContainer.addView(mPlayOverlay);
        addView(mPlayerContainer);
        addView(mHeader);
        addView(mScrollView);
        // The icon is added after the scroll view, so the frame draws it on top of both the player
        // and the scrolling content.
        addView(mPlayerMaskImage);
        mScrollView.addView(mScrollContentView);
        addScrollContents();
        layoutViews();
        setupSkin();


        // Fades the overlapping icon as the content scrolls. Opacity is 1 minus scrollY divided by
        // the icon's height below the player. With the default 105dp height and 52dp overlap, that
        // span is 53dp: a scroll of 26.5dp gives 0.5, and 53dp or more gives 0.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                float currentValue = mScrollView.getScrollY();
                // Skips the fade until the rect holds three values with a positive overlap.
                if (mPlayerMaskRect == null || mPlayerMaskRect.length != 3 || mPlayerMaskRect[2] <= 0) return;
                float percent = 1 - (currentValue / (float) (mPlayerMaskRect[1] - mPlayerMaskRect[2]));
                if (percent <= 0) percent = 0;
                mPlayerMaskImage.setAlpha(percent);
            }
        });

        mContentModel = new ContentModel();
        // Keeps the recommendation list from taking focus when the screen opens.
        mContentDetailsListCell.setFocusable(false);
        mContentDetailsListCell.clearFocus();
        mContentDetailsListCell.clearRecyclerFocus();

        mPlayOverlay.mPlayButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                handlePlay();
            }
        });
        // Opening a recommended item reuses this same view: the disappear step aborts requests,
        // resets the service and stops the player; setData then loads the tapped item's JSON, and
        // the appear step sets up a fresh service and shows the loader.
        mItemClickHandler = new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mContentDetailsListCell.clearRecyclerFocus();
                mContentDetailsListCell.clearFocus();
                viewWillDisappear(false);
                JSONObject videoNode = ((UIComponent) view).getData();
                ContentModel item = new ContentModel();
                item.data = videoNode;
                setData(item.data);
                viewWillAppear(false);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        };

        // Lets onNotification update the cast button when the box connection drops.
        NotificationCenter.addObserver("BOX_CONNECTION_LOST", this);
    }

    /**
     * Sets up the service for the recommendation list
     */
    protected void setupService() {
        mService = new RecommendedService();
        // Each recommendation cell is 87dp wide and 120dp tall, converted to pixels.
        Point size = new Point(dpToPx(87), dpToPx(120));
        UniverseItemModel itemModel = new UniverseItemModel("recommendation", size, mService);
        itemModel.mItemClickHandler = mItemClickHandler;
        mContentDetailsListCell.setModel(itemModel, 0);
    }

    /**
     * Adds the children views to the scrollView
     */
    protected void addScrollContents() {
        mScrollContentView.addView(mTitles);
        mScrollContentView.addView(mActionButtons);
        mScrollContentView.addView(mContentDescription);
        mScrollContentView.addView(mContentInfo);
        mScrollContentView.addView(mContentDetailsListCell);
        mScrollContentView.addView(mScrollPaddingView);
    }

    /**
     * Places the shared player inside the player container
     */
    public void createPlayer() {
        // The player is one shared instance. Outside box mode it is detached from any current
        // parent before it is added here, because an Android view can have only one parent at a
        // time.
        REDPlayer itemPlayer = REDPlayer.getInstance(getContext());

        // In box mode, the still image and play button stay visible and the local player is
        // hidden.
        if (mIsComingFromBox) {
            mPlayOverlay.show();
            itemPlayer.hide();
        } else {
            itemPlayer.removeFromParent();
            itemPlayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            itemPlayer.show();
            mPlayOverlay.hide();
            mPlayerContainer.addView(itemPlayer);
        }
    }

    /**
     * Sets up the UI skin of the view
     */
    public void setupSkin() {
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        mPlayerMaskImage.setBackgroundColor(DOld.colors.APP_DARK_BG);
        applyFont(mContentDescription, FontManager.OOREDOO_REGULAR, 12, Color.WHITE);
        mContentDescription.setText(mTestText);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        // The screen may rotate here, and the next lines pick full-screen or stacked layout for
        // the current orientation.
        requestAutoOrientation();
        mNavigationView.hideAll();
        setBackgroundColor(DOld.colors.CONTENT_DETAILS_BG);
        setupService();
        // Stops descendants of the scroll view from taking focus.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        if (isLandscape()) enterFullScreen();
        else exitFullScreen();
        // Box mode returns before the player is touched.
        if (mIsComingFromBox) { return; }

        REDPlayer itemPlayer = REDPlayer.getInstance(getContext());


        // A non-animated appear comes with new content, as from setData or the recommendation
        // handler, so it shows the loader; an animated appear resumes the paused player.
        if (!animated) {
            itemPlayer.showLoader();
        } else {
            itemPlayer.resume();
        }
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);

        // Aborting here keeps late results from touching the player after the screen has gone.
        if (mContentDetailsFetcher != null) {
            mContentDetailsFetcher.abort();
            mContentDetailsFetcher = null;
        }

        if (mFavoriteTask != null) {
            mFavoriteTask.abort();
            mFavoriteTask = null;
        }

        // The recommendation data is kept across an animated exit, when the screen may come back,
        // and dropped on a non-animated one.
        if (mService != null && !animated) {
            mService.reset();
        }
        if (mIsComingFromBox) {
            return;
        }

        REDPlayer itemPlayer = REDPlayer.getInstance(getContext());

        // An animated exit pauses the player. A non-animated exit stops it.
        if (animated) {
            itemPlayer.pause();
        } else {
            itemPlayer.stop();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // switch in to full screen if in landscape
        if (isLandscape()) enterFullScreen();
        else exitFullScreen();
    }

    public void layoutViews() {
        int playerHeight = getPlayerHeight();
        // A rect set before this call is kept. Otherwise the defaults are 76dp wide, 105dp tall,
        // with 52dp overlapping the player.
        if (mPlayerMaskRect == null) {
            mPlayerMaskRect = new int[]{dpToPx(76), dpToPx(105), dpToPx(52)};
        }

        int maskWidth = mPlayerMaskRect[0];
        int maskHeight = mPlayerMaskRect[1];
        // The icon's top edge sits 52dp above the player's bottom edge by default, so it straddles
        // the boundary between player and scroll content.
        int maskTop = playerHeight - mPlayerMaskRect[2];
        int margin = dpToPx(15);

        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mHeader.setLayoutParams(headerParams);

        FrameLayout.LayoutParams playerContainerParams = new FrameLayout.LayoutParams(getScreenWidth(), getPlayerHeight());
        mPlayerContainer.setLayoutParams(playerContainerParams);

        mPlayOverlay.setLayoutParams(playerContainerParams);

        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(maskWidth, maskHeight);
        maskParams.setMargins(margin, maskTop, 0, 0);
        mPlayerMaskImage.setLayoutParams(maskParams);

        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The scroll view starts right below the player, so its content never lies under the
        // video.
        scrollParams.setMargins(0, playerHeight, 0, 0);
        mScrollView.setLayoutParams(scrollParams);

        // The content column is inset 15dp from the left and is 30dp narrower than the screen,
        // which leaves 15dp on the right.
        FrameLayout.LayoutParams scrollChildParams = new FrameLayout.LayoutParams(getScreenWidth() - margin * 2, FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollChildParams.setMargins(margin, 0, 0, 0);
        mScrollContentView.setLayoutParams(scrollChildParams);

        // The titles sit beside the icon: shifted right by the icon width plus 30dp, and as tall
        // as the part of the icon below the player, 105 minus 52, which is 53dp by default.
        LinearLayout.LayoutParams titlesParams = new LinearLayout.LayoutParams(getScreenWidth() - maskWidth - margin * 2, maskHeight - mPlayerMaskRect[2]);
        titlesParams.setMargins(maskWidth + margin * 2, 0, 0, 0);
        mTitles.setLayoutParams(titlesParams);

        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        actionParams.setMargins(0, margin, 0, 0);
        mActionButtons.setLayoutParams(actionParams);

        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        descriptionParams.setMargins(0, margin, 0, 0);
        mContentDescription.setLayoutParams(descriptionParams);

        LinearLayout.LayoutParams cInfoParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(100));
        cInfoParams.setMargins(0, margin, 0, margin);
        mContentInfo.setLayoutParams(cInfoParams);

        LinearLayout.LayoutParams cDetailsParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Negative 10dp side margins let the recommendation list reach past the column's 15dp
        // inset, leaving it 5dp from each screen edge.
        cDetailsParams.setMargins(-dpToPx(10), 0, -dpToPx(10), 0);
        mContentDetailsListCell.setLayoutParams(cDetailsParams);

        // Fixed 100dp space at the end of the column, below the recommendation list.
        LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(100));
        mScrollPaddingView.setLayoutParams(paddingParams);
    }

    @Override
    public void onHeaderTap(REDImageButton button, int type) {
        // Only type 0 closes the screen; other header types are ignored.
        if (type == 0) { // back button
            popComponent(true);
        }
    }

    @Override
    public void onActionTap(REDImageButton button, int type) {
        // Types 0, 2 and 3 map to play, rent and favorite. Any other value falls through with no
        // action.
        switch (type) {
            case 0: // play
                handlePlay();
                break;

            case 2: // rent
                rentHandler();
                break;

            case 3: // favorite
                handleFavoriteAction();
                break;
        }
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        // initImages must run after data is set and before iconSmall is read, since it derives the
        // image URLs from the current data.
        mContentModel.data = data;
        mContentModel.initImages();
        mTitles.setData(data);
        mActionButtons.renderActionButtons(data);
        mContentDescription.setText(mContentModel.getIntroText());
        mContentInfo.setData(data);
        ImageLoader.load(mContentModel.iconSmall, mPlayerMaskImage);
        // The shared player takes the same model, so later open calls play this item.
        REDPlayer.getInstance(getContext()).mContentModel = mContentModel;
        mPlayOverlay.hide();
        // The player is attached before fetchData, which may open it or fall back to the image
        // overlay.
        createPlayer();
        fetchData();
    }

    public void fetchContentDetails() {
        if (mContentModel == null) return;
        // The request body is a one-element array, [{"type": trueType, "id": contentId}].
        JSONArray itemsList = new JSONArray();
        JSONObject newItem = new JSONObject();
        JSONHelper.put(newItem, "type", mContentModel.getTrueType());
        JSONHelper.put(newItem, "id", mContentModel.getContentId());
        JSONHelper.put(itemsList, newItem);
        mContentDetailsFetcher = BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(itemsList, new OnArrayResult() {
            public void onResult(JSONArray data) {
                // The callback may run off the main thread, so every UI step below goes through a
                // helper that checks the thread.
                mContentDetailsFetcher = null;
                if (data != null && data.length() > 0) {
                    JSONObject newData = data.optJSONObject(0);
                    // Only the first returned element is used. It replaces the model's data, so
                    // hasMediaFiles and the later info refresh see the fuller record.
                    mContentModel.data = newData;

                    if (mContentModel.hasMediaFiles()) {
                        playContent();
                    } else {
                        resetPlayerOverlay(false);
                        openPopupMessage(localize("no_media_files"));
                    }
                } else {
                    resetPlayerOverlay(false);
                    openPopupMessage(localize("no_media_files"));
                }
            }
        });
    }

    public void fetchData() {
        // Box mode shows the still image with no play button and makes no request.
        if (mIsComingFromBox) {
            resetPlayerOverlay(false);
            return;
        }
        // Items that already carry media files play at once. Others need a details request first.
        if (!mContentModel.hasMediaFiles()) {
            fetchContentDetails();
        } else {
            playContent();
        }
    }

    public void resetPlayerOverlay(final boolean display) {
        // With no data there is no image to choose, so nothing is drawn.
        if (mContentModel == null || mContentModel.data == null) return;

        // Runs directly on the main thread and otherwise posts to it, since views must only be
        // changed from the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            drawPlayerOverlay(display);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    drawPlayerOverlay(display);
                }
            });
        }
    }

    public void openPopupMessage(final String errorMessage) {
        // Same thread rule as resetPlayerOverlay, so the result callback can call it from any
        // thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(getContext()).setContentText(errorMessage, localize("ok")).animateIn());
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(getContext()).setContentText(errorMessage, localize("ok")).animateIn());
                }
            });
        }
    }

    private void drawPlayerOverlay(boolean display) {
        mContentModel.initImages();
        String imageUrl = mContentModel.iconMedium;
        // For a program without a medium icon, the channel logo is used instead.
        if (mContentModel.isProgram() && imageUrl == null) {
            imageUrl = mContentModel.getChannelLogo();
        }
        REDPlayer.getInstance(getContext()).hideLoader();
        REDPlayer.getInstance(getContext()).hide();
        mPlayOverlay.setPlayerImage(imageUrl);
        // true shows the image with the play button, false shows the image alone.
        if (display) {
            mPlayOverlay.renderPlayerReset();
        } else {
            mPlayOverlay.renderImageOnly();
        }
    }

    protected void playContent() {
        // Box mode never opens the local player.
        if (mIsComingFromBox) return;

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            REDPlayer.getInstance(getContext()).open();
            // The info block is refreshed from the model data here because fetchContentDetails may
            // have replaced that data since setData.
            mContentInfo.setData(mContentModel.data);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    REDPlayer.getInstance(getContext()).open();
                    mContentInfo.setData(mContentModel.data);
                }
            });
        }
    }

    /**
     * Switches to full screen mode for landscape devices
     */
    public void enterFullScreen() {
        // The scroll content, overlapping icon and header are hidden, and the player container
        // fills the whole view.
        mScrollView.setVisibility(View.GONE);
        mPlayerMaskImage.setVisibility(View.GONE);
        mHeader.hide();
        FrameLayout.LayoutParams playerContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mPlayerContainer.setLayoutParams(playerContainerParams);
        REDPlayer.getInstance(getContext()).enterFullScreen();
        NotificationCenter.postNotification("ENTER_FULLSCREEN");
    }

    /**
     * Deactivates the fullscreen mode for landscape devices
     */
    public void exitFullScreen() {
        mScrollView.setVisibility(View.VISIBLE);
        mPlayerMaskImage.setVisibility(View.VISIBLE);
        mHeader.show();
        // The container returns to full width at the player's normal height, matching the scroll
        // view's top margin set in layoutViews.
        FrameLayout.LayoutParams playerContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getPlayerHeight());
        mPlayerContainer.setLayoutParams(playerContainerParams);
        REDPlayer.getInstance(getContext()).exitFullScreen();
        requestPortrait();
        NotificationCenter.postNotification("EXIT_FULLSCREEN");
        // The scroll is posted so it runs in a later main-thread message, after the visibility and
        // layout changes above. It moves the content back to the top.
        post(new Runnable() {
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Handles the user tap on the favorite button
     */
    protected void handleFavoriteAction() {
        // Toggles by the favorites manager's current state for this content id.
        if (BackendProxy.getInstance().mFavoritesManager.isFavorite(mContentModel.getId())) {
            removeFavorite();
        } else {
            addToFavorite();
        }
    }

    /**
     * Handles the add favorite action
     */
    protected void addToFavorite() {
        JSONObject mData = mContentModel.data;
        JSONObject data;
        // For a program, the favorite is stored against its channel object rather than the program
        // itself.
        if (mContentModel.isProgram()) {
            data = mContentModel.getChannel();
        } else {
            data = mData;
        }
        // Wraps the chosen object in its own model so the type sent matches that object, the
        // channel for programs.
        ContentModel model = new ContentModel();
        model.data = data;
        mFavoriteTask = BackendProxy.getInstance().mFavoritesManager.addFavorite(model.data, model.getTrueType(), new OnJsonResult() {
            @Override
            public void onResult(JSONObject data) {
                // The task reference is cleared only when the response is non-null and has a
                // retcode field.
                if (data != null && data.has("retcode")) {
                    mFavoriteTask = null;
                    data.optInt("retcode");
                }
            }
        });
    }

    /**
     * handles the remove favorite action
     */
    protected void removeFavorite() {
        JSONObject mData = mContentModel.data;
        JSONObject data;
        if (mContentModel.isProgram()) {
            data = mContentModel.getChannel();
        } else {
            data = mData;
        }
        ContentModel model = new ContentModel();
        model.data = data;
        mFavoriteTask = BackendProxy.getInstance().mFavoritesManager.deleteFavorite(model.data, model.getTrueType(), new OnJsonResult() {
            @Override
            public void onResult(JSONObject data) {
              mFavoriteTask = null;
            }
        });
    }

    /**
     * Handles the rental process
     */
    protected void rentHandler() {
        // Rental runs on its own pushed screen, and the result returns through onRentSuccess or
        // onRentFailure.
        RentView rentView = new RentView(getContext());
        rentView.setData(mContentModel.data);
        rentView.mDelegate = this;
        pushComponent(rentView, true);
    }

    /**
     * Handler for the play button. Does the initial player setup
     */
    protected void handlePlay() {
        // Stopping before createPlayer restarts playback from a clean state. createPlayer then
        // attaches the player again, or in box mode shows the overlay.
        REDPlayer.getInstance(getContext()).stop();
        createPlayer();
        REDPlayer.getInstance(getContext()).showLoader();
        playContent();
    }

    @Override
    public void onRentSuccess() {
        // The item is marked subscribed locally, and the buttons are redrawn from that data
        // without a new backend request.
        mContentModel.setSubscribed(1);
        mActionButtons.renderActionButtons(mContentModel.data);
        REDPlayer.getInstance(getContext()).open();
    }

    @Override
    public void onNotification(String aEvent, Object aSender) {
        // Only the box connection loss event is handled, which is the one registered in init.
        if (aEvent != null && aEvent.equals("BOX_CONNECTION_LOST")) {
            mActionButtons.toggleCastButton();
        }
    }

    @Override
    public void onRentFailure() {}

    /**
     * A view that holds the content image && the play button
     */
    protected class ContentImage extends UIComponent {
        /**
         * Centered 40dp play button drawn over the image, with play_content as the image for both
         * states.
         */
        public REDImageButton mPlayButton;
        public ImageView mPlayerImage;

        /**
         * Class Constructor
         *
         * @param context Context
         */
        public ContentImage(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            // create components
            mPlayButton = new REDImageButton(context);
            mPlayerImage = new ImageView(context);

            // init vars
            mPlayButton.setStates(R.drawable.play_content, R.drawable.play_content);
            mPlayButton.setImageSize(dpToPx(40), dpToPx(40), Gravity.CENTER);

            // populate view
            addView(mPlayerImage);
            addView(mPlayButton);
            layoutViews();
        }

        public void layoutViews() {
            int buttonSize = dpToPx(40);

            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imageParams.gravity = Gravity.CENTER;
            mPlayerImage.setLayoutParams(imageParams);
            // Gives this overlay the full size of its parent, which replaces the fixed
            // screen-width, player-height params that the outer layoutViews sets on it.
            setLayoutParams(imageParams);

            FrameLayout.LayoutParams playButtonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            playButtonParams.gravity = Gravity.CENTER;
            mPlayButton.setLayoutParams(playButtonParams);
        }

        public void renderImageOnly() {
            // Used when playback is not possible: the image is shown but the play button stays
            // hidden.
            show();
            mPlayButton.hide();
            layoutViews();
        }

        public void renderPlayerReset() {
            // Shows the image with the play button, so a tap calls handlePlay through the listener
            // set in init.
            show();
            mPlayButton.show();
            layoutViews();
        }

        public void setPlayerImage(String imageUrl) {
            ImageLoader.load(imageUrl, mPlayerImage);
        }
    }

    /**
     * Adds nothing to HomeOnDemandService. setupService passes it to the recommendation list as
     * its data service.
     */
    private class RecommendedService extends HomeOnDemandService {

    }
}
