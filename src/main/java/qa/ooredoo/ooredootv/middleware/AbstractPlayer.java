/*
 * Base player component: a UIComponent whose playback, seek, track, subtitle and quality methods
 * are empty or return neutral defaults (false, 0, null, UNKNOWN) for subclasses to override.
 * setPlayerDelegate is the only method with behaviour; it stores a PlayerDelegate that receives
 * state, progress and seek callbacks. The public fields carry per-playback flags, a start
 * position, a progress value and the content model, with no logic here that reads them.
 */
package qa.ooredoo.ooredootv.middleware;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;

public class AbstractPlayer extends UIComponent {


    public boolean mShouldOpenPlayer;
    /**
     * This public delegate is separate from mDelegate; setPlayerDelegate writes only mDelegate and
     * leaves this field as it is.
     */
    public PlayerDelegate delegate;
    public int mStartPosition = 0;
    public boolean mIsTSTV;
    public boolean mIsLive;
    public int mProgramProgress;
    public ContentModel mContentModel = null;

    public enum PlayerState {
        PLAYING,
        STOPPED,
        COMPLETE,
        PAUSED,
        BUFFERING,
        ERROR,
        READY,
        IDLE,
        UNKNOWN
    }

    protected PlayerDelegate mDelegate;
    /**
     * Nothing here assigns this, and getState ignores it and always returns UNKNOWN.
     */
    protected PlayerState mCurrentState;

    public AbstractPlayer(@NonNull Context context) {
        super(context);
    }

    public PlayerState getState() {
        return PlayerState.UNKNOWN;
    }

    public void setPlayerDelegate(PlayerDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void open(String url) {
    }

    public void open(String url, int videoType) {
    }

    public void play() {
    }

    public boolean isPlaying() {
        return false;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void renderSurfaceView() {
    }

    public void restoreVideoView() {
    }

    public void changePlaybackUrl(String url) {
    }

    /**
     * The base class gives the float argument no unit or range; that is left to overriding
     * players.
     */
    public void seekTo(float f) {
    }

    public long getDuration() {
        return 0;
    }

    public long getPosition() {
        return 0;
    }

    public int getSeekableLength() {
        return 0;
    }

    public void togglePause() {
    }

    public void setDisplay(int top, int bottom, int width, int height) {
    }

    public View getRenderView() {
        return null;
    }

    public JSONArray getAudios() {
        return null;
    }

    public JSONObject getAudioTrack() {
        return null;
    }

    public JSONArray getSubtitles() {
        return null;
    }

    public void setAudio(JSONObject object) {
    }

    public JSONArray getVideoQuality() {
        return null;
    }

    public void setVideoQuality(int index) {
    }

    public JSONArray getQualityData() {
        return null;
    }

    public void setSubtitles(JSONObject object) {
    }

    /**
     * destroy overrides UIComponent's version with an empty body; release is private and empty, so
     * subclasses cannot override it.
     */
    @Override
    public void destroy() {
    }

    private void release() {
    }

    /**
     * This is the callback set stored by setPlayerDelegate. onProgress carries the current time
     * and duration as longs, and onSeekRangeUpdated carries the seekable range as an int.
     */
    public interface PlayerDelegate {
        void onPrepare();

        void onPlay();

        void onStop();

        void onPause();

        void onError();

        void onBuffering();

        void onProgress(long currentTime, long duration);

        void onSeekRangeUpdated(int range);

        void onSeekComplete();
    }
}
