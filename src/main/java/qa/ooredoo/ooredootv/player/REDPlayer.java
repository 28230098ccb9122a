/*
 * Shows a video player view shared through getInstance, with a SquadeoPlayer video surface, a
 * landscape overlay, a portrait overlay and a centred loading spinner, and plays whatever
 * ContentModel is in mContentModel. A caller sets mContentModel (and usually mContentDetailsView),
 * then calls open(). open() stops the current playback, and prepare() picks the live, recording,
 * catch-up, movie or episode branch. That branch either builds a live URL or asks the backend for
 * one, and openNow() then hands the URL to the player. The player reports back through the
 * PlayerDelegate methods, which update both overlays, track the bookmark position and send start,
 * end and stop analytics events; stop() saves a bookmark once more than 5 seconds have been
 * watched. Taps, overlay button presses and a repeating 5-second timer decide which overlay is
 * visible.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.LikesManager;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.indicators.ActivityIndicator;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.middleware.AbstractPlayer;
import qa.ooredoo.ooredootv.middleware.SquadeoPlayer;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.recommender.Applytics;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsSeason;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;

/**
 * Implements the delegate interfaces of the overlays, seek bars, similar-content cells, overlay
 * buttons and NotificationCenter, so all of those call back into this one object.
 */
public class REDPlayer extends UIComponent implements PlayerTopOverlay.TopBarTapHandler, AbstractPlayer.PlayerDelegate, SimilarContentCell.SimilarItemHandler, PlayerProgressBar.PlayerProgressDelegate, NotificationCenter.NotificationListener, PlayerButton.TouchDelegate {

    public static final float PAD_SIMILAR_COEF = 1.8f;
    /**
     * Created on the first getInstance call and cleared by destroy, so the next getInstance after
     * destroy builds a new player.
     */
    private static REDPlayer sharedInstance;

    private final String TAG = REDPlayer.class.getSimpleName();

    public AbstractPlayer mPlayer;
    public ContentModel mContentModel;
    public ContentDetailsView mContentDetailsView;
    protected String mCurrentPlaybackUrl;
    /**
     * Info bar timeout in milliseconds, set in prepare from the profile value in seconds.
     */
    protected int mTimeout;
    /**
     * mIsSeeking is true while the seek bar is being dragged; it stops onProgress from moving the
     * bar and stops hideOverlay. mIsPreview is set when clip files are played, and it switches the
     * analytics event names to the trailer ones.
     */
    protected boolean mIsSeeking, mIsPreview;
    protected PlayerOverlay mOverlay;
    protected PlayerPortraitOverlay mPortraitOverlay;
    protected ActivityIndicator mLoadingIndicator;
    protected URLLoader mUrlLoader;
    /**
     * Playback position in whole seconds, written by onProgress and read by stop and checkBookmark
     * before they reset it to 0.
     */
    private int mBookmarkTime;
    private URLLoader mBookmarkTask;
    /**
     * Analytics payload started in prepareMoviePlayback; onStop adds a name and an endDate, sends
     * it, and nulls it so it is sent once.
     */
    protected JSONObject mPlayEvent;
    /**
     * Set to true only in the live branch of prepareProgramPlayback; openNow copies it into
     * mPlayer.mIsLive.
     */
    protected boolean mLiveContent;
    protected GestureDetector mGestureDetector;
    /**
     * mIsMoving and mKeepOverlay make hideOverlay return early; mKeepOverlay is true between
     * onTouchDown and onTouchUp of an overlay button. mViewTrailer forces clip files instead of
     * the full movie.
     */
    public boolean mIsMoving, mKeepOverlay, mViewTrailer;
    private PlayerContentInfo mInfoView;
    private PlayerLanguagePicker mLanguagesView;
    /**
     * Remembers the last audio track sent to the player so that picking the same language again
     * does not reapply it; open() clears it.
     */
    protected String mLastSelectedAudioLanguage;
    protected String mLastSelectedSubtitleLanguage;
    /**
     * Repeating timer started by showOverlayAndHideAfterDelay; it is cancelled by hideOverlay,
     * cancelOverlayTimer and stop.
     */
    protected Timer mOverlayTimer;
    /**
     * Together with orientation and isTablet(), decides whether the landscape or the portrait
     * overlay is the active one.
     */
    protected boolean mIsInFullScreen;

