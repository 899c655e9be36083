/*
 * Checks DeepLinkRouter.handleUri against a MainActivity set up after startService has hosted the
 * app's services. Web links become CommonWebView starts whose url extra carries the session only
 * for station hosts. Links in the app's own scheme open a fragment, or send signed-out users to
 * sign-in. An unknown host id opens its page without errors. Robolectric records started
 * activities instead of launching them, so the tests read them back with getNextStartedActivity.
 * Fragment changes need the main looper idled before they appear.
 */
package cn.calsavia.easyfm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.fragment.HostDetailFragment;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/**
 * Links from pushes, banners and web pages: web links open in the app's web view, ezfm links open
 * the page their host names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private MainActivity activity;

    @Before
    public void startMain() {
        Playback.startService();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    @Test
    public void webLinksOpenInTheWebViewWithTheSessionOnlyForStationHosts() {
        // Signs in with session "s1", the value expected in the url below.
        EZFMApplication.getInstance().getTempData().login("s1", "", "", "");
        DeepLinkRouter.handleUri(activity, Uri.parse("https://live.station.example/a?x=1"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
        // The session is appended after the link's existing query with "&".
        assertEquals("https://live.station.example/a?x=1&sessionid=s1", page.getStringExtra("url"));

        DeepLinkRouter.handleUri(activity, Uri.parse("https://xstation.example/a"));
        // A host that only shares its trailing letters gets no session, so matching is by host
        // rather than by text suffix.
        assertEquals("https://xstation.example/a", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void ezfmLinksOpenTheirPageAndSendSignedOutUsersToSignIn() {
        // Signed out, so that the checkin link below must redirect.
        EZFMApplication.getInstance().getTempData().logout();
        DeepLinkRouter.handleUri(activity, Uri.parse("ezfm://lane?id=7"));
        // Lets the fragment transaction commit before the fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        Fragment top = pages.get(pages.size() - 1);
        assertTrue(top instanceof LaneDetailFragment);
        // The id comes from the link's query; the title is a fixed one, not taken from the link.
        assertEquals("EZFM", top.requireArguments().getString("title"));
        assertEquals("7", top.requireArguments().getString("id"));

        // Opening checkin while signed out starts SignInActivity instead of a page.
        DeepLinkRouter.handleUri(activity, Uri.parse("ezfm://checkin"));
        assertEquals(SignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostLinkToAnUnknownHostOpensItsPageWithoutACrashOrAVideoBar() {
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver are collected here instead of crashing the thread.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            DeepLinkRouter.handleUri(activity, Uri.parse("ezfm://host?hostId=999"));
            // Moves the clock so the fragment is added and its request starts.
            Playback.advance(600);
            List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
            HostDetailFragment host = (HostDetailFragment) pages.get(pages.size() - 1);
            View loading = host.requireView().findViewById(R.id.pb_loading);
            // Stops as soon as an error arrives or loading has ended, whichever comes first.
            Playback.until("host answer", 5000, () -> !crashes.isEmpty() || loading.getVisibility() == View.GONE);
            // Extra clock time so an error raised just after loading still shows up.
            Playback.advance(200);
            assertEquals(List.of(), crashes);
            assertTrue(host.isResumed());
            // For an unknown host the jc_host view stays hidden.
            assertEquals(View.GONE, host.requireView().findViewById(R.id.jc_host).getVisibility());
        } finally {
            // Resets the global handler so later tests are not affected.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
