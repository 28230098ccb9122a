/*
 * Serves a fixed HLS playlist from a local HTTP server on a free loopback port and opens it in the
 * player. The test then checks four things in turn: playback reaches PLAYING, the reported
 * duration is the sum of the segments, the position moves forward twice, and the position stays
 * put once the player is paused. The inner Progress delegate copies every onProgress callback into
 * the two volatile fields, and the test thread polls those fields through AppRun.settleUntil. The
 * @After hook stops the server that the test created.
 */
package qa.ooredoo.ooredootv.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.activities.AppRun;

@RunWith(RobolectricTestRunner.class)
public class SquadeoPlayerTest {

    /**
     * Three EXTINF entries of 10 s each, closed by ENDLIST, describe a finished stream of 3 × 10 s
     * = 30 s, which is why 30000 ms is the expected duration.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
            + "#EXTINF:10,\ns0.ts\n#EXTINF:10,\ns1.ts\n#EXTINF:10,\ns2.ts\n#EXT-X-ENDLIST\n";

    private HttpServer mServer;
    /**
     * The delegate writes these fields from the player's callbacks and the test thread reads them,
     * which is why they are volatile. The start value of -1 lets "mPosition > 0" tell a real
     * progress report apart from no report at all.
     */
    private volatile long mPosition = -1, mDuration;

    @After
    public void stopServer() {
        // A delay of 0 makes stop() return without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void streamFromThisMachinePlaysAdvancesAndHoldsOnPause() throws Exception {
        // Port 0 lets the system pick any free port. The actual port is read back through
        // getAddress() when the URL is built below.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/vod.m3u8", exchange -> {
            byte[] body = PLAYLIST.getBytes(StandardCharsets.UTF_8);
            // The exact body length is declared before writing, so the client knows the response
            // is complete when the body ends.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();

        final SquadeoPlayer player = new SquadeoPlayer(AppRun.start());
        player.setPlayerDelegate(new Progress());
        player.surfaceCreated(null);
        player.open("http://127.0.0.1:" + mServer.getAddress().getPort() + "/vod.m3u8", 0);

        assertTrue(AppRun.settleUntil(() -> player.getState() == AbstractPlayer.PlayerState.PLAYING, 10000));
        assertEquals(30000, player.getDuration());
        // The position must first leave its start value and then grow past that first reading.
        // This shows it advances rather than arriving in a single report.
        assertTrue(AppRun.settleUntil(() -> mPosition > 0, 10000));
        final long first = mPosition;
        assertTrue(AppRun.settleUntil(() -> mPosition > first, 10000));

        player.pause();
        // A condition that is never true makes settleUntil simply run the full 1500 ms. Any
        // progress report already on its way when pause() was called lands before the held value
        // is read.
        AppRun.settleUntil(() -> false, 1500);
        long held = mPosition;
        // For a further 2500 ms a paused player must not report a new position. The duration from
        // its last report must still be 30000.
        AppRun.settleUntil(() -> false, 2500);
        assertEquals(held, mPosition);
        assertEquals(30000, mDuration);
    }

    private class Progress implements AbstractPlayer.PlayerDelegate {
        public void onPrepare() { }
        public void onPlay() { }
        public void onStop() { }
        public void onPause() { }
        public void onError() { }
        public void onBuffering() { }
        public void onProgress(long currentTime, long duration) {
            mPosition = currentTime;
            mDuration = duration;
        }
        public void onSeekRangeUpdated(int range) { }
        public void onSeekComplete() { }
    }
}