    /**
     * A single tap toggles the overlays. onDown returns true so that onTouchEvent consumes
     * ACTION_DOWN and the view keeps receiving the rest of the gesture.
     */
    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Single tap
         **/
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleOverlayVisibility();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            // Flings are not consumed.
            return false;
        }

        /**
         * Pan
         **/
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
            // Pans are consumed with no action, so a drag is not treated as a single tap.
            return true;
        }

    }

    public REDPlayer(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // addView order sets the drawing order in the FrameLayout: video at the bottom, then the
        // landscape overlay, the portrait overlay, and the spinner on top.
        mPlayer = new SquadeoPlayer(context);
        mOverlay = new PlayerOverlay(context);
        mPortraitOverlay = new PlayerPortraitOverlay(context);
        // Routes taps on similar-content cells to onItemClick.
        mOverlay.mSimilarContent.mDelegate = this;

        mLoadingIndicator = new ActivityIndicator(context);
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
        mInfoView = new PlayerContentInfo(context);
        mLanguagesView = new PlayerLanguagePicker(context);

        // The spinner stays hidden until prepare calls showLoader.
        mLoadingIndicator.hide();

        addView(mPlayer);
        addView(mOverlay);
        addView(mPortraitOverlay);
        addView(mLoadingIndicator);

        layoutViews();

        setDelegates();

        mOverlay.mMiddleOverlay.mTogglePlay.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                togglePlay();
            }
        });


        mOverlay.mMiddleOverlay.mSkipPreviousButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                previousEpisode();
            }
        });


        mOverlay.mMiddleOverlay.mSkipNextButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                nextEpisode();
            }
        });

        // Landscape full-screen button: on a phone, for live content or for a catch-up program it
        // runs the back handler; for tablet VOD it only leaves full screen through the details
        // view.
        mOverlay.mBottomOverlay.mToggleFullScreen.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                if(!isTablet() || mLiveContent || (mContentModel != null && mContentModel.isCatchupProgram())) {
                    topBarBackHandler();
                } else {
                    if(mContentDetailsView != null) {
                        mContentDetailsView.exitFullScreen();
                    }
                }
            }
        });


        // Portrait full-screen button: in portrait it asks for landscape; otherwise, as on a
        // landscape tablet outside full screen, it asks the details view to enter full screen.
        // Without a details view nothing happens.
        mPortraitOverlay.mBottomOverlay.mToggleFullScreen.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                if(mContentDetailsView != null) {
                    if(isPortrait()) {
                        requestLandscape();
                    } else {
                        mContentDetailsView.enterFullScreen();
                    }
                }
            }
        });

        mOverlay.setBackgroundColor(D.colors.PLAYER_OVERLAY_BG);

        mOverlay.mSimilarContent.show();
        // The app pause/resume notification drives onNotification; destroy removes this observer.
        NotificationCenter.addObserver("APP_IN_PAUSE_STATE", this);
    }

    /**
     * The video and both overlays fill the parent, and the spinner is a fixed 20dp square centred
     * on top.
     */
    public void layoutViews() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mOverlay.setLayoutParams(params);
        mPortraitOverlay.setLayoutParams(params);
        mPlayer.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(dpToPx(20), dpToPx(20));
        params.gravity = Gravity.CENTER;
        mLoadingIndicator.setLayoutParams(params);
    }

    public void layoutPortraitOverlaySubViews(int w, int h) {
        mPortraitOverlay.layoutSubViews(w, h);
    }

    /**
     * Both seek bars report drags to onProgressChange and onProgressRelease, the top bar reports
     * to onTopBarTap, and player events arrive through the PlayerDelegate methods below.
     */
    public void setDelegates() {
        mOverlay.mTopOverlay.mDelegate = this;
        mOverlay.mBottomOverlay.mSeekBar.mDelegate = this;
        mPortraitOverlay.mBottomOverlay.mSeekBar.mDelegate = this;
        mPlayer.setPlayerDelegate(this);
    }

    /**
     * Lazy creation without synchronization; the context from the first call is kept for every
     * later call until destroy.
     */
    public static REDPlayer getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new REDPlayer(context);
        }

        return sharedInstance;
    }

    /**
     * Requires mContentModel to be set, because prepare and setupOverlays read it without null
     * checks. stop(true) skips saving a bookmark, then aborts any pending URL request and stops
     * the player before the new content is prepared.
     */
    public void open() {
        stop(true);
        mKeepOverlay = false;
        mLastSelectedAudioLanguage = null;
        mLanguagesView.resetLanguages();
        prepare();
        setupOverlays();
    }

    protected void prepare() {
        hideOverlay();
        // Cancels an earlier URL request before a new one can be started for this content.
        if (mUrlLoader != null) {
            mUrlLoader.abort();
            mUrlLoader = null;
        }
        showLoader();

        ProfileModel profile = BackendProxy.getInstance().currentProfile;
        // The profile timeout is in seconds, so "8" gives 8000 ms. A value that does not parse
        // (Integer.valueOf also throws NumberFormatException for null) falls back to 5000.
        mTimeout = 5000;
        if (profile != null) {
            try {
                mTimeout = Integer.valueOf(profile.getInfoBarTimeoutValue()) * 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                mTimeout = 5000;
            }
        }

        mInfoView.setData(mContentModel.data);
        mOverlay.setData(mContentModel.data);
        mOverlay.mBottomOverlay.setStartAndEndLabels("00:00", "00:00", 0);
        mLiveContent = false;
        mIsSeeking = false;

        // For a season the bookmark is looked up by the current episode's id. It is stored in
        // seconds and converted to milliseconds, so 90 becomes 90000.
        String contentId = mContentModel.getContentId();
        if (mContentModel.isSeason() && mContentModel.getCurrentEpisode() != null) {
            contentId = mContentModel.getCurrentEpisode().optString("id");
        }
        int bookmark = BackendProxy.getInstance().mRecentViewsManager.getBookmark(contentId);
        mPlayer.mStartPosition = bookmark * 1000;

        ContentModel.ContentType type = mContentModel.getContentType();
        // Live content that is not a recording always starts at 0 and is flagged as TSTV, whatever
        // the bookmark says.
        if (mContentModel.isLive() && !mContentModel.isContentRecorded()) {
            mPlayer.mStartPosition = 0;
            mPlayer.mIsTSTV = true;
        } else {
            mPlayer.mIsTSTV = false;
        }

        // Only program/channel and movie types request a URL; any other type stops after the
        // shared setup above.
        switch (type) {
            case KProgram:
            case KChannel:
                if (mContentModel.isLive() && !mContentModel.isContentRecorded()) {
                    setupLivePlayback();
                } else {
                    setupMoviePlayback();
                }
                prepareProgramPlayback();
                break;
            case KMovie:
                if (mContentModel.isEpisode() || mContentModel.isSeason()) {
                    setupEpisodePlayback();
                } else {
                    setupMoviePlayback();
                }
                prepareMoviePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * With no playback URL yet, playback is started through the details view's handlePlay;
     * otherwise the video view is restored before play/pause is toggled.
     */
    public void togglePlay() {
        if (mContentModel != null) {
            if (mContentModel.currentPlaybackUrl == null) {
                if (mContentDetailsView != null) {
                    mContentDetailsView.handlePlay();
                }
            } else {
                if (mPlayer != null) {
                    mPlayer.restoreVideoView();
                    mPlayer.togglePause();
                }
            }
        }
    }

    /**
     * Any exception thrown while restoring the video view is printed and not passed on.
     */
    public void restoreVideoView() {
        try {
            if (mPlayer != null) {
                mPlayer.restoreVideoView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the change on the UI thread. A non-empty array fills and shows the similar-content
     * row and lays out the overlay again; null or empty hides the row.
     */
    public void setSimilarContentDataSource(final JSONArray dataSource) {
        isTablet();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataSource != null && dataSource.length() > 0) {
                    mOverlay.mSimilarContent.setDataArray(dataSource);
                    mOverlay.mSimilarContent.show();
                    mOverlay.layoutViews();
                } else {
                    mOverlay.mSimilarContent.hide();
                }
            }
        });
    }

    /**
     * Episodes show their sibling episodes in the similar row and use VOD controls without the
     * channel list.
     */
    protected void setupEpisodePlayback() {
        mOverlay.mSimilarContent.setTitle(localize("other_episodes"));
        mOverlay.mMiddleOverlay.mToggleChannelsList.hide();
        mOverlay.showLive(false);
        mOverlay.setupVOD();
    }

    /**
     * Catch-up programs and movies differ only in the similar row's title; the buffer view is
     * hidden for both.
     */
    protected void setupMoviePlayback() {
        if (mContentModel.isCatchupProgram()) {
            mOverlay.mSimilarContent.setTitle(localize("other_programs"));
        } else {
            mOverlay.mSimilarContent.setTitle(localize("you_may_also_like"));
        }
        mOverlay.mMiddleOverlay.mToggleChannelsList.hide();
        mOverlay.showLive(false);
        mOverlay.mBottomOverlay.mSeekBar.hideBufferView();
        mOverlay.setupVOD();
    }

    /**
     * Live playback shows the channel list and the seek bar's buffer view, with live controls.
     */
    protected void setupLivePlayback() {
        mOverlay.mMiddleOverlay.mToggleChannelsList.show();
        mOverlay.showLive(false);
        mOverlay.mBottomOverlay.mSeekBar.showBufferView();
        mOverlay.setupLive();
    }

    /**
     * Checked in this order: a recording fetches a URL with play type 9, live content builds its
     * URL locally without a request, and catch-up fetches with play type 4. Live and catch-up both
     * make the seek bar touchable.
     */
    protected void prepareProgramPlayback() {
        if (mContentModel != null && mContentModel.isContentRecorded()) {
            loadCatchupUrl(mContentModel.getChannelId(), mContentModel.getContentId(), 9);
        } else if (mContentModel.isLive()) {
            mLiveContent = true;
            mOverlay.mBottomOverlay.mSeekBar.mCanTouchBar = true;
            mContentModel.setupLivePlaybackUrl();
            // If setupLivePlaybackUrl leaves the URL null, nothing is opened.
            if (mContentModel.currentPlaybackUrl != null) {
                mPlayer.mIsLive = true;
                openNow();
            }
        } else if (mContentModel.isCatchupProgram()) {
            mOverlay.mBottomOverlay.mSeekBar.mCanTouchBar = true;
            loadCatchupUrl(mContentModel.getChannelId(), mContentModel.getContentId(), 4);
        }
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Copies the data into the shared ContentModel to read the ids, and swaps in the current
     * episode for a season. If the season has no current episode it returns before any analytics
     * event is sent.
     */
    protected void prepareMoviePlayback() {
        mIsPreview = false;
        // Clearing the URL makes togglePlay go through handlePlay until the new URL arrives.
        mContentModel.currentPlaybackUrl = null; // reset current playback url
        ContentModel model = ContentModel.getSharedModel();
        model.data = mContentModel.data;

        mPlayEvent = new JSONObject();
        String contentId = model.getContentId(), contentType = model.getTrueType(), parentId = null;
        Date currentDate = new Date();

        if (mContentModel.isSeason()) {
            model.data = mContentModel.getCurrentEpisode();
            contentId = model.getContentId();
            contentType = model.getTrueType();
            parentId = model.getSeasonId();
            if (model.data == null) {
                return;
            }
        }

        // mPlayEvent keeps the same fields as the start event so that onStop can finish it as an
        // end or stop event.
        JSONHelper.put(mPlayEvent, "startDate", currentDate);
        JSONHelper.put(mPlayEvent, "contentId", contentId);
        JSONHelper.put(mPlayEvent, "contentType", contentType);
        JSONHelper.put(mPlayEvent, "parentId", parentId);

        JSONObject playEvent = new JSONObject();
        JSONHelper.put(playEvent, "name", "MOVIE_START");
        JSONHelper.put(playEvent, "startDate", currentDate);
        JSONHelper.put(playEvent, "contentId", contentId);
        JSONHelper.put(playEvent, "contentType", contentType);
        JSONHelper.put(playEvent, "parentId", parentId);
        Applytics.getInstance().track(playEvent);

        // Without media files the overlay is reset and a message shown, but only when a details
        // view is attached; without one, the code goes on to the file lookup.
        if (!model.hasMediaFiles() && mContentDetailsView != null) {
            mContentDetailsView.resetPlayerOverlay(false);
            mContentDetailsView.openPopupMessage(localize("no_media_files"));
            return;
        }

        // Unsubscribed users, or an explicit trailer request, get the clip files with play type 5
        // instead of the media files with play type 1.
        int playType = 1; // 1 = full movie, 5 = preview
        String key = "mediafiles";
        if (!model.isSubscribed() || mViewTrailer) {
            mIsPreview = true;
            key = "clipfiles";
            playType = 5;
            if (!model.hasClipFiles() && mContentDetailsView != null) {

                mContentDetailsView.resetPlayerOverlay(false);
                mContentDetailsView.openPopupMessage(localize("no_clip_files"));
                return;
            }
        }

        // Only the first file of the array is requested; a missing or empty array means no request
        // and nothing opens.
        JSONArray fileArray = model.data.optJSONArray(key);
        if (fileArray != null && fileArray.length() > 0) {
            JSONObject file = fileArray.optJSONObject(0);
            String mediaId = file.optString("id");
            loadMovieUrl(model.getId(), mediaId, playType);
        }

    }

    /**
     * Does nothing if either id is null. A reply with "url" stores it and opens it. A reply with
     * "retcode" resets the overlay and shows a popup: one specific code uses the localized key
     * "error_" plus the code, and any other code uses the generic message. A reply with neither
     * field changes nothing.
     */
    protected void loadMovieUrl(String contentId, String mediaId, int playType) {
        if (contentId != null && mediaId != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("contentid", contentId);
                params.put("mediaid", mediaId);
                params.put("playtype", playType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mUrlLoader = BackendProxy.getInstance().mContentDetailsManager.fetchPlaybackUrl(params, new OnJsonResult() {
                @Override
                public void onResult(JSONObject json) {
                    // The loader is cleared first, so a later prepare or stop does not abort a
                    // request that has already finished.
                    mUrlLoader = null;
                    if (json != null && json.has("url")) {
                        mContentModel.currentPlaybackUrl = json.optString("url");
                        openNow();
                    } else if (json != null && json.has("retcode") && mContentDetailsView != null) {
                        mContentDetailsView.resetPlayerOverlay(false);
                        if (json.optInt("retcode") != 85983487) {
                            mContentDetailsView.openPopupMessage(localize("unable_to_play_content"));
                        } else {
                            mContentDetailsView.openPopupMessage(localize("error_" + json.optInt("retcode")));
                        }
                    }
                }
            });
        }
    }

    /**
     * prepareProgramPlayback passes the channel id as contentId and the program id as playbillId.
     * Play type 9 (recording) also needs the recorder's mediaId, beginTime and endTime, and
     * without all three no request is made. Unlike loadMovieUrl, a reply without "url" shows no
     * message.
     */
    protected void loadCatchupUrl(String contentId, String playbillId, final int playType) {
        if (contentId != null && playbillId != null) {
            JSONObject params = new JSONObject();
            JSONHelper.put(params, "contentid", contentId);
            JSONHelper.put(params, "playtype", playType);
            JSONHelper.put(params, "playbillid", playbillId);
            if (playType == 9) {
                JSONObject recorder = mContentModel.getRecorder();
                if (recorder == null || !recorder.has("mediaId") || !recorder.has("beginTime") || !recorder.has("endTime")) {
                    return;
                }
                JSONHelper.put(params, "mediaid", mContentModel.getRecorderMediaId());
                JSONHelper.put(params, "begintime", mContentModel.getRecorderBeginTime());
                JSONHelper.put(params, "endtime", mContentModel.getRecorderEndTime());
            }

            mUrlLoader = BackendProxy.getInstance().mContentDetailsManager.fetchPlaybackUrl(params, new OnJsonResult() {
                @Override
                public void onResult(JSONObject json) {
                    mUrlLoader = null;
                    if (json != null && json.has("url")) {
                        try {
                            mContentModel.currentPlaybackUrl = json.getString("url");
                            mPlayer.mIsLive = false;
                            // openNow then overwrites mIsLive with mLiveContent.
                            openNow();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Every path that starts playback ends here. A null URL is reported by the
     * NO_PLAYBACK_URL_FOUND notification instead of opening the player.
     */
    protected void openNow() {
        mCurrentPlaybackUrl = mContentModel.currentPlaybackUrl;
        if (mCurrentPlaybackUrl == null) {
            NotificationCenter.postNotification("NO_PLAYBACK_URL_FOUND");
            return;
        }
        mPlayer.mIsLive = mLiveContent;
        mPlayer.mContentModel = mContentModel;
        //show the player
        mPlayer.open(mCurrentPlaybackUrl, 1);
    }

    /**
     * Reports IDLE when there is no player.
     */
    public AbstractPlayer.PlayerState getState() {
        if (mPlayer != null) {
            return mPlayer.getState();
        }
        return AbstractPlayer.PlayerState.IDLE;
    }

    /**
     * Returns the request saving the bookmark, or null when the user is not subscribed or the
     * content is live or a channel. A season saves against its current episode. For VOD the time
     * is copied and zeroed before the request, and the callback clears mBookmarkTask.
     */
    public URLLoader checkBookmark() {
        if (mContentModel != null && mContentModel.isSubscribed()) {
            if (mContentModel.isLive() || mContentModel.isChannel()) {
                return null;
            } else if (mContentModel.isSeason()) {
                JSONObject data = mContentModel.data, episode = mContentModel.getCurrentEpisode();
                return BackendProxy.getInstance().mRecentViewsManager.addSeasonBookmark(data, episode, mBookmarkTime, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject json) {
                    }
                });
            } else {
                JSONObject data = mContentModel.data;
                data = mContentModel.isSeason() ? mContentModel.getCurrentEpisode() : data;
                int bookmarkTime = mBookmarkTime;
                mBookmarkTime = 0;

                return BackendProxy.getInstance().mRecentViewsManager.addVODBookmark(data, bookmarkTime, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject json) {
                        mBookmarkTask = null;
                        mBookmarkTime = 0;
                    }
                });
            }
        }
        return null;
    }

    public void stop() {
        stop(false);
    }

    /**
     * A bookmark is saved only when it is not skipped and more than 5 seconds were reached: 5 s is
     * not saved, 6 s is. The time is then zeroed, the URL request aborted, the labels reset on the
     * UI thread, the player stopped and the overlay timer cancelled.
     */
    public void stop(boolean skipCheckBookmark) {
        if (!skipCheckBookmark && mBookmarkTime > 5) { // longer then 5 sec
            mBookmarkTask = checkBookmark();
        }
        mBookmarkTime = 0;
        if (mUrlLoader != null) {
            mUrlLoader.abort();
            mUrlLoader = null;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOverlay != null) {
                    mOverlay.resetBottomOverlay();
                }
                if (mPortraitOverlay != null) {
                    mPortraitOverlay.mBottomOverlay.setStartAndEndLabels("00:00", "00:00", 0);
                }
            }
        });

        if (mPlayer != null) {
            mPlayer.stop();
        }

        if (mOverlayTimer != null) {
            mOverlayTimer.cancel();
            mOverlayTimer = null;
        }

    }

    /**
     * mIsMoving is cleared before hideOverlay so that it cannot block the hide; the info and
     * language panels are also removed.
     */
    public void exitFullScreen() {
        mIsInFullScreen = false;
        mIsMoving = false;
        hideOverlay();
        mInfoView.removeFromParent();
        mLanguagesView.removeFromParent();
    }

    /**
     * Shows the landscape overlay directly, without starting the auto-hide timer.
     */
    public void enterFullScreen() {
        mIsInFullScreen = true;
        mOverlay.show();
        mPortraitOverlay.hide();
    }

    /**
     * Both episode buttons start disabled. For a season, the 1-based episode number becomes an
     * index compared with the list length. With 10 episodes, "1" gives index 0, so only next is
     * enabled; "10" gives index 9, so only previous is enabled. A number that is not an integer
     * leaves both disabled.
     */
    public void setupOverlays() {
        mOverlay.mSimilarContent.hide();
        mOverlay.mTopOverlay.setButtonsTouchDelegate(this);
        mOverlay.mMiddleOverlay.setButtonsTouchDelegate(this);
        mOverlay.mBottomOverlay.setButtonsTouchDelegate(this);
        mOverlay.mMiddleOverlay.setData(mContentModel.data);
        mOverlay.mBottomOverlay.setData(mContentModel.data);
        mOverlay.mMiddleOverlay.enablePrevious(false);
        mOverlay.mMiddleOverlay.enableNext(false);

        if (mContentModel.isSeason() && mContentModel.mEpisodeList != null) {
            JSONObject current = mContentModel.getCurrentEpisode();
            if (current != null) {
                ContentModel model = new ContentModel();
                model.data = current;
                String strNum = model.getEpisodeNum();
                if (JSONHelper.isInteger(strNum)) {
                    int num = Integer.valueOf(strNum) - 1;
                    mOverlay.mMiddleOverlay.enableNext(true);
                    if (num > 0) {
                        mOverlay.mMiddleOverlay.enablePrevious(true);
                    }
                    if (num == mContentModel.mEpisodeList.length() - 1) {
                        mOverlay.mMiddleOverlay.enableNext(false);
                    }
                }
            }
        }
    }

    /**
     * Needs a subscription and at least two episodes. The current episode is found by id, and the
     * one after the last is the first: with 3 episodes, index 2 moves to index 0. stop() runs
     * before currentEpisode is replaced, so the bookmark is saved for the episode that was
     * playing. If the id is not in the list, nothing happens.
     */
    public void nextEpisode() {
        if (!mContentModel.isSubscribed()) {
            return;
        }
        if (mContentModel.isEpisode() || mContentModel.isSeason()) {
            JSONArray episodes = mContentModel.mEpisodeList;
            if (episodes != null && episodes.length() > 1) {
                JSONObject current = mContentModel.getCurrentEpisode();
                if (current != null) {
                    String currentId = current.optString("id");
                    int max = episodes.length();
                    for (int i = 0; i < max; i++) {
                        JSONObject episode = JSONHelper.getJSONObject(episodes, i);
                        String episodeId = JSONHelper.getString(episode, "id");
                        if (currentId.equals(episodeId)) {
                            JSONObject next = i < max - 1 ? JSONHelper.getJSONObject(episodes, i + 1) : JSONHelper.getJSONObject(episodes, 0);
                            stop();
                            JSONHelper.put(mContentModel.data, "currentEpisode", next);
                            if (mContentDetailsView != null) {
                                mContentDetailsView.playEpisode();
                            }
                            break;
                        }

                    }
                }
            }
        }
    }

    /**
     * Same as nextEpisode, but moves backwards, and the one before the first is the last: index 0
     * with 3 episodes moves to index 2.
     */
    public void previousEpisode() {
        if (!mContentModel.isSubscribed()) {
            return;
        }
        if (mContentModel.isEpisode() || mContentModel.isSeason()) {
            JSONArray episodes = mContentModel.mEpisodeList;
            if (episodes != null && episodes.length() > 1) {
                JSONObject current = mContentModel.getCurrentEpisode();
                if (current != null) {
                    String currentId = current.optString("id");
                    int max = episodes.length();
                    for (int i = 0; i < max; i++) {
                        JSONObject episode = JSONHelper.getJSONObject(episodes, i);
                        String episodeId = JSONHelper.getString(episode, "id");
                        if (currentId.equals(episodeId)) {
                            JSONObject previous = i > 0 ? JSONHelper.getJSONObject(episodes, i - 1) : JSONHelper.getJSONObject(episodes, max - 1);
                            stop();
                            JSONHelper.put(mContentModel.data, "currentEpisode", previous);
                            if (mContentDetailsView != null) {
                                mContentDetailsView.playEpisode();
                            }
                            break;
                        }

                    }
                }
            }
        }
    }

    public void updateTopOverlay() {
        mOverlay.mTopOverlay.setData(mContentModel.data);
    }

    /**
     * Hides the middle controls while the spinner runs, so the play button is not drawn over it.
     */
    public void showLoader() {
        if (mLoadingIndicator.getVisibility() != View.VISIBLE) {
            mLoadingIndicator.show();
            mLoadingIndicator.startAnimation();
        }
        mLoadingIndicator.startAnimation();
        mOverlay.mMiddleOverlay.hide();
    }

    /**
     * Brings the middle controls back once the spinner is hidden.
     */
    public void hideLoader() {
        if (mLoadingIndicator.getVisibility() == View.VISIBLE) {
            mLoadingIndicator.hide();
        }
        mLoadingIndicator.stopAnimation();
        mOverlay.mMiddleOverlay.show();
    }

    /**
     * Always leaves full screen; for catch-up programs and episodes it also calls the navigation
     * view's onNavBarClick with index 0.
     */
    public void topBarBackHandler() {
        if (mContentDetailsView != null) {
            mContentDetailsView.exitFullScreen();
        }

        if (mContentModel != null && (mContentModel.isCatchupProgram() || mContentModel.isEpisode())) {
            if (mContentDetailsView != null) {
                mContentDetailsView.mNavigationView.onNavBarClick(0, null);
            }
        }
    }

    // PlayerDelegate
    @Override
    public void onPrepare() {
        // Duration arrives in milliseconds and is shown in seconds: 5400000 ms gives a 5400 s end
        // label on both overlays.
        mOverlay.mBottomOverlay.setStartAndEndLabels(DateHelper.secondsToString(0), DateHelper.secondsToString((int) (mPlayer.getDuration() / 1000)), 0);
        mPortraitOverlay.mBottomOverlay.setStartAndEndLabels(DateHelper.secondsToString(0), DateHelper.secondsToString((int) (mPlayer.getDuration() / 1000)), 0);
    }

    @Override
    public void onPause() {
        mOverlay.mMiddleOverlay.renderToggleButton(false);
        if (mContentDetailsView != null) {
            mContentDetailsView.mPlayerMaskImage.togglePlay(false);
        }
    }

    @Override
    public void onPlay() {
        // Consider start after coming back from background?
        if (mContentDetailsView != null && mContentDetailsView.mViewDisappeared) {
            pause();
        }
        if (mContentDetailsView != null) {
            mContentDetailsView.mPlayerMaskImage.mPlayButton.show();
        }
        hideLoader();
        mOverlay.mMiddleOverlay.renderToggleButton(true);
        if (mContentDetailsView != null) {
            mContentDetailsView.mPlayerMaskImage.togglePlay(true);
        }
        showOverlayAndHideAfterDelay();
    }

    @Override
    public void onStop() {
        // A COMPLETE state finishes the event as an end event; any other state finishes it as a
        // stop event. Either way it is sent once and then nulled.
        Date currentDate = new Date();

        if (mPlayer.getState() == AbstractPlayer.PlayerState.COMPLETE) {
            if (mPlayEvent != null) {
                JSONHelper.put(mPlayEvent, "name", mIsPreview ? "PLAY_TRAILER_END" : "MOVIE_END");
                JSONHelper.put(mPlayEvent, "endDate", currentDate);
                Applytics.getInstance().track(mPlayEvent);
                mPlayEvent = null;
            }
            if (mContentDetailsView != null) {
                if (mContentModel != null && (mContentModel.isSeason() || mContentModel.isEpisode())) {
                    // For series the next episode starts from a posted runnable, after the current
                    // onStop callback has returned; other content resets the details overlay.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPlayer.mStartPosition = 0;
                            nextEpisode();
                        }
                    }, 1);
                } else {
                    mContentDetailsView.resetPlayerOverlay((mContentModel != null && mContentModel.isSubscribed()));
                }
            }
        } else if (mPlayEvent != null) {
            JSONHelper.put(mPlayEvent, "name", mIsPreview ? "PLAY_TRAILER_STOP" : "MOVIE_STOP");
            JSONHelper.put(mPlayEvent, "endDate", currentDate);
            Applytics.getInstance().track(mPlayEvent);
            mPlayEvent = null;
        }

        if (mContentDetailsView != null) {
            mContentDetailsView.mPlayerMaskImage.togglePlay(false);
        }
        mOverlay.resetBottomOverlay();
    }

    @Override
    public void onBuffering() {
        // Buffering shows the spinner and hides the middle controls until onPlay hides it again.
        showLoader();
    }

    @Override
    public void onError() {
        // Clears every flag that makes hideOverlay return early, so the overlay can hide again
        // after a failure.
        mIsSeeking = false;
        mKeepOverlay = false;
        mIsMoving = false;
        D.IS_SCROLLING = false;
    }

    /**
     * Ignored while seeking, so the bar does not jump under the finger, and when the duration is
     * 0. With current 30500 and duration 61000, progress is 0.5 and the bookmark is 30 s.
     * mStartPosition follows the position, so a reopen resumes from there.
     */
    @Override
    public void onProgress(long current, long duration) {
        if (mIsSeeking || duration == 0) {
            return;
        }

        float progress = ((float) current / (float) duration);
        mBookmarkTime = (int) (current / 1000F);

        if (mPlayer != null) {
            mPlayer.mStartPosition = (int) current;
        }

        mOverlay.mBottomOverlay.mSeekBar.setProgress(progress);
        mPortraitOverlay.mBottomOverlay.mSeekBar.setProgress(progress);

        mPortraitOverlay.mBottomOverlay.setStartTimeLabel(current);
        mOverlay.mBottomOverlay.setStartTimeLabel(current);
    }

    @Override
    public void onSeekComplete() {
        mIsSeeking = false;
    }

    // TopBarTapHandler
    @Override
    public void onTopBarTap(UIComponent view, int action) {
        // Top bar actions: 0 is back, 1 opens the info panel, 2 opens the language picker, 3 likes
        // and 4 dislikes. For a season the like is applied to the current episode, but the buttons
        // are redrawn from the season data.
        switch (action) {
            case 0:
                topBarBackHandler();
                break;
            case 1:
                openInfoView();
                break;
            case 2:
                openLanguagesView();
                break;
            case 3: {
                JSONObject data = mContentModel.data;
                data = mContentModel.isSeason() ? mContentModel.getCurrentEpisode() : data;
                BackendProxy.getInstance().mLikesManager.manageLike(data, LikesManager.LikeState.LIKE);
                if(mContentDetailsView != null) {
                    mContentDetailsView.mActionButtons.renderActionButtons(mContentModel.data);
                }
                break;
            }
            case 4: {
                JSONObject data = mContentModel.data;
                data = mContentModel.isSeason() ? mContentModel.getCurrentEpisode() : data;
                BackendProxy.getInstance().mLikesManager.manageLike(data, LikesManager.LikeState.DISLIKE);
                if(mContentDetailsView != null) {
                    mContentDetailsView.mActionButtons.renderActionButtons(mContentModel.data);
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Shows the overlay when the one that fits the current mode is hidden. That is the landscape
     * overlay in landscape full screen, and the portrait overlay in portrait or on a landscape
     * tablet outside full screen. Otherwise it hides the overlays.
     */
    public void toggleOverlayVisibility() {
        boolean isPortrait = isPortrait();
        if((mOverlay.isHidden() && !isPortrait && mIsInFullScreen) || (mPortraitOverlay.isHidden() && (isPortrait || (!isPortrait && isTablet() && !mIsInFullScreen)))) {
            showOverlayAndHideAfterDelay();
        } else {
            hideOverlay();
        }
    }

    public void cancelOverlayTimer() {
        if(mOverlayTimer != null) {
            mOverlayTimer.cancel();
            mOverlayTimer = null;
        }
    }

    /**
     * Returns without hiding while seeking, moving, scrolling or a button is held; the timer is
     * not cancelled in that case, so the next tick tries again.
     */
    public void hideOverlay() {
        boolean isPortrait = isPortrait();
        if(mIsSeeking || mIsMoving || D.IS_SCROLLING || mKeepOverlay) {
            return;
        }

        if (isPortrait || (!isPortrait && isTablet() && !mIsInFullScreen)) {
            mOverlay.hide();
            mPortraitOverlay.hide();
        } else {
            // In landscape full screen the similar row slides to 50dp above the screen bottom over
            // 200 ms, and the overlay is hidden 1 ms after the slide ends.
            float translationY = getScreenHeight(false) - dpToPx(50);
            mOverlay.mSimilarContent.animate().setDuration(200).translationY(translationY);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOverlay.hide();
                }
            }, 201);
        }
        cancelOverlayTimer();
    }

    public void showOverlayAndHideAfterDelay() {
        boolean isPortrait = isPortrait();
        // Portrait, or a landscape tablet outside full screen, uses the portrait overlay;
        // landscape full screen uses the landscape overlay.
        if (isPortrait || (!isPortrait && isTablet() && !mIsInFullScreen)) {
            mOverlay.hide();
            mPortraitOverlay.show();
        } else {
            mPortraitOverlay.hide();
            if (mOverlay.mBottomOverlay.isHidden()) {
                mOverlay.mBottomOverlay.show();
            }
            mOverlay.show();
        }

        // The old timer is cancelled first so that only one timer runs. The task fires on the
        // Timer's own thread, first after 5000 ms and then every 5000 ms, so the hide is posted to
        // the UI thread.
        cancelOverlayTimer();
        mOverlayTimer = new Timer();
        mOverlayTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideOverlay();
                    }
                });
            }
        }, 5000, 5000);
    }

    public void openInfoView() {
        if (mContentModel == null) {
            return;
        }
        // The panel is removed before it is added again, since addView throws if the view already
        // has a parent.
        mInfoView.removeFromParent();
        mInfoView.setData(mContentModel.data);
        addView(mInfoView);
        mInfoView.animateIn();
    }

    public void openLanguagesView() {
        mLanguagesView.removeFromParent();

        JSONArray tracks = null, subtitles = null, selectedTracks = null, selectedSubtitles = null;
        // Track lists come only from a SquadeoPlayer; with any other player the picker gets null
        // arrays.
        if (mPlayer != null && mPlayer instanceof SquadeoPlayer) {
            tracks = mPlayer.getAudios();
            subtitles = mPlayer.getSubtitles();
            selectedTracks = ((SquadeoPlayer) mPlayer).getSelectedAudios();
            selectedSubtitles = ((SquadeoPlayer) mPlayer).getSelectedSubtitles();
        }

        mLanguagesView.resetLanguages();
        mLanguagesView.setDataArray(tracks, selectedTracks, subtitles, selectedSubtitles);

        addView(mLanguagesView);
        mLanguagesView.mDelegate = new PlayerLanguagePicker.LanguagesDelegate() {
            @Override
            public void didSelectItems(JSONArray tracks, JSONArray subtitles) {
                if (subtitles != null && subtitles.length() > 0) {
                    JSONObject subtitle = subtitles.optJSONObject(0);
                    if (subtitle != null && subtitle.has("value")) {
                        subtitle.optString("value");
                        mPlayer.setSubtitles(subtitle);
                    }
                }

                if (tracks != null && tracks.length() > 0) {
                    JSONObject language = tracks.optJSONObject(0);
                    if (language != null) {
                        String lang = language.optString("value");
                        if (mLastSelectedAudioLanguage == null || !lang.equals(mLastSelectedAudioLanguage)) {
                            mLastSelectedAudioLanguage = lang;
                            mPlayer.setAudio(language);
                        }
                    }
                }
            }
        };
        mLanguagesView.animateIn();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on this view goes to the gesture detector, whose result decides whether the
        // touch is consumed.
        return mGestureDetector.onTouchEvent(event);
    }

    public void hideSimilarContent() {
        mOverlay.mSimilarContent.hide();
    }

    // PlayerProgressDelegate
    @Override
    public void onProgressChange(float progress) {
        // Clamped to 0..1. While dragging, only the labels move and mIsSeeking blocks onProgress:
        // 0.25 of a 3600000 ms duration shows 900000 ms.
        if (progress < 0) { progress = 0; }
        if (progress > 1) { progress = 1; }
        mIsSeeking = true;
        float seek = progress * mPlayer.getDuration();
        mOverlay.mBottomOverlay.setStartTimeLabel((long) seek);
        mPortraitOverlay.mBottomOverlay.setStartTimeLabel((long) seek);
    }

    @Override
    public void onProgressRelease(float progress) {
        if (progress < 0) { progress = 0; }
        if (progress > 1) { progress = 1; }
        // The player seeks only on release, at the clamped fraction of the duration;
        // onSeekComplete also clears mIsSeeking.
        float seek = progress * mPlayer.getDuration();
        mPlayer.seekTo(seek);
        mIsSeeking = false;
    }

    // SimilarContentCell
    @Override
    public void onItemClick(JSONObject json) {
        // While a season plays, a tapped item becomes its current episode and is played in place.
        if(mContentModel.isSeason()) {
            JSONHelper.put(mContentModel.data, "currentEpisode", json);
            if (mContentDetailsView != null) {
                mContentDetailsView.playEpisode();
            }
        } else {
            ContentModel model = new ContentModel();
            model.data = json;
            // && binds tighter than ||. The details screen is replaced through the Router when a
            // season is opened from a non-season screen, or the other way round; a same-kind item
            // is sent as the CONTENT_DETAILS notification instead.
            if (model.isSeason() && mContentDetailsView != null && !(mContentDetailsView instanceof ContentDetailsSeason) || !model.isSeason() && mContentDetailsView instanceof ContentDetailsSeason) {
                mContentDetailsView.mNavigationView.popView(false);
                Router.getInstance().openContentDetails(json, false);
            } else {
                NotificationCenter.postNotification("CONTENT_DETAILS", json);
            }
        }
    }

    @Override
    public void onTouchUp() {
        // Releasing an overlay button lets the timer hide the overlay again.
        mKeepOverlay = false;
    }

    @Override
    public void onTouchDown() {
        // Holding an overlay button keeps hideOverlay from hiding it.
        mKeepOverlay = true;
    }

    public void resume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    public void pause() {
        mPlayer.pause();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Rotating into portrait hides the overlays.
        if(isPortrait()) {
            hideOverlay();
        }
    }

    @Override
    public void onNotification(String notification, Object data) {
        // The data is the background flag: true pauses the player, while false restores the video
        // view and toggles pause. mShouldOpenPlayer is cleared in both cases.
        boolean bg = (boolean) data;
        if (notification != null && notification.equals("APP_IN_PAUSE_STATE")) {
            if (mPlayer != null) {
                mPlayer.mShouldOpenPlayer = false;
                if (bg) {
                    mPlayer.pause();
                } else {
                    mPlayer.restoreVideoView();
                    mPlayer.togglePause();
                }
            }
        }
    }

    @Override
    public void destroy() {
        if(mPlayer != null) {
            mPlayer.destroy();
        }
        NotificationCenter.removeObserver(this);
        // Clearing the shared reference makes the next getInstance build a new player.
        sharedInstance = null;
    }

    /**
     * Seek range updates are ignored.
     */
    @Override
    public void onSeekRangeUpdated(int range) {

    }
}
