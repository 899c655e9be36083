/*
 * Test helpers that play the device's part around the app's services. They move Robolectric's
 * main-looper clock forward in 50 ms steps and sleep real time between steps so network and player
 * threads can run. After each step they hand any start commands the app sent to the services kept
 * in SERVICES. hostServices or startService must run first in a test; without it, step finds no
 * service of the current application and drops those commands. until and waitIsOver pair a clock
 * budget with a real-time budget tied to the stub server's activity.
 */
package cn.calsavia.easyfm.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.calsavia.easyfm.dao.AudioProgressDao;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreBean;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import stubserver.StubServer;

/**
 * Test support for playback under Robolectric: the clock is moved on in small steps (ExoPlayer's
 * own thread and the audio output follow it) with real pauses for the network threads.
 */
public final class Playback {
    /**
     * Each step idles 50 ms of clock, and the sleep after it is STEP_MS / 5 = 10 ms of real time,
     * hence five times real time.
     */
    private static final long STEP_MS = 50;
    /**
     * QUIET_MS and LONGEST_MS are real time, not clock time.
     */
    private static final long QUIET_MS = 10000;
    private static final long LONGEST_MS = 120000;
    /**
     * Keyed by the manifest's class name and refilled by hostServices. Being static, it outlives a
     * test; step skips entries from an earlier application.
     */
    private static final Map<String, Service> SERVICES = new HashMap<>();
    /**
     * Keeps counting across tests. It only needs to grow, so each delivered command gets a new id.
     */
    private static int startId;

    private Playback() {
    }

    /** Moves the clock on by ms, at five times real time. */
    public static void advance(long ms) {
        // Rounds up to whole steps. advance(30000) runs 600 steps and about 6 s of real sleep;
        // advance(120) runs 3 steps, 150 ms.
        for (long done = 0; done < ms; done += STEP_MS) {
            step();
            sleep(STEP_MS / 5);
        }
    }

    /**
     * Moves the clock on until the condition holds; fails after maxMs of clock time once the stub
     * server's work is over too (waitIsOver), so an answer that a busy machine gives late still
     * counts.
     */
    public static void until(String what, long maxMs, BooleanSupplier condition) {
        long start = System.nanoTime();
        // The condition is checked before each step, so one that already holds returns without
        // moving the clock.
        for (long done = 0; !condition.getAsBoolean(); done += STEP_MS) {
            // Both limits must be passed before failing. With maxMs 5000 and a stub still busy,
            // the loop keeps stepping until the stub has been quiet for 10 s or 120 s of real time
            // have gone.
            if (done > maxMs && waitIsOver(start)) {
                fail("no " + what + " within " + maxMs + " ms");
            }
            step();
            sleep(STEP_MS / 5);
        }
    }

    /**
     * The view of that id under page once the page holds it (a page that shows a skeleton until
     * its data comes has the view out of its tree until then).
     */
    public static <T extends View> T shown(View page, int id) {
        // Loops through until, so the clock keeps moving while the page loads.
        until("view " + page.getResources().getResourceEntryName(id), 5000, () -> page.findViewById(id) != null);
        return page.findViewById(id);
    }

    /**
     * Whether a wait begun at start (System.nanoTime) for what the app makes of the stub server's
     * answers is over: the stub has had nothing to do for QUIET_MS of real time, or the wait has
     * gone on for LONGEST_MS (a live stream keeps the stub busy).
     */
    public static boolean waitIsOver(long start) {
        // nanoTime is in nanoseconds; 120000 ms × 1_000_000 is 120 s.
        return StubServer.idleSince(start, QUIET_MS) || System.nanoTime() - start > LONGEST_MS * 1_000_000;
    }

    /** One step of the clock; then the start commands the app sent meanwhile reach their services. */
    private static void step() {
        // Advances the clock by 50 ms and runs the main-thread tasks that fall due in that span.
        ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        Application app = RuntimeEnvironment.getApplication();
        // Drains every start intent recorded since the last step, not just one.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            Service service = SERVICES.get(intent.getComponent().getClassName());
            // A service built for an earlier test's application is skipped rather than called.
            if (service != null && service.getApplication() == app) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The device's part for the app's services: the clock is set to the machine's time (a device's
     * clock is the time of day; Robolectric's starts near 1970 in each test, while the JDK's dates
     * are the machine's), each service the manifest declares is created, the system hands its
     * binder to whoever binds it, and each start command the app sends reaches it as the clock
     * moves on (advance, until). The app's data is left as it is.
     */
    public static void hostServices() throws Exception {
        // Without this, Robolectric's clock starts near 1970 while java.util dates follow the
        // machine.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        Application app = RuntimeEnvironment.getApplication();
        SERVICES.clear();
        // GET_SERVICES lists the manifest's services. Each is created (onCreate) but not started;
        // start commands arrive later through step.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            Intent intent = new Intent(app, type);
            // bindService with an intent for this class then receives this instance's binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
            SERVICES.put(info.name, service);
        }
    }

    /**
     * The host's part as in the start (hostServices), after the saved positions of earlier tests
     * are dropped (the app's database helper outlives a test); returns the player service.
     */
    public static AudioPlayerService startService() {
        Application app = RuntimeEnvironment.getApplication();
        AudioProgressDao progress = new AudioProgressDao(app);
        // Saved positions persist across tests, so all rows are deleted before the services are
        // hosted.
        progress.delete(progress.getAll());
        try {
            hostServices();
        } catch (Exception e) {
            // Wraps the checked exception so that @Before methods need no throws clause.
            throw new IllegalStateException(e);
        }
        return (AudioPlayerService) SERVICES.get(AudioPlayerService.class.getName());
    }

    /**
     * An AAC decoder, which a device has and Robolectric does not, enough to play the live stream's
     * segments: each AAC frame (1024 samples) comes out as 1024 samples of 16-bit silence, mono as
     * the stub's stream is, so a segment plays for its length.
     */
    public static void addAacDecoder() {
        // Registers a non-encoder codec for the "audio/mp4a-latm" type so the player finds an AAC
        // decoder.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build())
                .build());
        // 64000 are the input and output buffer sizes. Every non-empty input gives 2048 zero
        // bytes, which is 1024 mono 16-bit samples; an empty input gives none.
        ShadowMediaCodec.addDecoder("test.aac.decoder",
                new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> out.put(new byte[in.hasRemaining() ? 2048 : 0])));
    }

    /** A page of programme 201's episodes from the server, as the playlist entries the app builds. */
    public static List<LiveDetailEntity> episodes(int page) {
        // blockingFirst waits on the calling thread for the first reply, so tests get the list
        // synchronously.
        MoreBean bean = RetrofitClient.getInstance().newGsonApi()
                .fetchMoreByPath("program", "historyList", 1, "201", page, "", 0).blockingFirst();
        for (MoreDetailBean item : bean.getData()) {
            // Each item is tagged with programme id "201" before conversion, so the entries carry
            // it.
            item.setBaseId("201");
        }
        return LiveDetailConverter.toLiveDetails(bean.getData());
    }
}
