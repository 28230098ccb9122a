/*
 * Wraps a VOPlayer in a view that adds its own surface view as a child. It turns a play URL into
 * prepared and started playback, and reports progress, buffering, completion, errors and audio and
 * subtitle track lists to the delegate. open() stores the URL and, one second later on the UI
 * thread, openNow() marks an open as pending; the player is then created either at once, if the
 * surface already exists, or later in surfaceCreated(). createPlayer() configures stream, DRM
 * credentials and analytics session and calls prepareAsync(), and onPrepared() starts playback
 * when an open is pending, starts a one-second progress timer and collects tracks. The shared
 * fields mCurrentState, mShouldOpenPlayer and mSurfaceCreated decide which path runs, and
 * release() clears track state, timers and the analytics session before each new open.
 */
package qa.ooredoo.ooredootv.middleware;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.telvanex.drm.VOVerimatrixAgent;
import com.telvanex.voplayer.VOAudioTrack;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSubtitleTrack;
import com.telvanex.voplayer.VOSurfaceView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.analytics.LVAgamaPlugin;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.Tools;

/**
 * One object receives every player event and every surface lifecycle change: initPlayer()
 * registers it as all six player listeners, and createSurface() adds it as the holder callback.
 */
public class SquadeoPlayer extends AbstractPlayer implements VOPlayer.OnCompletionListener, VOPlayer.OnErrorListener, VOPlayer.OnPreparedListener, VOPlayer.OnBufferingUpdateListener, VOPlayer.OnInfoListener, VOPlayer.OnSeekCompleteListener, SurfaceHolder.Callback {

    // PROPERTIES
    private static final String TAG = SquadeoPlayer.class.getSimpleName() + ":vianeos";
    /**
     * Runs updateProgress() every second once the player is prepared; seekTo() and release() stop
     * it, and onSeekComplete() restarts it.
     */
    private Timer mProgressTimer;
    protected String mPlayURL;
    protected VOSurfaceView mSurfaceView;
    protected VOPlayer mSquadeoPlayer;
    /**
     * Pending delayed open; non-null only between open() and its first tick, or until
     * cancelOpenDelay() runs.
     */
    public Timer mOpenDelay;
    protected int mVideoType;
    protected String mSubtitleTrackName;
    protected int mSubtitleTrackType;
    /**
     * Two entries read from the player, start at index 0 and end at index 1; mSeekableLength is
     * their difference, so a range of [100, 400] gives 300, and it stays 0 until a range is read.
     */
    protected int[] mSeekableRange;
    protected int mSeekableLength;
    /**
     * Each track array holds JSONObjects with "name", "value" and "lang", where "lang" is the
     * track object itself; the selected arrays hold at most one entry, the first track reported as
     * selected.
     */
    protected JSONArray mAudiosArray;
    protected JSONArray mSelectedAudios;
    protected JSONArray mSubtitlesArray;
    protected JSONArray mSelectedSubtitles;
    private String mDebugInstanceName = SquadeoPlayer.class.getName();

    // Flags
    protected boolean mSurfaceCreated;

    public static final boolean IsTesting = false;

    // debug option
    public static final boolean DEBUG_OPTION = false; // switch to true to show debug details

    // CONSTRUCTOR
    public SquadeoPlayer(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Runs after the base initialization, so the view has a surface whose callback can trigger
        // player creation.
        createSurface();
    }

    // Surface Configuration
    //============================================================================

