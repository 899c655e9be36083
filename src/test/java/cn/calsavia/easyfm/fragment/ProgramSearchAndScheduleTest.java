/*
 * Runs the search page and the programme schedule inside MainActivity, with the audio service
 * started before each test and stopped after it. The search test types a query, submits it through
 * the keyboard's search action, then leaves and reopens the page to find the query listed as
 * history. The schedule test opens ProgramListFragment and checks its date tabs and today's list.
 * open shows a new SearchFragment and waits past its posted start-up.
 */
package cn.calsavia.easyfm.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
import java.util.Date;
import java.util.Locale;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/**
 * Searching programmes by name (with the search history kept between visits), and the programme
 * schedule by date.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramSearchAndScheduleTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private AudioPlayerService service;
    private ActivityController<MainActivity> controller;

    @Before
    public void startMain() {
        service = Playback.startService();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    @After
    public void stopMain() {
        controller.destroy();
        service.onDestroy();
    }

    @Test
    public void searchListsMatchingProgrammesAndTheQueryIsRememberedNextTime() {
        View page = open();
        EditText input = page.findViewById(R.id.et_search);
        input.setText("morning");
        // onEditorAction with IME_ACTION_SEARCH goes through the same handler as the keyboard's
        // search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = page.findViewById(R.id.rv_search);
        // Exactly one programme in the stub data is expected to match the query.
        Playback.until("search results", 3000, () -> results.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, results.getVisibility());

        // Leaving the page stores the history; the next search page lists it.
        controller.get().getSupportFragmentManager().popBackStackImmediate();
        View next = open();
        RecyclerView records = next.findViewById(R.id.rv_search_record);
        // One record, the query just searched, and the info label then offers to clear the record.
        assertEquals(1, records.getAdapter().getItemCount());
        assertEquals(controller.get().getString(R.string.clear_record),
                ((TextView) next.findViewById(R.id.tv_search_info)).getText().toString());
    }

    @Test
    public void scheduleOffersThirtyDaysWithTodaySelectedAndListsTodaysProgrammes() {
        ProgramListFragment schedule = ProgramListFragment.newInstance("0", "Schedule", "");
        controller.get().showFragment(schedule);
        Playback.advance(600);
        TabLayout tabs = schedule.requireView().findViewById(R.id.tab_program_list);
        RecyclerView list = schedule.requireView().findViewById(R.id.xrv_program_list);
        // Today's list is expected to hold one programme, shown on the tab selected at start.
        Playback.until("today's schedule", 3000, () -> list.getAdapter().getItemCount() == 1);
        // Thirty tabs with today at index 22 means 22 past days at indexes 0 to 21 and 7 days
        // ahead at 23 to 29.
        assertEquals(30, tabs.getTabCount());
        assertEquals(22, tabs.getSelectedTabPosition());
        // Today's tab shows its date as MM/dd in the China locale, and the next tab is labelled
        // tomorrow rather than with a weekday.
        assertEquals(new SimpleDateFormat("MM/dd", Locale.CHINA).format(new Date()),
                ((TextView) tabs.getTabAt(22).getCustomView().findViewById(R.id.tv_tab_day)).getText().toString());
        assertEquals(controller.get().getString(R.string.tomorrow),
                ((TextView) tabs.getTabAt(23).getCustomView().findViewById(R.id.tv_tab_day_of_week)).getText().toString());
    }

    private View open() {
        SearchFragment search = SearchFragment.newInstance("");
        controller.get().showFragment(search);
        // The page is filled by initData, posted 500 ms after the view.
        Playback.advance(600);
        return search.requireView();
    }
}
