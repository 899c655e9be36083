/*
 * Drives the player service under Robolectric with Playback moving the clock, against episodes
 * from the stub server, and checks four things: that saved progress is resumed, that an unplayable
 * item is skipped, that the end-of-programme sleep timer works, and that retries of a live stream
 * are bounded. Before each test, Playback.startService hosts a fresh service and deletes all saved
 * positions, so progress from an earlier test cannot satisfy the resume check. After each test,
 * onDestroy tears the service down. PlayingAudioTrack is the AudioTrack shadow, so positions move
 * with the clock rather than jumping to what was written.
 */
package cn.calsavia.easyfm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.calsavia.easyfm.dao.AudioProgressDao;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayingAudioTrack.class, instrumentedPackages = {"com.google.android.exoplayer2", "cn.calsavia.easyfm"})
public class AudioPlayerServiceTest {
    // One stub server serves the whole class; its baseUrl is what the live-retry test puts back as
    // the host setting.
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private AudioPlayerService service;

    @Before
    public void createService() {
        service = Playback.startService();
    }

    @After
    public void destroyService() {
        service.onDestroy();
    }

    @Test
    public void eachItemResumesWhereItWasLeft() {
        List<LiveDetailEntity> episodes = Playback.episodes(1);
        String first = episodes.get(0).getRadioUrl();
        AudioProgressDao progress = new AudioProgressDao(RuntimeEnvironment.getApplication());
        service.playList(episodes, 0);
        // Progress is stored every ten ticks of a second (about nine seconds in); the item is 11 s.
        Playback.until("stored progress", 15000, () -> progress.findByUrl(first) != null);
        // The first store happens about nine seconds in, so the saved position is at least 8000
        // ms.
        long stored = progress.findByUrl(first).getCurrent();
        assertTrue(stored >= 8000);

        service.playNext();
        // Ids 301 and 302 are the first and second items of page 1 as the stub serves them. The
        // second item must start near its beginning (under 2 s), not at the first item's saved
        // spot.
        Playback.until("second item playing", 5000, () -> "302".equals(service.getCurrentId()) && service.getCurrentPosition() > 0);
        assertTrue(service.getCurrentPosition() < 2000);

        service.playPrevious();
        // Going back must seek to the saved position, at most 500 ms early and under a second
        // late. For example, stored 9000 accepts positions from 8500 to 9999 ms.
        Playback.until("first item resumed", 5000, () -> "301".equals(service.getCurrentId()) && service.getCurrentPosition() >= stored - 500);
        assertTrue(service.getCurrentPosition() < stored + 1000);
    }

    @Test
    public void aMissingFileIsSkippedAndDroppedWithTheNextEpisodeCurrent() {
        List<LiveDetailEntity> episodes = Playback.episodes(1);
        String third = episodes.get(2).getPlayId();
        // Only the second item is made unreachable, and playList starts at index 1, so the failure
        // happens on the very first load.
        episodes.get(1).setRadioUrl("/missing/episode2.mp3");
        service.playList(episodes, 1);
        // playList changes the caller's list: the failed item is removed (three entries become
        // two), and playPosition now indexes what was the third entry.
        assertEquals(2, episodes.size());
        assertEquals(third, episodes.get(service.getPlayPosition()).getPlayId());
    }

    @Test
    public void endOfProgrammeTimerPausesInTheLastSecond() {
        // Choice 9 under the "timmer" key is the end-of-programme mode (see TimeUtilsTest). It is
        // stored before playList starts.
        PreferenceUtils.putInt2(RuntimeEnvironment.getApplication(), "timmer", 9);
        // The list holds one item, so the programme ends where that 11 s item ends.
        service.playList(Playback.episodes(1).subList(0, 1), 0);
        Playback.until("playing", 5000, () -> service.isPlaying() && service.getCurrentPosition() > 0);
        // Off the second marks, so the once-a-second check does not meet the end on the mark.
        service.seekTo(8500);

        Playback.until("pause", 5000, () -> !service.isPlaying());
        // The pause must land in the final second (10000 to 10999 ms gives 10). Firing resets the
        // stored choice to 0.
        assertEquals(10, service.getCurrentPosition() / 1000);
        assertEquals(0, PreferenceUtils.getInt2(RuntimeEnvironment.getApplication(), "timmer"));
    }

    @Test
    public void liveRetryStopsAfterItsWindow() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // A local server on a free port (port 0) answers every request with 404 and no body, and
        // counts requests.
        HttpServer missing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        missing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        missing.start();
        // The host setting points at a server where the stream is gone.
        System.setProperty("easyfm.server", "http://127.0.0.1:" + missing.getAddress().getPort());
        try {
            LiveDetailEntity live = new LiveDetailEntity();
            live.setTitle("Gone");
            live.setType("4");
            live.setRadioUrl("http://stream.example/915.m3u8");
            service.playLive(live);

            // The first 30 s of clock cover the retry window. Any request during the next 30 s
            // changes the count and fails the equality below.
            Playback.advance(30000);
            int afterWindow = requests.get();
            Playback.advance(30000);
            // One load asks four times (LoadRetryPolicy's three retries); the service tried again.
            assertTrue(afterWindow > 4);
            assertEquals(afterWindow, requests.get());
            assertFalse(service.isPlaying());
        } finally {
            // The host setting is restored even when an assertion fails, so later tests in this
            // class reach the stub again.
            System.setProperty("easyfm.server", stub.baseUrl());
            missing.stop(0);
        }
    }
}
