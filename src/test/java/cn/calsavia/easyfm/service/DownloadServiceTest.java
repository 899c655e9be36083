/*
 * Starts the download service on a simulated wifi connection with storage stats registered,
 * downloads a file from the stub server, and checks both the file on disk and the state saved in
 * the database. download() sets up the connectivity and storage shadows, starts the service the
 * way the system would, hands it a bean, and polls getDownloadState. While polling it idles the
 * main looper so work posted to the main thread runs. The wait ends at the wanted state or when
 * Playback.waitIsOver says the stub has gone quiet, so a state that never comes shows up as a
 * failed assertion rather than a hang.
 */
package cn.calsavia.easyfm.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void startedServiceDownloadsEpisodeOnWifiIntoItsMusicFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File music = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        MoreDetailBean bean = download("p1", "/media/audio/episode1.wav", 0);

        // The stored name is the programme id followed by the URL's last segment: "p1" +
        // "episode1.wav".
        File target = new File(music, "p1episode1.wav");
        // Compares against the stub's own copy of the file, read relative to the working
        // directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/audio/episode1.wav")),
                Files.readAllBytes(target.toPath()));
        // Once the download completes, the ".eztemp" partial file must be gone.
        assertTrue(!new File(music, "p1episode1.wav.eztemp").exists());
        // The record is looked up by the original URL, yet after completion its mediaUrl holds the
        // local path.
        MoreDetailBean saved = new MoreDetailDao(context).findByDownloadId(bean.getMediaUrl());
        assertEquals(DownloadStateCallback.STATE_COMPLETED, saved.getDownloadState());
        assertEquals(target.getPath(), saved.getMediaUrl());
    }

    @Test
    public void anEpisodeTheServerHasNotIsAFailedDownloadWithNoFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // -1 is the failed state the wait has to reach.
        MoreDetailBean bean = download("p2", "/media/audio/missing.wav", -1);

        assertFalse(new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "p2missing.wav").exists());
        assertEquals(-1, new MoreDetailDao(context).findByDownloadId(bean.getMediaUrl()).getDownloadState());
    }

    /** Starts the service on wifi, downloads programme's episode at the stub's path and waits for the state given. */
    private static MoreDetailBean download(String programme, String path, int state) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected wifi network as the active one, so the service sees wifi when it checks
        // connectivity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File music = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Registers block counts for the music folder, so a query of its free space gets an
        // answer.
        ShadowStatFs.registerStats(music, 100000, 100000, 100000);

        // create() then startCommand with flags 0 and start id 1, the order the system uses after
        // startService.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        MoreDetailBean bean = new MoreDetailBean();
        bean.setTitle("Episode 1");
        bean.setProgramId(programme);
        bean.setProgramType("1");
        bean.setMediaUrl(stub.baseUrl() + path);
        service.startDownload(bean, false);

        long start = System.nanoTime();
        // Looks at the state first, so a state reached during startDownload needs no wait.
        while (service.getDownloadState(bean.getMediaUrl()) != state && !Playback.waitIsOver(start)) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return bean;
    }
}
