/*
 * Drives programme-list adapters inside a running MainActivity that is served by a class-wide stub
 * server. A row tap is simulated by creating and binding a holder by hand, clicking it and idling
 * the main looper so the fragment transaction commits; the newest fragment in the support manager
 * is then checked. The history test places a real RecyclerView in the activity's content view,
 * waits for its rows, and confirms a clear through the latest AlertDialog. The last test registers
 * one observer on five adapters and records where each append's insert starts.
 */
package cn.calsavia.easyfm.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.ProgramViewHolder;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.entity.HostDetailBean;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.entity.ProgramListDetailBean;
import cn.calsavia.easyfm.entity.RecommendedDetailBean;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/**
 * Programme rows: a tap opens the page for the row's type, the history list's clear button, and
 * rows appended to a list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRowsTest {
    /**
     * A class rule, so the stub server is started once for all tests in this class rather than
     * once per test.
     */
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    /**
     * Rebuilt before every test, so fragments pushed by one test are not on the stack in the next.
     */
    private MainActivity activity;

    @Before
    public void startMain() {
        // Called before buildActivity so the service is already running when MainActivity goes
        // through setup.
        Playback.startService();
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the transactions the taps trigger.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    @Test
    public void tappingAProgrammeOpensThePageForItsType() {
        MoreListAdapter adapter = new MoreListAdapter(activity,
                new ArrayList<>(Arrays.asList(bean("9", "L9", "Top ten"), bean("3", "P3", "Replay"))));
        // The source type set here is what the OnAir page later carries as its page argument, 2.
        adapter.setSourceType(2);

        // Row 0 has programme type 9, which must open a LaneDetailFragment carrying the row's
        // title and programme id.
        tap(adapter, 0);
        Bundle lane = top(LaneDetailFragment.class).requireArguments();
        assertEquals("Top ten", lane.getString("title"));
        assertEquals("L9", lane.getString("id"));

        // Row 1 has type 3, which must open OnAirFragment2 tagged "onAir" plus the programme id,
        // given the whole two-row list and the source type as page.
        tap(adapter, 1);
        OnAirFragment2 onAir = top(OnAirFragment2.class);
        assertEquals("onAirP3", onAir.getTag());
        assertEquals("from_recommended", onAir.requireArguments().getString("from"));
        assertEquals(2, ((List<?>) onAir.requireArguments().getSerializable("beans")).size());
        assertEquals(2, onAir.requireArguments().getInt("page"));
    }

    @Test
    public void clearingHistoryDeletesOnlyTheListedMediaType() {
        HistoryDao dao = new HistoryDao(activity);
        // Cleared first so the counts below see only these two rows: one of media type 0 and one
        // of type 1.
        dao.clearAll();
        dao.save(history("a1", 0));
        dao.save(history("v1", 1));
        // The adapter is built for media type 0 and given only the type-0 rows.
        HistoryAdapter adapter = new HistoryAdapter(0);
        adapter.setItems(dao.getByMediaType(0));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(list,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only one history row was given, so waiting for two children counts one extra row; the
        // second child holds the click view that opens the clear dialog.
        Playback.until("history rows", 3000, () -> list.getChildCount() == 2);

        // The click opens an AlertDialog; its positive button confirms, and idling the main looper
        // runs any posted work before the checks.
        list.getChildAt(1).findViewById(R.id.click_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only type 0 is gone: the type-1 row survives and the adapter is left with no items.
        assertTrue(dao.getByMediaType(0).isEmpty());
        assertEquals(1, dao.getByMediaType(1).size());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void appendedRowsAreAnnouncedFromTheOldEnd() {
        List<Integer> starts = new ArrayList<>();
        // Records the start of every range insert; one observer is shared by all five adapters, so
        // entries arrive in the order of the append calls.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                starts.add(positionStart);
            }
        };
        // Each adapter starts with exactly one item, so an append must announce its insert from
        // position 1, the old end.
        HostAdapter hosts = new HostAdapter(new ArrayList<>(Collections.singletonList(new HostDetailBean())), 3);
        ProgramListAdapter schedule = new ProgramListAdapter(activity);
        schedule.setItems(new ArrayList<>(Collections.singletonList(new ProgramListDetailBean())));
        ProgramListAdapter2 programs = new ProgramListAdapter2();
        programs.setPrograms(new ArrayList<>(Collections.singletonList(new ProgramListDetailBean())));
        SearchResultAdapter results = new SearchResultAdapter();
        results.setItems(new ArrayList<>(Collections.singletonList(new RecommendedDetailBean())));
        SearchHistoryAdapter searches = new SearchHistoryAdapter(null);
        searches.setItems(new ArrayList<>(Collections.singletonList("jazz")));
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(hosts, schedule, programs, results, searches)) {
            adapter.registerAdapterDataObserver(observer);
        }

        hosts.addHosts(Collections.singletonList(new HostDetailBean()));
        schedule.appendItems(Collections.singletonList(new ProgramListDetailBean()));
        programs.addPrograms(Collections.singletonList(new ProgramListDetailBean()));
        results.appendItems(Collections.singletonList(new RecommendedDetailBean()));
        searches.appendItems(Collections.singletonList("blues"));

        // Five one-item appends, each announced from index 1; a full refresh through
        // notifyDataSetChanged reaches onChanged instead and would add nothing to the list.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1), starts);
    }

    /**
     * Stands in for RecyclerView by creating and binding a holder for the position outside any
     * list, then clicks it; the idle lets the resulting fragment transaction run before top()
     * looks.
     */
    private void tap(MoreListAdapter adapter, int position) {
        ProgramViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        holder.clickView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the last fragment in the support manager's list, failing with the actual class name
     * when it is not of the expected type.
     */
    private <T extends Fragment> T top(Class<T> type) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        Fragment top = pages.get(pages.size() - 1);
        assertTrue(top.getClass().getSimpleName(), type.isInstance(top));
        return type.cast(top);
    }

    /**
     * Sets just the three fields the tap test routes on or reads back.
     */
    private static MoreDetailBean bean(String type, String programId, String title) {
        MoreDetailBean bean = new MoreDetailBean();
        bean.setProgramType(type);
        bean.setProgramId(programId);
        bean.setTitle(title);
        return bean;
    }

    /**
     * The title mirrors the episode id and the record time is fixed, so the two rows differ only
     * in id and media type.
     */
    private static HistoryEntity history(String episodeId, int mediaType) {
        HistoryEntity entity = new HistoryEntity();
        entity.setEpisodeId(episodeId);
        entity.setTitle(episodeId);
        entity.setMediaType(mediaType);
        entity.setRecordTime(1000);
        return entity;
    }
}
