/*
 * Drives the player end to end through a real MainActivity and the AudioPlayerService it binds,
 * with the stub server answering the app's requests and PlayingAudioTrack installed as a shadow.
 * Before each test the service is started first, then the activity is set up, the binding is
 * awaited and the tabs get a second to load, and only then is this instance registered for String
 * events on the default EventBus. Tests act through the panel's buttons, the notification's
 * broadcast and activities built from the intents MainActivity starts, then check the service's
 * state, position and current item. Teardown unregisters, then destroys the activity and then the
 * service.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.OnAirDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import cn.calsavia.easyfm.service.PlayingAudioTrack;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import stubserver.StubServerRule;

/**
 * The player's jobs through MainActivity, started as the splash screen starts it, and the service
 * it binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayingAudioTrack.class, instrumentedPackages = {"com.google.android.exoplayer2", "cn.calsavia.easyfm"})
public class MainActivityPlayerTest {
    // A class rule, so one stub server is up before the first test and is shared by all of them
    // rather than restarted for each.
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    // Every String event seen on the default bus while this instance is registered, in arrival
    // order; tests read the last one to see the latest play state.
    private final List<String> events = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    // The service from startMainActivity, kept so the teardown can destroy it after the activity
    // and so tests can query it directly.
    private AudioPlayerService service;

    @Before
    public void startMain() {
        startMainActivity();
        // Registered after the start, so events from the start itself are not recorded; only what
        // a test does afterwards lands in events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopMain() {
        // Unregistering comes first so teardown events don't reach the list, and the activity goes
        // before the service, the reverse of the start order.
        EventBus.getDefault().unregister(this);
        controller.destroy();
        service.onDestroy();
    }

    // Receives every String posted to the default bus, whatever its source, because EventBus
    // matches subscribers by parameter type.
    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    private void startMainActivity() {
        // The service has to be running before the activity is set up, so the activity has one to
        // bind to; Playback hands back that instance.
        service = Playback.startService();
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen when it returns.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        activity = controller.get();
        // Binding completes asynchronously, so this polls for up to 1000 ms until the activity
        // holds a service.
        Playback.until("bound service", 1000, () -> activity.getAudioService() != null);
        // These checks pin the wiring the tests rely on: the bound service is the one started
        // above, and the application points at this activity.
        assertSame(service, activity.getAudioService());
        assertSame(activity, EZFMApplication.getInstance().getMainActivity());
        // The tabs' first screens load (the radio tab hands the on-air programme to the player).
        Playback.advance(1000);
    }

    private void playEpisodes() {
        activity.getAudioService().playList(Playback.episodes(1), 0);
        // Waiting for a position above 200 ms, not just isPlaying, makes sure the media is
        // actually advancing before a test clicks anything.
        Playback.until("playback", 5000, () -> service.isPlaying() && service.getCurrentPosition() > 200);
    }

    private String panelTitle() {
        // The title on the player panel, the visible sign of which item is current.
        return ((TextView) activity.findViewById(R.id.tv_media_title_2)).getText().toString();
    }

    @Test
    public void aPageOpenedAgainUnderItsTagIsReused() {
        Fragment first = new Fragment();
        // The sequence is onAir1, then onAir2 above it, then onAir1 again with a new instance;
        // each idle lets the fragment transaction commit before the next one.
        activity.showFragment(first, "onAir1");
        ShadowLooper.idleMainLooper();
        activity.showFragment(new Fragment(), "onAir2");
        ShadowLooper.idleMainLooper();
        activity.showFragment(new Fragment(), "onAir1");
        ShadowLooper.idleMainLooper();

        FragmentManager pages = activity.getSupportFragmentManager();
        // The asserts require that showing a tag already on the stack brings back the first
        // instance, drops the page above it and leaves a single back stack entry.
        assertSame(first, pages.findFragmentByTag("onAir1"));
        assertNull(pages.findFragmentByTag("onAir2"));
        assertEquals(1, pages.getBackStackEntryCount());
    }

    @Test
    public void episodeListPausesAndResumesFromThePanelAndTheNotification() throws Exception {
        playEpisodes();
        assertEquals("Episode 1", panelTitle());
        // Checked with contains rather than as the last event, because other events may follow the
        // start before the test looks.
        assertTrue(events.contains("start"));

        // performClick runs the listener synchronously, so the pause is checked without advancing
        // time.
        activity.findViewById(R.id.button_media_play_pause).performClick();
        assertFalse(service.isPlaying());
        assertEquals("pause", events.get(events.size() - 1));
        // After a short settle the position is read, and a further second must not move it; a
        // pause that only flipped the flag would fail here.
        Playback.advance(100);
        long pausedAt = service.getCurrentPosition();
        Playback.advance(1000);
        assertEquals(pausedAt, service.getCurrentPosition());

        activity.findViewById(R.id.button_media_play_pause).performClick();
        // The same button toggles back, and playback must get more than 500 ms past the paused
        // point within 2000 ms.
        Playback.until("resumed playback", 2000, () -> service.getCurrentPosition() > pausedAt + 500);

        // The notification's play button, as the service wired it.
        PendingIntent notificationPlay = PendingIntent.getBroadcast(app, 2,
                new Intent(AudioPlayerService.ACTION_PLAY), PendingIntent.FLAG_NO_CREATE);
        // With FLAG_NO_CREATE, getBroadcast returns the existing PendingIntent only when request
        // code 2 and the ACTION_PLAY intent match the registered one; otherwise it returns null
        // and send throws. Each send toggles the state, first to paused and then back to playing.
        notificationPlay.send();
        Playback.until("pause from the notification", 1000, () -> !service.isPlaying());
        notificationPlay.send();
        Playback.until("play from the notification", 1000, service::isPlaying);
    }

    @Test
    public void seekNextAndPreviousFromThePanel() {
        playEpisodes();
        // One more second of play, so the position is at least about 1.2 s before the jump.
        Playback.advance(1000);

        activity.findViewById(R.id.button_10s).performClick();
        // From at least 1.2 s, a 10 s jump lands past 10000 ms; the check uses >= because the
        // exact starting point varies.
        assertTrue(service.getCurrentPosition() >= 10000);

        activity.findViewById(R.id.iv_media_next).performClick();
        // The next item loads asynchronously, so both the title and the playing state are polled;
        // its id must then be 302, the list's second item.
        Playback.until("next episode", 3000, () -> "Episode 2".equals(panelTitle()) && service.isPlaying());
        assertEquals("302", service.getCurrentId());

        // Going back from the second item returns to the first, id 301; only the title is awaited
        // before the id is read.
        activity.findViewById(R.id.iv_media_back).performClick();
        Playback.until("previous episode", 3000, () -> "Episode 1".equals(panelTitle()));
        assertEquals("301", service.getCurrentId());
    }

    @Test
    public void liveChannelPlaysAndStopsWhenPaused() throws Exception {
        // Registered before any live stream is prepared; the episode tests do without it.
        Playback.addAacDecoder();
        // Fetches the on-air entry from the stub synchronously through the app's own Retrofit API,
        // converts it into the entity that playLive takes, and sets the service's id before
        // playing.
        OnAirDetailBean onAir = RetrofitClient.getInstance().newGsonApi().getOnAirLiveList("").execute().body().getOnair();
        LiveDetailEntity live = LiveDetailConverter.fromOnAirDetail(onAir, "4");
        service.setId(onAir.getId());
        service.playLive(live);
        // A live start can take long, hence the 20000 ms bound.
        Playback.until("live playback", 20000, service::isPlaying);
        assertEquals("Morning English Live", panelTitle());
        // A live stream has no next item, so the next button is hidden; the assertion pins
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_media_next).getVisibility());

        activity.findViewById(R.id.button_media_play_pause).performClick();
        Playback.advance(3000);
        // After the pause click and 3 s the service must report that it is not playing.
        assertFalse(service.isPlaying());
    }

    @Test
    public void radioTabsFirstTilePlaysTheMainStreamWithItsPictureFromTheStubAndItsProgrammesTimeOnThePanel() {
        Playback.addAacDecoder();
        RecyclerView tiles = activity.findViewById(R.id.recyclerViewChannel);
        // The channel list fills only after its request returns, so position 0 must be laid out
        // before its view can be used.
        Playback.until("channel tiles", 3000, () -> tiles.findViewHolderForAdapterPosition(0) != null);
        View tile = tiles.findViewHolderForAdapterPosition(0).itemView;
        // The main channel's picture is named on its own host (images.example), which only the
        // host setting leads to the stub.
        ImageView picture = tile.findViewById(R.id.image_channel);
        Playback.until("the main channel's picture", 5000, () -> picture.getDrawable() != null);

        // Selecting the tile and then pressing the panel's play button starts the channel; the
        // position must pass 1000 ms so the stream is really flowing.
        tile.performClick();
        activity.findViewById(R.id.iv_play_pause).performClick();
        Playback.until("the main stream", 20000, () -> service.isPlaying() && service.getCurrentPosition() > 1000);
        assertEquals("http://stream.example/915.m3u8", service.getDataSource());
        // The panel: no loading mark as it plays on, and the time into the programme on air
        // (00:00 - 23:59) by the device's clock.
        Playback.advance(2000);
        // Two seconds further on, the loading mark must be GONE, not merely invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_loading).getVisibility());
        String time = ((TextView) activity.findViewById(R.id.tv_media_time)).getText().toString();
        // The programme runs from 00:00 to 23:59, which is 23 × 60 + 59 = 1439 minutes, so the
        // total reads 1439:00 and the elapsed minutes can be at most 1439; at 09:30 the text would
        // read 570:00 | 1439:00.
        assertTrue(time, time.matches("\\d+:\\d\\d \\| 1439:00") && Integer.parseInt(time.split(":")[0]) <= 1439);
    }

    @Test
    public void sleepTimerStopsPlaybackAtItsTime() {
        playEpisodes();
        activity.findViewById(R.id.button_sleep_timer).performClick();
        // The sleep timer is a separate activity; its start intent is captured by the shadow and
        // built here so that its list can be clicked.
        Intent timerIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), timerIntent.getComponent().getClassName());
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, timerIntent).setup().get();
        RecyclerView rows = timer.findViewById(R.id.rv_timer);
        Playback.until("timer rows", 1000, () -> rows.findViewHolderForAdapterPosition(1) != null);
        // Clicking row 1 of the timer list makes the "timmer" preference read 1.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, PreferenceUtils.getInt2(app, "timmer"));

        // Five minutes, picked as if 4:57 ago: the timer ends in the middle of the first episode,
        // not on a change of item (where the next item's start would resume playback).
        long pickedAt = PreferenceUtils.getLong2(app, PreferenceUtils.timerCurrent);
        // Moving the pick time back by 297 s, that is 4:57, leaves a five-minute timer 3 s to run.
        // One advanced second later it is still playing, and the pause must follow within 10 s.
        PreferenceUtils.putLong2(app, PreferenceUtils.timerCurrent, pickedAt - 297 * 1000);
        Playback.advance(1000);
        assertTrue(service.isPlaying());
        Playback.until("timer pause", 10 * 1000, () -> !service.isPlaying());
        // Once the timer fires, the stored choice is reset to 0.
        assertEquals(0, PreferenceUtils.getInt2(app, "timmer"));
    }

    @Test
    public void choosingTheSystemPlayerPlaysThroughMediaPlayer() throws Exception {
        ActivityController<ChoosePlayerActivity> choose = Robolectric.buildActivity(ChoosePlayerActivity.class).setup();
        // Picks the player behind button_ijk and confirms it in the dialog the click opens; idling
        // runs what the confirm posted before the chooser is destroyed.
        choose.get().findViewById(R.id.button_ijk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        choose.destroy();

        // The choice takes effect when the app (and with it the service) starts again.
        stopMain();
        // The first activity and service were just torn down, so this listener is set before the
        // new service exists and records every MediaPlayer that gets created.
        List<MediaPlayer> mediaPlayers = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
        List<LiveDetailEntity> episodes = Playback.episodes(1);
        // ShadowMediaPlayer needs media info registered for each data source; every episode gets a
        // duration of 11000 ms and no preparation delay.
        for (LiveDetailEntity episode : episodes) {
            // What a device learns from the file itself.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getRadioUrl()), new ShadowMediaPlayer.MediaInfo(11000, 0));
        }
        startMainActivity();
        // stopMain unregistered this instance, so it registers again; the teardown then
        // unregisters and destroys this second start.
        EventBus.getDefault().register(this);
        activity.getAudioService().playList(episodes, 0);
        Playback.until("playback", 2000, service::isPlaying);

        // Exactly one MediaPlayer, started and set to the first episode's URL, shows that playback
        // went through the system player.
        assertEquals(1, mediaPlayers.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayers.get(0)).getState());
        assertEquals(DataSource.toDataSource(episodes.get(0).getRadioUrl()), shadowOf(mediaPlayers.get(0)).getDataSource());
    }

    @Test
    public void songListOpensAndItsSongSeeksTheEpisode() {
        playEpisodes();
        View songList = activity.findViewById(R.id.button_song_list);
        // The song list button must be visible while an episode plays.
        assertEquals(View.VISIBLE, songList.getVisibility());
        songList.performClick();
        // The request and its intent are taken from the shadow so the result can be handed back
        // the way the framework would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1470, request.requestCode);

        SongListActivity songs = Robolectric.buildActivity(SongListActivity.class, request.intent).setup().get();
        RecyclerView rows = songs.findViewById(R.id.recyclerView);
        // The header, then "Song A" at 10:00:00 and "Song B" at 10:00:05 of an episode from 10:00.
        Playback.until("songs", 3000, () -> rows.findViewHolderForAdapterPosition(2) != null);
        // Row 2 is Song B, 5 s after the episode's 10:00 start; clicking it must end the list with
        // RESULT_OK.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.click_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());

        // receiveResult delivers the list's result intent to MainActivity as if the list had just
        // closed.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(songs).getResultIntent());
        Playback.advance(100);
        // Song B sits 5 s into the episode, so dividing the position by 1000 must give 5; only 100
        // ms of play after the seek keeps it below 6 s.
        assertEquals(5, service.getCurrentPosition() / 1000);
    }
}
