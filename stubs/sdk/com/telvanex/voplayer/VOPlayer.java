/*
 * Stand-in for the player SDK's VOPlayer. It decodes and renders nothing, but keeps the player's
 * books: it reads the HLS playlist behind the data source, runs a clock while playing and posts
 * the callbacks on the main looper. Members are those the app calls.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import com.telvanex.drm.VOVerimatrixAgent;
import com.telvanex.exceptions.VOException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VOPlayer {

    public interface OnPreparedListener {
        void onPrepared(VOPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(VOPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(VOPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(VOPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(VOPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(VOPlayer mp);
    }

    public enum DebugOption { DBG_OPT_SHOW_PLAYER_INFO }

    public enum ThreadPriority { SCRUBBING_THREAD_LOW, SCRUBBING_THREAD_MEDIUM_LOW, SCRUBBING_THREAD_MEDIUM, SCRUBBING_THREAD_HIGH }

    public enum BandwidthThreshold { SCRUBBING_BANDWIDTH_LOW, SCRUBBING_BANDWIDTH_MEDIUM, SCRUBBING_BANDWIDTH_HIGH }

    public static class ScrubbingConfiguration {
        public boolean isRedirectAsPermanent;
        public Map<ThreadPriority, Integer> threadPriority;
        public Map<BandwidthThreshold, Integer> bandwidthThreshold;
    }

    public static class ScrubbingSpriteInfo {
        public int mSpriteLines;
        public int mSpriteColums;
        public int mInterval;
    }

    public static class AdInformation {
        public int adId;
        public String mediaUri;
        public String mimeType;
        public int width;
        public int height;
        public int expandedWidth;
        public int expandedHeight;
        public boolean scalable;
        public boolean closable;
        public boolean maintainAspectRatio;
    }

    // onError(1, extra) codes for a playlist that cannot be loaded, as the app classifies them.
    private static final int ERROR_FAILED = 0x84000001;
    private static final int ERROR_FILE_NOT_FOUND = 0x84000005;
    private static final int ERROR_FORBIDDEN = 0x84000007;
    private static final int ERROR_CLIENT = 0x84000008; // other 4xx, inside the app's 4XX range
    private static final int ERROR_GONE = 0x84000010;
    private static final int ERROR_SERVICE_UNAVAILABLE = 0x84000011;
    private static final int ERROR_UNAUTHORIZED = 0x84000014;

    private static final int SUBTITLE_TYPE_WEBVTT = 3;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final List<OnPreparedListener> preparedListeners = new CopyOnWriteArrayList<>();
    private final List<OnBufferingUpdateListener> bufferingListeners = new CopyOnWriteArrayList<>();
    private final List<OnCompletionListener> completionListeners = new CopyOnWriteArrayList<>();
    private final List<OnErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<OnInfoListener> infoListeners = new CopyOnWriteArrayList<>();
    private final List<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();

    // All callbacks run here. what=200 messages (scrubbing state) are reported as onInfo(arg1, arg2).
    final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                fireInfo(msg.arg1, msg.arg2);
            }
        }
    };

    private final VOVerimatrixAgent agentVerimatrix = new VOVerimatrixAgent();
    private VOSurfaceView videoView;
    private boolean clearVideoViewAtReset;
    private boolean looping;
    private float aspectRatio;
    private int typicalBitrate;

    private String url;
    private int session;
    private Stream stream;
    private boolean playing;
    private long position;
    private long startedAt;

    private final Runnable endOfStream = new Runnable() {
        @Override
        public void run() {
            synchronized (VOPlayer.this) {
                position = looping ? 0 : stream.duration;
                startedAt = SystemClock.uptimeMillis();
                playing = looping;
                scheduleEnd();
            }
            if (!looping) {
                for (OnCompletionListener l : completionListeners) l.onCompletion(VOPlayer.this);
            }
        }
    };

    /** What the playlist says about the stream. */
    private static final class Stream {
        int duration;
        int window;
        boolean live;
        VOAlternateInfo[] alternates;
        VOAudioTrack[] audioTracks;
        VOSubtitleTrack[] subtitleTracks;
    }

    private static final class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    public VOPlayer(Context context) {
    }

    public static String getSdkVersion(Context context) throws VOException {
        return "stand-in-1.0";
    }

    /** Hex SHA-1 of the device's ANDROID_ID. */
    public static String getUniqueIdentifier(Context context) throws VOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            throw new VOException("no ANDROID_ID");
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new VOException(e.toString());
        }
    }

    // Listeners: "set" adds, so several parties can listen to the same player.

    private static <T> void add(List<T> listeners, T listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setOnPreparedListener(OnPreparedListener l) { add(preparedListeners, l); }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { add(bufferingListeners, l); }

    public void setOnCompletionListener(OnCompletionListener l) { add(completionListeners, l); }

    public void setOnErrorListener(OnErrorListener l) { add(errorListeners, l); }

    public void setOnInfoListener(OnInfoListener l) { add(infoListeners, l); }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { add(seekCompleteListeners, l); }

    public void removeOnPreparedListener(OnPreparedListener l) { preparedListeners.remove(l); }

    public void removeOnBufferingUpdateListener(OnBufferingUpdateListener l) { bufferingListeners.remove(l); }

    public void removeOnCompletionListener(OnCompletionListener l) { completionListeners.remove(l); }

    public void removeOnErrorListener(OnErrorListener l) { errorListeners.remove(l); }

    public void removeOnInfoListener(OnInfoListener l) { infoListeners.remove(l); }

    public void removeOnSeekCompleteListener(OnSeekCompleteListener l) { seekCompleteListeners.remove(l); }

    private void fireInfo(int what, int extra) {
        for (OnInfoListener l : infoListeners) l.onInfo(this, what, extra);
    }

    private void fireBufferingComplete() {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnBufferingUpdateListener l : bufferingListeners) l.onBufferingUpdate(VOPlayer.this, 100);
            }
        });
    }

    // Options with nothing to act on in a player that renders nothing.

    public void setScreenOnWhilePlaying(boolean screenOn) {}

    public void setVideoExperienceBenchmarkEnabled(boolean enabled) {}

    public void setCustomMode(Map<String, Object> options) {}

    public void enableSubtitlesOSD(boolean enabled) {}

    public void setSubtitleVisibility(boolean visible) {}

    public void setHttpStreamingEventPlaylistEnabled(boolean enabled) {}

    public void setDebugOption(DebugOption option, boolean enabled) {}

    public VOVerimatrixAgent getAgentVerimatrix() {
        return agentVerimatrix;
    }

    public void setVideoView(VOSurfaceView view) {
        videoView = view;
    }

    public void setClearVideoViewAtReset(boolean clear) {
        clearVideoViewAtReset = clear;
    }

    public void forceDisplayAspectRatio(float ratio) {
        aspectRatio = ratio;
        if (videoView != null) videoView.setAspectRatio(ratio);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void changeDisplayMode(int mode) {
        if (videoView != null) videoView.setDisplayMode(mode);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setHttpStreamingTypicalBitrate(int bitrate) {
        typicalBitrate = bitrate;
    }

    // Source and preparation

    public synchronized void setDataSource(Context context, Uri uri) throws IOException {
        url = uri.toString();
    }

    public String getStreamURL() {
        return url;
    }

    /** Loads the playlist on a background thread, then posts onPrepared or onError. */
    public synchronized void prepareAsync() {
        final int mySession = session;
        final String myUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Stream loaded = null;
                int error = ERROR_FAILED;
                try {
                    loaded = load(myUrl);
                } catch (HttpStatusException e) {
                    error = errorFor(e.status);
                } catch (Exception e) {
                    // unreachable or not a playlist
                }
                final Stream result = loaded;
                final int extra = error;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (VOPlayer.this) {
                            if (mySession != session) return;
                            stream = result;
                            // A live stream starts here at the very end of its window. An HLS
                            // client should not start playback within three target durations of
                            // the end of the playlist.
                            position = result != null && result.live ? result.window : 0;
                        }
                        if (result == null) {
                            for (OnErrorListener l : errorListeners) l.onError(VOPlayer.this, 1, extra);
                            return;
                        }
                        for (OnPreparedListener l : preparedListeners) l.onPrepared(VOPlayer.this);
                        if (result.alternates.length > 0) {
                            fireInfo(1000, 1002);
                            fireInfo(1000, 1001);
                        }
                    }
                });
            }
        }, "VOPlayer-prepare").start();
    }

    private static int errorFor(int status) {
        switch (status) {
            case 401: return ERROR_UNAUTHORIZED;
            case 403: return ERROR_FORBIDDEN;
            case 404: return ERROR_FILE_NOT_FOUND;
            case 410: return ERROR_GONE;
            default: return status >= 500 ? ERROR_SERVICE_UNAVAILABLE : ERROR_CLIENT;
        }
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 400) throw new HttpStatusException(status);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) text.append(line).append('\n');
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static String attribute(String line, String name) {
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            if (m.group(1).equals(name)) return m.group(2).replace("\"", "");
        }
        return null;
    }

    /** Reads a master or media playlist; for a master, the first variant gives the durations. */
    private static Stream load(String url) throws IOException {
        List<VOAlternateInfo> alternates = new ArrayList<>();
        List<VOAudioTrack> audio = new ArrayList<>();
        List<VOSubtitleTrack> subtitles = new ArrayList<>();
        String variant = null;
        double seconds = 0;
        boolean ended = false;
        String text = fetch(url);
        for (int pass = 0; pass < 2 && text != null; pass++) {
            if (!text.startsWith("#EXTM3U")) throw new IOException("not an HLS playlist: " + url);
            String[] lines = text.split("\n");
            text = null;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    alternates.add(new VOAlternateInfo(Integer.parseInt(attribute(line, "BANDWIDTH"))));
                    if (variant == null && i + 1 < lines.length) variant = lines[i + 1].trim();
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    String name = attribute(line, "NAME");
                    String language = attribute(line, "LANGUAGE");
                    boolean selected = "YES".equals(attribute(line, "DEFAULT"));
                    if ("AUDIO".equals(attribute(line, "TYPE"))) {
                        audio.add(new VOAudioTrack(name, language, selected));
                    } else if ("SUBTITLES".equals(attribute(line, "TYPE"))) {
                        subtitles.add(new VOSubtitleTrack(name, language, SUBTITLE_TYPE_WEBVTT, selected));
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
            // Only the master and its first variant are fetched, each once. A live media playlist
            // is never reloaded, so the live window keeps the length it had at prepare. An HLS
            // client reloads a live media playlist to follow new segments.
            if (pass == 0 && variant != null) text = fetch(new URL(new URL(url), variant).toString());
        }
        Stream stream = new Stream();
        stream.live = !ended;
        stream.duration = ended ? (int) Math.round(seconds * 1000) : 0;
        stream.window = ended ? 0 : (int) Math.round(seconds * 1000);
        stream.alternates = alternates.toArray(new VOAlternateInfo[0]);
        stream.audioTracks = audio.toArray(new VOAudioTrack[0]);
        stream.subtitleTracks = subtitles.toArray(new VOSubtitleTrack[0]);
        return stream;
    }

    /** Back to idle: drops the source and every pending callback; listeners stay. */
    public synchronized void reset() {
        session++;
        eventHandler.removeCallbacksAndMessages(null);
        if (clearVideoViewAtReset && videoView != null) videoView.resetVideo();
        url = null;
        stream = null;
        playing = false;
        position = 0;
    }

    public synchronized void release() {
        reset();
        videoView = null;
    }

    // Playback clock

    private long now() {
        if (!playing) return position;
        long at = position + SystemClock.uptimeMillis() - startedAt;
        return stream.live ? at : Math.min(at, stream.duration);
    }

    private void scheduleEnd() {
        eventHandler.removeCallbacks(endOfStream);
        if (playing && !stream.live) eventHandler.postDelayed(endOfStream, stream.duration - now());
    }

    private void play(long from) {
        position = from;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleEnd();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized int getCurrentPosition() {
        return (int) now();
    }

    public synchronized int getDuration() {
        return stream != null ? stream.duration : 0;
    }

    public synchronized int getContentDuration() {
        return getDuration();
    }

    public synchronized int[] getHttpStreamingSeekableRange() {
        if (stream == null) return new int[] {0, 0};
        return new int[] {0, stream.live ? stream.window : stream.duration};
    }

    public synchronized void start() {
        if (stream == null) throw new IllegalStateException("not prepared");
        if (playing) return;
        // After the end of a VOD, play starts over.
        play(!stream.live && position >= stream.duration ? 0 : position);
        fireBufferingComplete();
    }

    public synchronized void startAt(int ms) {
        if (stream == null) throw new IllegalStateException("not prepared");
        play(clamp(ms));
        fireBufferingComplete();
    }

    public synchronized void pause() {
        position = now();
        playing = false;
        if (stream != null) scheduleEnd();
    }

    public synchronized void seekTo(int ms) {
        if (stream == null) return;
        position = clamp(ms);
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnSeekCompleteListener l : seekCompleteListeners) l.onSeekComplete(VOPlayer.this);
            }
        });
        if (playing) fireBufferingComplete();
    }

    private long clamp(int ms) {
        return Math.max(0, Math.min(ms, getHttpStreamingSeekableRange()[1]));
    }

    // Tracks and bitrates from the playlist

    public synchronized VOAudioTrack[] getAudioTracks() {
        return stream != null ? stream.audioTracks : null;
    }

    public synchronized VOSubtitleTrack[] getSubtitleTracks() {
        return stream != null ? stream.subtitleTracks : null;
    }

    public synchronized void setAudioTrack(String name) {
        if (stream == null) return;
        for (VOAudioTrack track : stream.audioTracks) track.selected = name != null && name.equals(track.getName());
    }

    public synchronized void setSubtitleTrack(String name, int type) {
        if (stream == null) return;
        for (VOSubtitleTrack track : stream.subtitleTracks) {
            track.selected = name != null && name.equals(track.getName()) && track.getSubtitleType() == type;
        }
    }

    public synchronized VOAlternateInfo[] getAlternatesInfo() {
        return stream != null ? stream.alternates : new VOAlternateInfo[0];
    }

    /** The alternate nearest the typical bitrate, 0 without alternates. */
    public synchronized int getHttpStreamingAlternateBitrate() {
        int best = 0;
        for (VOAlternateInfo info : getAlternatesInfo()) {
            if (best == 0 || Math.abs(info.getBitrate() - typicalBitrate) < Math.abs(best - typicalBitrate)) {
                best = info.getBitrate();
            }
        }
        return best;
    }

    public synchronized int getHttpStreamingCurrentBitrate() {
        return getHttpStreamingAlternateBitrate();
    }
}
