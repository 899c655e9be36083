/*
 * Checks how MainActivity handles its tabs and pages over the stub server and a running player
 * service: which BaseTabFragment is visible after launch, after a tab click and after recreation,
 * and how a pushed page sits on the back stack above the tabs. start() starts the service, sets up
 * the activity and gives its first screens 1000 ms to load, then returns the controller so a test
 * can recreate it. shownTab scans the fragment manager for the single tab fragment that is not
 * hidden.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.BaseTabFragment;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.screen.DiscoverFragment;
import cn.calsavia.easyfm.fragment.screen.RadioFragment;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    /**
     * The service is started before the activity so there is one for the activity to bind to.
     */
    private static ActivityController<MainActivity> start() {
        Playback.startService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Playback.advance(1000);
        return main;
    }

    /** The tab fragment shown, failing unless exactly one is. */
    private static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Tabs switch by hide and show, so every tab fragment stays added and only the one
            // that is not hidden counts.
            if (fragment instanceof BaseTabFragment && !fragment.isHidden()) {
                assertTrue("one tab at a time", shown == null);
                shown = fragment;
            }
        }
        // Null when no tab is shown, which makes the instanceof checks in the tests fail.
        return shown;
    }

    @Test
    public void opensOnTheRadioTabAndSwitchesTabsByShowAndHide() {
        MainActivity main = start().get();
        assertTrue(shownTab(main) instanceof RadioFragment);

        TabLayout tabs = main.findViewById(R.id.tab_bar);
        // Index 0 is the Discover tab and index 1 is the radio tab, which the activity opens on.
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertTrue(shownTab(main) instanceof DiscoverFragment);

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertTrue(shownTab(main) instanceof RadioFragment);
    }

    @Test
    public void aRecreatedActivityKeepsOneSetOfTabsThatTheBarSwitches() {
        ActivityController<MainActivity> controller = start();
        // Recreation restores fragments from saved state; the one-tab check in shownTab fails if a
        // second set of tabs was added on top.
        controller.recreate();
        Playback.advance(1000);
        MainActivity main = controller.get();
        assertTrue(shownTab(main) instanceof RadioFragment);

        ((TabLayout) main.findViewById(R.id.tab_bar)).getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertTrue(shownTab(main) instanceof DiscoverFragment);
    }

    @Test
    public void aPushedPageOpensAboveTheTabsAndBackReturnsThenLeaves() {
        MainActivity main = start().get();
        main.showFragment(LaneDetailFragment.newInstance("Morning picks", "501"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // The first Back pops the pushed page and leaves the activity open; the second, with the
        // back stack empty, finishes the activity.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
