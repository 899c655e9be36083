/*
 * Launches the app as a user does and lays the window out by hand at the configured size, so
 * controls are checked by size, position and click listener rather than only by existence. The
 * qualifiers give 360dp by 640dp at xhdpi's density of 2, which is 720 by 1280 px, the numbers
 * every layout and rect check uses. startApp and selectTab let time pass through Playback after
 * each step so posted work runs before views are measured.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.SettingsFragment;
import cn.calsavia.easyfm.fragment.screen.PodcastFragment;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/**
 * The tabs as a user sees them on a 720x1280 screen, from the app's start: the settings entry and
 * each preference show and can be tapped, and the podcast tab shows its category page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ControlsOnScreenTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    /** Starts the launcher activity and follows it into MainActivity, as LaunchApp does. */
    private static MainActivity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it to build MainActivity.
        Playback.until("the splash opens the main screen", 10000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The audio service is started before MainActivity is built, as EpisodePagesTest does in
        // its setup.
        Playback.startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Playback.advance(1000);
        return main;
    }

    private static void selectTab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tab_bar)).getTabAt(index).select();
        // The selected tab's page needs time to load; it is laid out afterwards so its views get
        // real sizes.
        Playback.advance(1500);
        layOut(main);
    }

    /**
     * Measures and lays out the whole window at exactly 720 by 1280 px. It must run after any
     * change, or widths, heights and visible rects would reflect the old view tree.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Shown, of non-zero size, partly on the 720x1280 screen, and answering a tap. */
    private static void assertTappable(String name, View view) {
        Rect onScreen = new Rect();
        assertTrue(name + " shown", view.isShown());
        assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        // getGlobalVisibleRect is false when the view is fully clipped; intersect further requires
        // overlap with the screen and trims onScreen to it.
        assertTrue(name + " on screen", view.getGlobalVisibleRect(onScreen)
                && onScreen.intersect(0, 0, 720, 1280));
        assertTrue(name + " tappable", view.isEnabled() && view.hasOnClickListeners());
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text equals text;
     * contentEquals compares any CharSequence, styled text included. Returns null when none
     * matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theLibraryTabLeadsToSettingsWhosePreferencesAllShowAndTap() throws Exception {
        MainActivity main = startApp();
        // Signs in before the library tab is selected and laid out.
        EZFMApplication.getInstance().getTempData().login("session-1", "Ann", "", "ann");
        selectTab(main, 3);

        ImageView userButton = main.findViewById(R.id.button_user);
        assertTappable("settings entry", userButton);
        assertNotNull("settings entry has an image", userButton.getDrawable());

        userButton.performClick();
        Playback.advance(1000);
        SettingsFragment settings = null;
        // Settings sits as a child fragment inside one of the main pages, so the search looks one
        // level into each page's child fragments; the last match found is kept.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof SettingsFragment) {
                    settings = (SettingsFragment) child;
                }
            }
        }
        assertNotNull("settings open", settings);

        RecyclerView list = settings.getListView();
        int count = settings.getPreferenceScreen().getPreferenceCount();
        // The count is pinned, so adding or removing a preference fails here first.
        assertEquals(17, count);
        for (int i = 0; i < count; i++) {
            Preference preference = settings.getPreferenceScreen().getPreference(i);
            // Scrolling and laying out again make the list bind row i even when it starts off
            // screen; without the layout its view holder could be absent.
            list.scrollToPosition(i);
            layOut(main);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertNotNull(preference.getKey() + " shown", holder);
            TextView title = holder.itemView.findViewById(android.R.id.title);
            assertTrue(preference.getKey() + " has a title", title.getText().length() > 0);
            assertTappable(preference.getKey(), holder.itemView);
        }
    }

    @Test
    public void thePodcastTabShowsItsCategoryPageWithTheFirstLane() throws Exception {
        MainActivity main = startApp();
        selectTab(main, 2);

        String firstLane = null;
        // The expected title is the first lane, in stub data order, whose categoryId is 2.
        for (JsonElement lane : stub.data().getAsJsonArray("lanes")) {
            JsonObject item = lane.getAsJsonObject();
            if (firstLane == null && item.get("categoryId").getAsInt() == 2) {
                firstLane = item.get("title").getAsString();
            }
        }
        Fragment podcast = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PodcastFragment) {
                podcast = fragment;
            }
        }
        View pager = podcast.getView().findViewById(R.id.viewpager);
        String lane = firstLane;
        // Lane rows arrive asynchronously, so the window is laid out again on each poll before
        // searching for the title.
        Playback.until("first lane shown", 5000, () -> {
            layOut(main);
            return findByText(pager, lane) != null;
        });
        // 500 px is well under the 1280 px screen, so this only checks the pager was given real
        // height rather than being collapsed.
        assertTrue("the category pager has room", pager.getHeight() > 500);
        View laneTitle = findByText(pager, firstLane);
        Rect onScreen = new Rect();
        assertTrue(laneTitle.getGlobalVisibleRect(onScreen) && onScreen.intersect(0, 0, 720, 1280));
    }
}
