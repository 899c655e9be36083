/*
 * Covers the two ways the radio tab starts the main channel without a tap: an alarm whose receiver
 * starts the app cold, and the auto-play preference set before launch. Both build MainActivity
 * through RadioTabTest.start, which waits for the on-air title. Each then waits up to 20000 ms for
 * the service to play a source ending in 915.m3u8.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.calsavia.easyfm.service.AlarmReceiver;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import cn.calsavia.easyfm.service.PlayingAudioTrack;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import stubserver.StubServerRule;

/**
 * The radio tab's starts that play the main channel by themselves: a fired alarm and the
 * auto-play setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayingAudioTrack.class, instrumentedPackages = {"com.google.android.exoplayer2", "cn.calsavia.easyfm"})
public class RadioPlaybackTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        // The preference persists across tests, so it is reset here before the activity and
        // service are destroyed through RadioTabTest's shared state.
        PreferenceUtils.putBoolean2(app, "auto", false);
        RadioTabTest.stopMain();
    }

    @Test
    public void anAlarmIntoAColdStartPlaysTheMainChannel() {
        Playback.addAacDecoder();
        // The receiver is called directly with an empty intent, and the activity it starts is
        // taken from the application shadow and used as the launch intent.
        new AlarmReceiver().onReceive(app, new Intent());
        AudioPlayerService service = RadioTabTest.start(shadowOf(app).getNextStartedActivity()).getAudioService();
        Playback.until("the main channel", 20000, service::isPlaying);
        assertTrue(service.getDataSource().endsWith("915.m3u8"));
    }

    @Test
    public void withAutoPlayOnTheStartPlaysTheMainChannel() {
        Playback.addAacDecoder();
        // Set before start so it is already in place when the radio tab loads.
        PreferenceUtils.putBoolean2(app, "auto", true);
        AudioPlayerService service = RadioTabTest.start(new Intent(app, MainActivity.class)).getAudioService();
        Playback.until("the main channel", 20000, service::isPlaying);
        assertTrue(service.getDataSource().endsWith("915.m3u8"));
    }
}
