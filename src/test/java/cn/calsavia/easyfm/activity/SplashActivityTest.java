/*
 * Launches SplashActivity through the manifest's launcher intent and checks where it goes next
 * under different splash-ad data from the stub server. The ad JSON is copied once before the class
 * and put back after each test, so tests may edit stub.data() freely. Tests wait for outcomes with
 * Playback.until, bounded by a limit in milliseconds. They step on with Playback.advance to show
 * that no late start follows.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private static JsonObject splashAd;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void keepAd() {
        // A deep copy, so later edits to the stub's live object leave the saved one unchanged.
        splashAd = stub.data().getAsJsonObject("splash").deepCopy();
    }

    @After
    public void restoreAd() {
        // Copies again on restore, so the saved object is never handed to the stub to be edited.
        stub.data().add("splash", splashAd.deepCopy());
    }

    /** Starts the manifest's launcher activity as Android does. */
    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher is not SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static Intent nextStarted(SplashActivity splash, long maxMs) {
        // peek leaves the intent in place, so the get below can still return it.
        Playback.until("next screen", maxMs, () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startsIntoMainActivityWithTheCategoriesStored() {
        SplashActivity splash = launch();
        Intent next = nextStarted(splash, 10000);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash screen stores the stub's three categories in Temp before moving on.
        assertEquals(3, EZFMApplication.getInstance().getTempData().getCategoryEntities().size());
        assertEquals("Radio", EZFMApplication.getInstance().getTempData().getCategoryEntities().get(0).getTitle());
    }

    @Test
    public void anAdWithALinkCountsDownAndItsTapOpensTheLinkInsteadOfMain() {
        SplashActivity splash = launch();
        // The skip button showing is the sign that the ad is up.
        Playback.until("ad", 10000, () -> splash.findViewById(R.id.buttonSkip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.countdownProgressView).getVisibility());

        // Tapping the ad image opens its link in CommonWebView instead of going to MainActivity.
        splash.findViewById(R.id.imageView_splash).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), link.getComponent().getClassName());
        assertEquals("https://radio.example/", link.getStringExtra("url"));
        // Past the countdown, no further activity starts, so the tap cancelled the timed jump.
        Playback.advance(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noAdForAnotherStatusOrAnEmptyImage() {
        // With status 0, no ad shows and the skip button stays gone.
        stub.data().getAsJsonObject("splash").addProperty("status", 0);
        SplashActivity splash = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(splash, 10000).getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.buttonSkip).getVisibility());

        // Restores the original ad mid-test, so only imageUrl differs in the second case.
        restoreAd();
        stub.data().getAsJsonObject("splash").addProperty("imageUrl", "");
        SplashActivity noImage = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(noImage, 10000).getComponent().getClassName());
        assertEquals(View.GONE, noImage.findViewById(R.id.buttonSkip).getVisibility());
    }

    @Test
    public void skipGoesOnAtOnceAndCancelsTheTimedJump() {
        SplashActivity splash = launch();
        Playback.until("ad", 10000, () -> splash.findViewById(R.id.buttonSkip).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.buttonSkip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // After skipping, the timed jump must not start anything more.
        Playback.advance(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
