/*
 * Hosts the live player screen. Inside a FrameLayout, a black thumbnail, the shared REDLivePlayer
 * instance and a LiveBottomOverlay at the bottom are stacked, with a full-screen
 * PlayerChannelsList added last so it draws on top. init wires the taps: choosing a channel
 * forwards it to mChannelsDelegate and closes the list, the background and close button close it,
 * the player's middle-overlay button opens it, and the overlay's full-screen button asks for
 * landscape. setData picks a thumbnail URL and passes the same JSON to the bottom overlay.
 * setFullScreenMode and setPortraitMode switch the overlay and the player's full-screen flag when
 * orientation changes.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;

public class LiveTVPlayerContainer extends UIComponent {


    /**
     * Bottom overlay height in dp for the normal portrait layout.
     */
    public static final int OVERLAY_HEIGHT = 70;
    /**
     * Taller bottom overlay height in dp, used while D.CONNECTED_TO_BOX so the no-preview line
     * fits.
     */
    public static final int OVERLAY_HEIGHT_PREVIEW = 85;

    public REDLivePlayer mLivePlayer;
    protected LiveBottomOverlay mPlayerOverlay;
    protected PlayerChannelsList mFullScreenChannelsListView;
    /**
     * Optional receiver of channel picks. When it is null, a pick only closes the list.
     */
    public OnChannelSelection mChannelsDelegate;
    private ImageView mThumbnail;
    protected String mLastLoadedUrl;
    protected ContentModel mContentModel;

    public LiveTVPlayerContainer(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mThumbnail = new ImageView(context);
        // One REDLivePlayer is shared through getInstance, so this container borrows the player
        // rather than owning it.
        mLivePlayer = REDLivePlayer.getInstance(getContext());

        mPlayerOverlay = new LiveBottomOverlay(context);
        mFullScreenChannelsListView = new PlayerChannelsList(context, new PlayerChannelsList.LiveTvPlayerContainerDelegate() {
            @Override
            public void setSelectedChannel(JSONObject channel) {
                if(mChannelsDelegate != null) mChannelsDelegate.didSelectChannel(channel);
                closeChannelsList(true);
            }
        });

        // Black backing shows behind the player while the thumbnail loads or when it has no image.
        mThumbnail.setBackgroundColor(Color.BLACK);
        addView(mThumbnail);

        setUpLivePlayer();

        mFullScreenChannelsListView.mBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeChannelsList(true);
            }
        });


        //Event listener for closing of the channels list container
        mFullScreenChannelsListView.mCloseButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                closeChannelsList(true);
            }
        });


        //Event listener for the FULLSCREEN button
        mPlayerOverlay.mFullScreenButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                // Landscape is allowed when no content has been set yet, when the content reports
                // a subscription, or when D.IGNORE_MOBILE_SUBSCRIPTION is on.
                if ((mContentModel == null || mContentModel.isSubscribed()) || D.IGNORE_MOBILE_SUBSCRIPTION) {
                    requestLandscape();
                    if ( mLivePlayer != null ){
                        LiveTVView _liveTVView = mLivePlayer.mLiveTVView;
                    }
                }
            }
        });

        // Opens the channels list from the player's middle overlay
        REDLivePlayer.getInstance(getContext()).mOverlay.mMiddleOverlay.mToggleChannelsList.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                openChannelsList();
            }
        });

        // Added after the player and the overlay so the list is drawn above both. It starts GONE
        // until openChannelsList shows it.
        addView(mFullScreenChannelsListView);

        mFullScreenChannelsListView.setVisibility(GONE);

    }


    /**
     * The shared player and the overlay are detached from any current parent before being added
     * here, because Android refuses to add a view that already has a parent.
     */
    public void setUpLivePlayer(){
        mLivePlayer.removeFromParent();
        addView(mLivePlayer);
        mPlayerOverlay.removeFromParent();
        addView(mPlayerOverlay);
        layoutViews();
    }

    public void showNoPreviewAvailable(boolean show){
        mPlayerOverlay.showNoPreviewAvailable(show);
    }


    public void layoutViews() {

        int _bottomOverlayHeight = dpToPx(OVERLAY_HEIGHT);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        mThumbnail.setLayoutParams(params);

        mLivePlayer.setLayoutParams(params);

        // The list gets the screen's pixel dimensions instead of MATCH_PARENT, so it covers the
        // full screen whatever size this container has.
        params = new FrameLayout.LayoutParams(getScreenWidth(false), getScreenHeight(false));
        mFullScreenChannelsListView.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                _bottomOverlayHeight);
        params.gravity = Gravity.BOTTOM;
        mPlayerOverlay.setLayoutParams(params);

    }

    @Override
    public void setData(JSONObject _data) {
        super.setData(_data);

        // initImages fills iconMedium. When that is still null or empty, it is retried with true.
        // A URL that remains null falls back to the channel logo, which is drawn center-inside;
        // other URLs go through the plain load.
        mContentModel = ContentModel.getSharedModel();
        mContentModel.data = _data;
        mContentModel.initImages();

        boolean _useAppBlack = false;
        if (mContentModel.iconMedium == null
                || mContentModel.iconMedium.isEmpty())
            mContentModel.initImages(true);

        String _url = mContentModel.iconMedium;

        if (_url == null) {
            _url = mContentModel.getChannelLogo();
            _useAppBlack = true;
        }

        // The thumbnail is reloaded only when the chosen URL differs from the previous one.
        if (mLastLoadedUrl == null || !mLastLoadedUrl.equals(_url)) {
            mLastLoadedUrl = _url;
            if (_useAppBlack)
                ImageLoader.loadAndCenterInside(mLastLoadedUrl, mThumbnail);
            else ImageLoader.load(mLastLoadedUrl, mThumbnail);
        }

        mPlayerOverlay.setData(_data);

    }


    /**
     * Hides the info bar and marks the player full screen before toggling its overlay, so the
     * toggle sees the new mode.
     */
    public void setFullScreenMode(){
        mPlayerOverlay.setVisibility(GONE);

        mLivePlayer.mIsInFullScreen = true ;
        mLivePlayer.toggleOverlayVisibility() ;
    }

    public void setPortraitMode(){
        mPlayerOverlay.setVisibility(VISIBLE);

        mLivePlayer.mIsInFullScreen = false ;
        REDLivePlayer.getInstance(getContext()).exitFullScreen();

        // Closing with false hides the player's overlay instead of toggling it, so leaving full
        // screen never reveals the overlay.
        closeChannelsList(false);

        int _bottomOverlayHeight = dpToPx(OVERLAY_HEIGHT);
        int _bottomOverlayHeightConnectedToBox = dpToPx(OVERLAY_HEIGHT_PREVIEW);

        FrameLayout.LayoutParams params ;

        // Connected to a box, the bar grows from 70dp to 85dp and the no-preview label is shown.
        // Otherwise the label is collapsed again.
        if( D.CONNECTED_TO_BOX ) {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, _bottomOverlayHeightConnectedToBox);
        } else {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, _bottomOverlayHeight);
        }
        params.gravity = Gravity.BOTTOM;
        mPlayerOverlay.setLayoutParams(params);

        mPlayerOverlay.showNoPreviewAvailable(D.CONNECTED_TO_BOX);
    }


    /**
     * Safe to call from any thread: it opens the list directly on the main thread or posts the
     * open through runOnUiThread.
     */
    public void openChannelsList(){
        Looper mainLooper = Looper.getMainLooper();
        boolean isMainThread = mainLooper.getThread() == Thread.currentThread();
        if (isMainThread)
            openChannelsNow();
        else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openChannelsNow();
                }
            });

    }
    /**
     * Hides the player overlay first so it does not draw under the list, then reloads the list in
     * box or normal mode before showing it.
     */
    private void openChannelsNow(){
        REDLivePlayer.getInstance(getContext()).hideOverlay();

        mFullScreenChannelsListView.setIsBoxChannels(D.CONNECTED_TO_BOX);
        mFullScreenChannelsListView.reloadChannelsList();

        mFullScreenChannelsListView.show();
    }

    /**
     * Any pending list load is cancelled before hiding. With showOverlay true, the player overlay
     * is toggled rather than forced visible.
     */
    public void closeChannelsList(boolean showOverlay){
        mFullScreenChannelsListView.cancelLoading();
        mFullScreenChannelsListView.hide();

        if(showOverlay) {
            mLivePlayer.toggleOverlayVisibility();
        } else
            mLivePlayer.hideOverlay();

    }

    public PlayerChannelsList getChannelsList(){
        return mFullScreenChannelsListView;
    }

    public interface OnChannelSelection {
        void didSelectChannel(JSONObject channel);
    }
}
