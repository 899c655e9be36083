package cn.calsavia.easyfm.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.calsavia.easyfm.dao.AudioProgressDao;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreBean;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.LiveDetailConverter;

/**
 * Test support for playback under Robolectric: the clock is moved on in small steps (ExoPlayer's
 * own thread and the audio output follow it) with real pauses for the network threads.
 */
public final class Playback {
    private static final long STEP_MS = 50;

    private Playback() {
    }

    /** Moves the clock on by ms, at five times real time. */
    public static void advance(long ms) {
        for (long done = 0; done < ms; done += STEP_MS) {
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            sleep(STEP_MS / 5);
        }
    }

    /** Moves the clock on by ms as fast as it goes, for long stretches of local playback. */
    public static void skip(long ms) {
        for (long done = 0; done < ms; done += STEP_MS) {
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            sleep(1);
        }
    }

    /**
     * Moves the clock on until the condition holds; fails after maxMs of clock time. The clock
     * runs at five times real time here, so loads over the network keep up.
     */
    public static void until(String what, long maxMs, BooleanSupplier condition) {
        for (long done = 0; !condition.getAsBoolean(); done += STEP_MS) {
            if (done > maxMs) {
                fail("no " + what + " within " + maxMs + " ms");
            }
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            sleep(STEP_MS / 5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Creates the player service (and the download service MainActivity also starts and binds) and has the
     * system hand each binder to whoever binds it, as a device
     * does for a bound service. Saved positions of earlier tests are dropped first (the app's
     * database helper outlives a test).
     */
    public static AudioPlayerService startService() {
        Application app = RuntimeEnvironment.getApplication();
        AudioProgressDao progress = new AudioProgressDao(app);
        progress.delete(progress.getAll());
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        Intent intent = new Intent(app, AudioPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AudioPlayerService.class), service.onBind(intent));
        DownloadService downloads = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        Intent downloadIntent = new Intent(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloadIntent,
                new ComponentName(app, DownloadService.class), downloads.onBind(downloadIntent));
        return service;
    }

    /**
     * An AAC decoder, which a device has and Robolectric does not; it passes the data through, which
     * is enough to play the live stream's segments.
     */
    public static void addAacDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build())
                .build());
        ShadowMediaCodec.addDecoder("test.aac.decoder",
                new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> out.put(in)));
    }

    /** A page of programme 201's episodes from the server, as the playlist entries the app builds. */
    public static List<LiveDetailEntity> episodes(int page) {
        MoreBean bean = RetrofitClient.getInstance().newGsonApi()
                .fetchMoreByPath("program", "historyList", 1, "201", page, "", 0).blockingFirst();
        for (MoreDetailBean item : bean.getData()) {
            item.setBaseId("201");
        }
        return LiveDetailConverter.toLiveDetails(bean.getData());
    }
}
