/*
 * Checks the sleep timer adapter's tap handling and what it writes to preferences. Taps are
 * simulated by creating and binding a holder per position and clicking its item view, with no
 * RecyclerView. In plain mode a tap stores the chosen index and the current time and leaves one
 * row selected; in week mode each tap flips one day's bit in a stored mask.
 */
package cn.calsavia.easyfm.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.calsavia.easyfm.adapter.holder.TimeSelectViewHolder;
import cn.calsavia.easyfm.entity.TimerBean;
import cn.calsavia.easyfm.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class TimerAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Rows carry only a display time; their selection starts at the bean's default.
     */
    private TimerAdapter adapterWith(int rows) {
        List<TimerBean> timers = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            TimerBean bean = new TimerBean();
            bean.setTime("row " + i);
            timers.add(bean);
        }
        TimerAdapter adapter = new TimerAdapter();
        adapter.setData(timers);
        return adapter;
    }

    /**
     * A fresh holder per tap, so any selection seen later must come from the adapter's data, not
     * from an earlier holder.
     */
    private void tap(TimerAdapter adapter, int position) {
        TimeSelectViewHolder holder = adapter.createTimerHolder(new FrameLayout(context), 0);
        adapter.bindTimer(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void sleepTimerChoiceIsStoredWithItsTimeAndIsTheOnlyOneSelected() {
        TimerAdapter adapter = adapterWith(10);
        // Read before the taps so the stored pick time can be bounded on both sides.
        long before = System.currentTimeMillis();
        tap(adapter, 1);
        // The second tap must undo the first: 4 is the stored index and row 4 the only selected
        // one.
        tap(adapter, 4);

        assertEquals(4, PreferenceUtils.getInt2(context, PreferenceUtils.timer));
        long pickedAt = PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent);
        assertTrue(pickedAt >= before && pickedAt <= System.currentTimeMillis());
        for (int i = 0; i < 10; i++) {
            assertEquals(i == 4, adapter.getData().get(i).isSelect());
        }
    }

    @Test
    public void weekModeTogglesEachDaysBitInTheStoredMask() {
        TimerAdapter adapter = adapterWith(7);
        adapter.setWeekMode(true);
        // Tapping rows 0, 2 and 6 sets bits 1, 4 and 64, 69 in all, which is 0b1000101.
        tap(adapter, 0);
        tap(adapter, 2);
        tap(adapter, 6);
        assertEquals(0b1000101, PreferenceUtils.getInt2(context, PreferenceUtils.week));

        // A second tap on row 0 clears bit 1, leaving 68, and unselects that row.
        tap(adapter, 0);
        assertEquals(0b1000100, PreferenceUtils.getInt2(context, PreferenceUtils.week));
        assertFalse(adapter.getData().get(0).isSelect());
    }
}
