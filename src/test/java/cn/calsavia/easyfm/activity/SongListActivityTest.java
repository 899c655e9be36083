/*
 * Opens SongListActivity for one stub episode. It checks that tapping a song closes the screen and
 * returns the song's start as a fraction of the programme's length.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.SongListAdapter;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void tappingASongReturnsItsOffsetAsAFractionOfTheProgramme() throws Exception {
        // Episode 301's songs start at 10:00:00 and 10:00:05; the programme runs 10:00 - 10:01.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongListActivity.class)
                .putExtra("id", "301")
                .putExtra("currentPlayingId", "301")
                .putExtra("title", "Episode 1")
                .putExtra("subTitle", "Morning English | 10:00 - 10:01")
                .putExtra("duration", 60000L);
        // The duration extra, 60000 ms, is what the tapped song's offset is divided by.
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SongListAdapter adapter = (SongListAdapter) list.getAdapter();
        // Songs load from the stub asynchronously, so the test waits until the adapter holds some.
        Screens.waitUntil(() -> adapter.getSongCount() > 0);
        // Index 1 in the adapter's song list is the second song.
        assertEquals("Song B", adapter.getSong(1).getTitle());

        // Without a measure and layout, the list creates no view holders to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 0 is the header, so the second song is row 2.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.click_view).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Song B starts 5 s into the 60 s programme: 5000 / 60000 ≈ 0.0833, allowed to differ by
        // at most 1e-6.
        assertEquals(5000f / 60000f, result.getFloatExtra("chooseProgress", -1f), 1e-6f);
        // The episode id is passed back alongside the fraction.
        assertEquals("301", result.getStringExtra("id"));
    }
}