    public void createSurface() {
        mProgressTimer = null;

        // The old holder's callback is removed before the view is dropped, so a discarded surface
        // can no longer call surfaceCreated() or surfaceDestroyed() on this object.
        if (mSurfaceView != null) {

            if (mSurfaceView.getHolder() != null) {
                mSurfaceView.getHolder().removeCallback(this);
            }

            removeView(mSurfaceView);
        }

        mSurfaceView = new VOSurfaceView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mSurfaceView.setLayoutParams(params);

        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView);
        // A fresh surface alone never opens playback; surfaceCreated() only calls createPlayer()
        // after openNow() sets this flag again.
        mShouldOpenPlayer = false;
    }

    //<editor-fold desc="INIT PLAYER">
    //=========================================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unhandled, so the events go to the views around the
        // player.
        return false;
    }

    private void initPlayer() {

        // Every listener points back to this object, and the new player starts in IDLE so
        // createPlayer() skips its extra reset.
        mSquadeoPlayer = new VOPlayer(getContext());
        mSquadeoPlayer.setOnCompletionListener(this);
        mSquadeoPlayer.setOnErrorListener(this);
        mSquadeoPlayer.setOnPreparedListener(this);
        mSquadeoPlayer.setOnBufferingUpdateListener(this);
        mSquadeoPlayer.setOnInfoListener(this);
        mSquadeoPlayer.setOnSeekCompleteListener(this);

        mSquadeoPlayer.setScreenOnWhilePlaying(true);

        //Enable the benchmark measurement of Video Experience
        mSquadeoPlayer.setVideoExperienceBenchmarkEnabled(true);

        mCurrentState = PlayerState.IDLE;
    }

    //=========================================

    //<editor-fold desc="LOAD & OPEN PLAYER">
    //=========================================

    @Override
    public void open(String playURL, int videoType) {
        // release() clears mPlayURL when a player exists, so the new URL has to be stored after
        // it, not before.
        release();

        mPlayURL = playURL;
        mVideoType = videoType;

        cancelOpenDelay();

        // Although scheduled at a fixed rate of one second, openNow() cancels the timer on its
        // first tick, so the open runs once, one second after open(); runOnUiThread moves it off
        // the timer's background thread.
        mOpenDelay = new Timer();
        mOpenDelay.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openNow();
                    }
                });
            }
        }, 1000, 1000);
    }

    protected void cancelOpenDelay() {
        if (mOpenDelay != null) {
            mOpenDelay.cancel();
            mOpenDelay = null;
        }
    }

    public void openNow() {
        this.cancelOpenDelay();

        // The flag is set before the surface check, so if no surface exists yet, surfaceCreated()
        // performs the pending createPlayer() when it arrives.
        mShouldOpenPlayer = true;

        Log.d("inside openNow", "before mSurfaceCreated:" + String.valueOf(mSurfaceCreated));
        if (mSurfaceCreated) {
            Log.d("inside openNow", "inside mSurfaceCreated:" + String.valueOf(mSurfaceCreated));
            createPlayer();
        }


    }

    public void createPlayer() {

        // Without a URL nothing happens, for example after release() has cleared it.
        if (mPlayURL == null) return;

        Log.d(TAG, "inside createPlayer");
        cancelOpenDelay();


        // The first call builds the player; later calls reset any player that is not IDLE before
        // the new data source is set.
        if (mSquadeoPlayer == null) initPlayer();
        else if (mCurrentState != PlayerState.IDLE) {
            mSquadeoPlayer.reset();
            mCurrentState = PlayerState.IDLE;
        }

        try {

            mSquadeoPlayer.reset();
            mSquadeoPlayer.setDataSource(getContext(), Uri.parse(mPlayURL));
            mSquadeoPlayer.setHttpStreamingTypicalBitrate(500000);


            HashMap customOptions = new HashMap();
            // Video type 0 maps to sensitivity 2 and type 1 to sensitivity 1; any other type
            // leaves the map empty, though it is still passed to the player.
            if (mVideoType == 0) {
                customOptions.put("AdaptiveBitrateSensitivity", 2);
            } else if (mVideoType == 1) {
                customOptions.put("AdaptiveBitrateSensitivity", 1);
            }

            mSquadeoPlayer.setCustomMode(customOptions);

            //get vendor credentials
            String bootAddress = REDDevice.getInstance().getBootAddress();
            String companyName = REDDevice.getInstance().getCompanyName();
            VOVerimatrixAgent agentVerimatrix = mSquadeoPlayer.getAgentVerimatrix();
            // Credentials are only pushed when present, so a null value leaves the agent's own
            // setting untouched.
            if (bootAddress != null) {
                agentVerimatrix.setBootAddress(bootAddress);
            }
            if (companyName != null) {
                agentVerimatrix.setCompanyName(companyName);
            }


            mSquadeoPlayer.enableSubtitlesOSD(true);
            // 1.7777778 is 16 divided by 9, so every stream is displayed at a 16:9 ratio.
            mSquadeoPlayer.forceDisplayAspectRatio(1.7777778f);
            mSquadeoPlayer.setVideoView(mSurfaceView);

            //enable event playlists for live http streaming
            if (mIsLive) {
                // Event playlists are requested only for live content; if the player rejects them,
                // the exception is printed and preparation continues.
                try {
                    mSquadeoPlayer.setHttpStreamingEventPlaylistEnabled(true);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            mSquadeoPlayer.setDebugOption(VOPlayer.DebugOption.DBG_OPT_SHOW_PLAYER_INFO, DEBUG_OPTION);

            try {
                // Subtitles start hidden, and only setSubtitles() turns them visible.
                mSquadeoPlayer.setSubtitleVisibility(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The session name is the channel name, or the content name when the channel name is
            // null or empty, and stays empty without a content model.
            String sessionName = "";
            if (null != mContentModel) {
                sessionName = mContentModel.getChannelName();
                if (null == sessionName || sessionName.isEmpty()) {
                    sessionName = mContentModel.getContentName();
                }
            }
            // A new analytics session starts on each createPlayer() before preparation begins;
            // release() stops it.
            LVAgamaPlugin.getInstance().startPlaybackSession(mSquadeoPlayer,sessionName);
            mSquadeoPlayer.prepareAsync();

        } catch (IOException e) {
            // A data source that cannot be set reports onError() and leaves the player reset, with
            // no prepare requested.
            e.printStackTrace();
            if (mDelegate != null) {
                mDelegate.onError();
            }
        }

    }

    protected void startUpdatingProgress() {

        // Cancelling first keeps a single progress timer alive; the zero delay sends the first
        // update immediately.
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
            mProgressTimer = null;
        }

        mProgressTimer = new Timer();
        mProgressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        }, 0, 1000);

    }

    protected void updateProgress() {
        // Progress is only reported while a delegate, a player and a surface view all exist.
        if (mDelegate != null && mSquadeoPlayer != null && mSurfaceView != null) {
            int cp = mSquadeoPlayer.getCurrentPosition();
            int duration = mSquadeoPlayer.getDuration();

            mDelegate.onProgress(cp, duration);
        }
    }

    //=========================================

    //<editor-fold desc="ABSTRACT PLAYER">
    //=========================================

    @Override
    public int getSeekableLength() {
        // Set by onInfo() and onPrepared() from the player's seekable range.
        return mSeekableLength;
    }

    @Override
    public View getRenderView() {
        return mSurfaceView;
    }

    /**
     * Clears cached tracks, the remembered subtitle choice, timers and the analytics session, but
     * the VOPlayer itself survives for reuse by createPlayer().
     */
    private void release() {
        mSubtitleTrackName = null;
        mSubtitleTrackType = 0;
        mAudiosArray = null;
        mSelectedAudios = null;
        mSubtitlesArray = null;
        mSelectedSubtitles = null;

        if (mSquadeoPlayer != null) {
            // Asks the player to clear the video view on the reset that follows.
            mSquadeoPlayer.setClearVideoViewAtReset(true);
            mSquadeoPlayer.reset();
            mCurrentState = PlayerState.IDLE;
            mPlayURL = null;
        }

        stopProgressTimer();
        cancelOpenDelay();
        LVAgamaPlugin.getInstance().stopPlaybackSession();
    }

    @Override
    public void destroy() {
        // release() runs first so timers and the analytics session end before the player itself is
        // released.
        release();
        if (mSquadeoPlayer != null) {
            mSquadeoPlayer.release();
        }
    }


    @Override
    public void togglePause() {
        // The player's own isPlaying() decides the direction; state and delegate change only after
        // pause() or start() returns, and an exception leaves both unchanged.
        VOPlayer player = this.mSquadeoPlayer;
        if (player == null) {
            return;
        }

        try {
            if (player.isPlaying()) {
                player.pause();
                this.mCurrentState = PlayerState.PAUSED;
                if (this.mDelegate != null) {
                    this.mDelegate.onPause();
                }
            } else {
                player.start();
                this.mCurrentState = PlayerState.PLAYING;
                if (this.mDelegate != null) {
                    this.mDelegate.onPlay();
                }
            }
        } catch (Exception e) {
            Log.d("VoPlayer exception", "togglePause");
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 when no player exists; otherwise the player's int duration is widened to long.
        long duration = 0;

        if (mSquadeoPlayer != null) {
            duration = (long) mSquadeoPlayer.getDuration();
        }

        return duration;
    }

    protected void stopProgressTimer() {
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }

    @Override
    public void resume() {
        // After the surface is reattached, the player is told to start or pause again to match its
        // current isPlaying() result, and the delegate gets the matching event.
        super.resume();
        VOPlayer player = mSquadeoPlayer;
        if (player != null) {

            restoreVideoView();
            if (player.isPlaying()) {
                player.start();
                if (mDelegate != null) {
                    mDelegate.onPlay();
                }
            } else {
                player.pause();
                if (mDelegate != null) {
                    mDelegate.onPause();
                }
            }
        }
    }

    @Override
    public void pause() {
        // Unlike togglePause(), this leaves mCurrentState and the delegate untouched.
        if (mSquadeoPlayer != null) {
            try {
                mSquadeoPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public PlayerState getState() {
        return mCurrentState;
    }

    //=========================================

    //<editor-fold desc="DELEGATE PLAYER">
    //=========================================

    @Override
    public void seekTo(float position) {
        // The float is truncated, so 12345.7 seeks to 12345; progress reports stop until
        // onSeekComplete() restarts the timer.
        super.seekTo(position);
        if (mSquadeoPlayer != null) mSquadeoPlayer.seekTo((int) position);
        stopProgressTimer();
    }

    @Override
    public boolean isPlaying() {
        if (mSquadeoPlayer != null) {
            // Falls back to the base class answer when no player exists.
            return mSquadeoPlayer.isPlaying();
        }
        return super.isPlaying();
    }
    //</editor-fold>

    //=========================================

    //<editor-fold desc="LIFECYCLE CALLBACKS">
    //=========================================

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("inside surfaceCreated:", "mSurfaceCreated");
        // A surface with a pending open and no opened player creates the player. Otherwise the
        // surface only reattaches the existing player to the view.
        if (mShouldOpenPlayer && (mSquadeoPlayer == null || mCurrentState == PlayerState.IDLE)) {
            Log.d("inside function:", "mSurfaceCreated");
            createPlayer();
        } else if (mSquadeoPlayer != null) {

            // A missing surface view is rebuilt, and its own surfaceCreated() follows; otherwise
            // the existing player is reattached to the current view.
            if (mSurfaceView == null) {
                createSurface();
            } else {
                mSquadeoPlayer.setVideoView(mSurfaceView);
            }
        }

        // Set only after the branches above, so a later openNow() knows it may create the player
        // directly.
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("Surface Changed", "inside surface changed width=" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that openNow() waits for the next surfaceCreated() instead of creating the
        // player without a surface.
        mSurfaceCreated = false;
        Log.d("Surface Destroyed", "inside surface destroyed");
    }

    //=========================================

    //<editor-fold desc="OTHER CALLBACKS">
    //=========================================

    @Override
    public void onBufferingUpdate(VOPlayer vmPlayer, int percent) {

        Log.d("SquadeoPlayer:DEBUG", "onBufferingUpdate: percentage" + String.valueOf(percent));

        // Only 100 percent counts as playing; any other value, for example 45, sets BUFFERING and
        // calls onBuffering().
        if (percent == 100) {
            mCurrentState = PlayerState.PLAYING;
            if (mDelegate != null) {

                mDelegate.onPlay();

            }
        } else {
            mCurrentState = PlayerState.BUFFERING;
            if (mDelegate != null) {
                mDelegate.onBuffering();
            }
        }
    }

    @Override
    public void onCompletion(VOPlayer vmPlayer) {

        // The COMPLETE state and onStop() are both applied only when a delegate is set.
        if (mDelegate != null) {

            mCurrentState = PlayerState.COMPLETE;
            mDelegate.onStop();

        }
    }

    @Override
    public boolean onError(VOPlayer vmPlayer, int type, int code) {

        // Type 2 and code 5 produce "onError 2-5", since the char '-' is appended to the string.
        String errorMessage = "onError " + type + '-' + code;
        Log.d(mDebugInstanceName, errorMessage);

        if (mDelegate != null) {
            mDelegate.onError();
        }

        return false;
    }

    @Override
    public boolean onInfo(VOPlayer vmPlayer, int type, int code) {

        // Types not listed here fall through the switch untouched, and every type returns false.
        switch (type) {

            // seekable range changed
            case 1013:
                // The range is read again each time this event arrives, so getSeekableLength()
                // follows the live window.
                mSeekableRange = mSquadeoPlayer.getHttpStreamingSeekableRange();
                mSeekableLength = mSeekableRange[1] - mSeekableRange[0];
                if (mDelegate != null) {

                }
                break;

            case 4001:
                break;

            // benchmark event
            case 6000:
                handleBenchmarkInfoEvent(code);
                break;

            // subtitle update
            case 2000:
                // Only code 2003 of this type reapplies the remembered subtitle track.
                if (2003 == code) {
                    handleSubtitleTrackUpdate();
                }
                break;
        }
        return false;
    }

    private void handleSubtitleTrackUpdate() {
        // Reapplies the track chosen in setSubtitles() unless none was chosen or its type is 1, 3
        // or 6.
        if (mSubtitleTrackName != null
                && 1 != mSubtitleTrackType
                && 3 != mSubtitleTrackType
                && 6 != mSubtitleTrackType) {
            mSquadeoPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
        }
    }

    @Override
    public void onPrepared(VOPlayer vmPlayer) {

        // A prepared callback that arrives after the field has been cleared is ignored.
        if (mSquadeoPlayer == null) {
            return;
        }

        mSquadeoPlayer = vmPlayer;

        mSquadeoPlayer.changeDisplayMode(0);

        Log.d(TAG, "inside onPrepared");

        // Playback starts only for a pending open; live streams start and read their seekable
        // range, other content starts at mStartPosition.
        if (mShouldOpenPlayer) {
            if (mIsLive) {
                mSquadeoPlayer.start();

                // Get the seekable range for Live.
                mSeekableRange = mSquadeoPlayer.getHttpStreamingSeekableRange();
                mSeekableLength = mSeekableRange[1] - mSeekableRange[0];

            } else {
                mSquadeoPlayer.startAt(mStartPosition);

            }
        }

        // READY is set whether or not playback started, and the track lists are rebuilt so the
        // selected arrays describe the newly prepared stream.
        mCurrentState = PlayerState.READY;
        startUpdatingProgress();
        getAudios();
        getSubtitles();
        mSquadeoPlayer.setLooping(false);

        if (mDelegate != null) {
            mDelegate.onPrepare();
        }
    }

    @Override
    public void onSeekComplete(VOPlayer vmPlayer) {

        // Progress reporting resumes first; then PLAYING, READY or BUFFERING restarts playback,
        // and any other state, such as PAUSED, keeps it paused.
        startUpdatingProgress();

        if (mCurrentState == PlayerState.PLAYING || mCurrentState == PlayerState.READY
                || mCurrentState == PlayerState.BUFFERING) {
            vmPlayer.start();
        } else {
            vmPlayer.pause();
        }

    }


    @Override
    public void stop() {
        // The flag is cleared before release() so that a later surfaceCreated() does not recreate
        // the player.
        mShouldOpenPlayer = false;
        release();

        if (mDelegate != null) {
            mCurrentState = PlayerState.IDLE;
            mDelegate.onStop();
        }
    }

    // Utilities
    //============================================================================

    private String transformLanguage(String language) {

        // Only "eng" and "ara" are rewritten, to "en" and "ar"; a null language would throw in the
        // switch, so callers skip null first.
        switch (language) {
            case "eng":
                return "en";
            case "ara":
                return "ar";
            default:
                return language;
        }

    }

    public JSONArray getSelectedAudios() {
        // Null until a track query finds tracks, and again after release().
        return mSelectedAudios;
    }

    public JSONArray getSelectedSubtitles() {
        return mSelectedSubtitles;
    }

    // AUDIO & SUBTITLES
    //============================================================================

    @Override
    public JSONArray getAudios() {

        // verify player
        if (mSquadeoPlayer == null) {
            // With no player, or no tracks below, the base class answer is returned and the cached
            // arrays keep their previous values.
            return super.getAudios();
        }

        // first obtain audio tracks
        VOAudioTrack audiotracks[] = null;
        try {
            audiotracks = mSquadeoPlayer.getAudioTracks();
        } catch (Exception e) {
            Log.d(TAG, "could not getAudioTracks");
            e.printStackTrace();
        }

        // realistically validate response
        if (audiotracks == null || audiotracks.length <= 0) {
            return super.getAudios();
        }

        // convert obtained responses
        int count = audiotracks.length;
        JSONArray audioTracks = new JSONArray();
        // Rebuilt on every successful call so a stale selection is not carried over.
        mSelectedAudios = new JSONArray();

        for (int i = 0; i < count; i++) {

            VOAudioTrack audioTrack = audiotracks[i];
            if (audioTrack == null) {
                continue;
            }

            // obtain audio track description
            String language = audioTrack.getLanguage();
            if (language == null) {
                continue;
            }

            // Beautifying the display language
            language = transformLanguage(language);
            // The transformed code, for example "en" from "eng", goes through D.localize only when
            // Tools.isValidISOLanguage accepts it; otherwise the code itself is shown.
            String displayLanguage = Tools.isValidISOLanguage(language) ? D.localize(language) : language;

            // construct dictionary objects

            JSONObject object = new JSONObject();
            JSONHelper.put(object, "name", displayLanguage);
            JSONHelper.put(object, "value", language);
            // setAudio() casts this value back to VOAudioTrack, so only objects built here can
            // select a track.
            JSONHelper.put(object, "lang", audioTrack);
            audioTracks.put(object);

            // The first selected track wins, and later selected ones are ignored.
            if (audioTrack.IsSelected() && mSelectedAudios.length() == 0) {
                mSelectedAudios.put(object);
            }
        }

        // success
        mAudiosArray = audioTracks;
        return mAudiosArray;
    }

    @Override
    public JSONObject getAudioTrack() {
        return super.getAudioTrack();
    }

    @Override
    public JSONArray getSubtitles() {

        // verify player
        if (mSquadeoPlayer == null) {
            return super.getSubtitles();
        }

        // first obtain subtitle tracks
        VOSubtitleTrack[] subtitletrack = null;
        try {
            subtitletrack = mSquadeoPlayer.getSubtitleTracks();
        } catch (Exception e) {
            Log.d(TAG, "could not getSubtitleTracks");
            e.printStackTrace();
        }

        // realistically validate response
        if (subtitletrack == null || subtitletrack.length <= 0) {
            return super.getSubtitles();
        }

        // convert obtained responses
        int count = subtitletrack.length;
        JSONArray subtitles = new JSONArray();
        mSelectedSubtitles = new JSONArray();

        for (int i = 0; i < count; i++) {

            VOSubtitleTrack subtitlesTrack = subtitletrack[i];
            String language = subtitlesTrack.getLanguage();
            String name = subtitlesTrack.getName();
            int type = subtitlesTrack.getSubtitleType();

            if (language == null) {
                continue;
            }

            // Beautifying the display language
            if (Tools.isValidISOLanguage(transformLanguage(language))) {

                // The track's own name is kept unless the transformed language is valid; "value"
                // stores the raw language, unlike audio, which stores the transformed code.
                name = D.localize(transformLanguage(language));
            }

            // construct dictionary objects
            JSONObject object = new JSONObject();
            JSONHelper.put(object, "name", name);
            JSONHelper.put(object, "value", language);
            JSONHelper.put(object, "lang", subtitlesTrack);

            if (subtitlesTrack.IsSelected() && mSelectedSubtitles.length() == 0) {
                mSelectedSubtitles.put(object);
            }

            subtitles.put(object);
        }

        // success
        mSubtitlesArray = subtitles;
        return subtitles;
    }

    @Override
    public void setSubtitles(JSONObject json) {
        // Only objects carrying a "lang" track, as built by getSubtitles(), are accepted.
        if (json == null || !json.has("lang")) {
            return;
        }

        VOSubtitleTrack subtitlesTrack = (VOSubtitleTrack) json.opt("lang");

        try {
            String name = subtitlesTrack.getName();
            int type = subtitlesTrack.getSubtitleType();

            // Name and type are remembered so handleSubtitleTrackUpdate() can apply the same track
            // again when the player reports a subtitle update.
            mSubtitleTrackName = name;
            mSubtitleTrackType = type;
            mSquadeoPlayer.setSubtitleTrack(name, type);
            mSquadeoPlayer.setSubtitleVisibility(true);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAudio(JSONObject json) {
        // The base class sees every call, even one that is then ignored here for lacking a track.
        super.setAudio(json);

        if (json == null || !json.has("lang")) {
            return;
        }

        if (mSquadeoPlayer != null) {
            try {

                VOAudioTrack audioTrack = (VOAudioTrack) json.opt("lang");

                // The track is switched by its name, not by its language.
                String name = audioTrack.getName();
                mSquadeoPlayer.setAudioTrack(name);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void restoreVideoView() {
        // Reattaches the player to the current surface view; resume() calls this before restarting
        // or pausing.
        VOPlayer player = this.mSquadeoPlayer;
        if (player != null && mSurfaceView != null) {
            player.setVideoView(mSurfaceView);
        }
    }

    @Override
    public void changePlaybackUrl(String playbackUrl) {
        // Only the stored URL changes; it takes effect the next time createPlayer() runs.
        this.mPlayURL = playbackUrl;
    }

    // Status notifications
    //============================================================================

    // status messages are currently not displayed
    private void setNotification(String message) {
    }

    private void handleBenchmarkInfoEvent(int extra) {
        // 6001 and 6002 map to fixed messages, and any other value is included in the text.
        if (6001 == extra) {
            setNotification("Benchmark running");
        } else if (6002 == extra) {
            setNotification("Opening");
        } else {
            setNotification("handleBenchmarkInfoEvent - unknown extra value: " + extra);
        }
    }


}
