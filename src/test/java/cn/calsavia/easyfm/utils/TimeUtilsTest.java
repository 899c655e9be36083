/*
 * formatMinutesSeconds folds hours into minutes and drops leftover milliseconds. getTimerMillis
 * adds the chosen duration to the start stored under timerCurrent.
 */
package cn.calsavia.easyfm.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void formatMinutesSecondsPadsAndKeepsHoursAsMinutes() {
        // 3725000 ms is 62 min 5 s. 65999 ms truncates to 65 s, which gives "01:05".
        assertEquals("62:05", TimeUtils.formatMinutesSeconds(3725000L));
        assertEquals("01:05", TimeUtils.formatMinutesSeconds(65999L));
    }

    @Test
    public void sleepTimerAddsChosenDurationToStoredStart() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putLong2(context, PreferenceUtils.timerCurrent, 1000L);
        // Choices 1, 4 and 8 add 5, 30 and 180 minutes to the stored start of 1000.
        assertEquals(1000L + 5 * 60000L, TimeUtils.getTimerMillis(context, 1));
        assertEquals(1000L + 30 * 60000L, TimeUtils.getTimerMillis(context, 4));
        assertEquals(1000L + 180 * 60000L, TimeUtils.getTimerMillis(context, 8));
        // 9 is "end of programme", marked by 1; -1 and unknown choices turn the timer off.
        assertEquals(1L, TimeUtils.getTimerMillis(context, 9));
        assertEquals(0L, TimeUtils.getTimerMillis(context, -1));
        assertEquals(0L, TimeUtils.getTimerMillis(context, 10));
    }
}
