/*
 * Checks two screens under Robolectric against the stub server: the play-history sub-page, fed
 * from the HistoryDao table the test clears and fills, and the favourites page's edit menu inside
 * MainActivity. The history test seeds two media type 0 entries with different record times, then
 * shows the page for type 0 and for type 1, each in its own bare host activity made by show. The
 * favourites test starts the audio service before MainActivity and tears both down in reverse
 * order, even when an assertion fails.
 */
package cn.calsavia.easyfm.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/**
 * The play-history page (one media type, newest first) and the favourites screen's edit menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndFavoritePagesTest {
    /**
     * A class rule, so a single stub server is started once and shared by both tests rather than
     * started per test.
     */
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void historyPageListsItsMediaTypeNewestFirstAndOtherwiseShowsEmpty() {
        HistoryDao dao = new HistoryDao(RuntimeEnvironment.getApplication());
        // Clearing first keeps rows left by other tests out of the count of three asserted below;
        // both saved entries get media type 0 through entry.
        dao.clearAll();
        dao.save(entry("e1", "Morning", 1000));
        dao.save(entry("e2", "Evening", 2000));

        // Type 0 matches both seeded entries, so rows are expected; type 1 further down matches
        // none of them.
        PlayHistorySubFragment audio = show(PlayHistorySubFragment.newInstance(0));
        RecyclerView list = audio.requireView().findViewById(R.id.recyclerView);
        // Two entries plus the clear button row.
        Playback.until("history rows", 3000, () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Evening has record time 2000 against Morning's 1000, so with newest first it is the
        // first attached child.
        assertEquals("Evening", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_title)).getText().toString());

        PlayHistorySubFragment video = show(PlayHistorySubFragment.newInstance(1));
        View empty = video.requireView().findViewById(R.id.view_no_data);
        Playback.until("empty view", 3000, () -> empty.getVisibility() == View.VISIBLE);
        // With no rows for the type, the list itself is hidden, not merely left empty.
        assertEquals(View.GONE, video.requireView().findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void favoritesMenuTogglesBetweenEditAndFinish() {
        AudioPlayerService service = Playback.startService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        try {
            MyFavoriteFragment favorites = MyFavoriteFragment.newInstance();
            controller.get().showFragment(favorites);
            // The pages are built by initData, posted 500 ms after the view.
            Playback.advance(600);
            // The label starts as edit; each click flips it, so two clicks bring it back to where
            // it began.
            TextView menu = favorites.showMenuText();
            String edit = favorites.getString(R.string.edit);
            assertEquals(edit, menu.getText().toString());
            menu.performClick();
            assertEquals(favorites.getString(R.string.finish), menu.getText().toString());
            menu.performClick();
            assertEquals(edit, menu.getText().toString());
        } finally {
            // Destroying in finally keeps a failed assertion from leaving the activity and the
            // service running into the next test.
            controller.destroy();
            service.onDestroy();
        }
    }

    /**
     * Builds a media type 0 history row whose title and programme title are the same text; only
     * the record time varies, and it decides the order on the page.
     */
    private static HistoryEntity entry(String episodeId, String programTitle, long recordTime) {
        HistoryEntity entity = new HistoryEntity();
        entity.setEpisodeId(episodeId);
        entity.setProgramTitle(programTitle);
        entity.setTitle(programTitle);
        entity.setMediaType(0);
        entity.setRecordTime(recordTime);
        return entity;
    }

    /**
     * Hosts the fragment in a plain AppCompatActivity rather than MainActivity; commitNow adds it
     * synchronously, so requireView works as soon as this returns.
     */
    private static <T extends Fragment> T show(T fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
