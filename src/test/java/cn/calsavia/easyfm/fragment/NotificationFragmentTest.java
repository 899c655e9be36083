/*
 * Exercises the message centre's unread dot inside MainActivity, with the audio service running
 * around each test. The test removes the stored baseline time, opens the page so it records the
 * newest notice's time, then leaves, writes an earlier baseline and reopens the page to find the
 * dot lit. open shows a fresh NotificationFragment on its first tab and waits past its posted
 * start-up before returning its view.
 */
package cn.calsavia.easyfm.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Locale;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import stubserver.StubServerRule;

/**
 * The message centre's unread marking: the first visit only records the newest notice's time;
 * later, notices newer than that light the tab's dot.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {
    /**
     * Preference key that the page reads and writes; the test also removes and sets it directly.
     */
    private static final String NEWEST = "notificationNewestTime";
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioPlayerService service;
    private ActivityController<MainActivity> controller;

    @Before
    public void startMain() {
        // The service starts before the activity; stopMain tears them down in the opposite order.
        service = Playback.startService();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    @After
    public void stopMain() {
        controller.destroy();
        service.onDestroy();
    }

    @Test
    public void newerNoticesLightTheTabDotOnceABaselineIsKept() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Parsed with the same pattern and the China locale, so the millisecond value matches what
        // the page stores for the newest notice.
        long newestNotice = format.parse("2026-12-10 09:00:00").getTime();
        PreferenceUtils.remove2(app, NEWEST);
        View first = open();
        Playback.until("baseline", 3000, () -> PreferenceUtils.getLong2(app, NEWEST) == newestNotice);
        // With no earlier baseline, nothing counts as unread on the first visit.
        assertEquals(View.GONE, first.findViewById(R.id.left_dot).getVisibility());

        // Leaving stores now as the baseline (once the closing animation ends); an older one is set.
        controller.get().getSupportFragmentManager().popBackStackImmediate();
        Playback.advance(600);
        // This baseline is earlier than the notice time parsed above, so that notice counts as
        // unread on the next visit.
        PreferenceUtils.putLong2(app, NEWEST, format.parse("2026-12-05 00:00:00").getTime());
        View again = open();
        Playback.until("unread dot", 3000, () -> again.findViewById(R.id.left_dot).getVisibility() == View.VISIBLE);
        // Signed out, the private tab asks for nothing and stays unmarked.
        assertEquals(View.GONE, again.findViewById(R.id.right_dot).getVisibility());
    }

    private View open() {
        NotificationFragment messages = NotificationFragment.newInstance(0);
        controller.get().showFragment(messages);
        // The tabs are built by initData, posted 500 ms after the view.
        Playback.advance(600);
        return messages.requireView();
    }
}
