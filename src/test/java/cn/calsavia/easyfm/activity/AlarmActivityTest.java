package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Test
    public void switchingOnArmsTheChosenDaysAndOffCancelsThemAll() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putInt2(app, "KeyAlarmRepeat", 5);
        PreferenceUtils.putInt2(app, "hour", 7);
        PreferenceUtils.putInt2(app, "minute", 30);
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        Screens.click(activity, R.id.switch_alarm);
        assertTrue(PreferenceUtils.getBoolean2(activity, "alarm", false));
        List<Integer> days = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("com.ezfm.alarm.clock", intent.getAction());
            assertEquals(7 * 24 * 60 * 60 * 1000L, intent.getLongExtra("intervalMillis", 0));
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        Collections.sort(days);
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY), days);

        // Narrowed to Monday while on: Wednesday's alarm goes.
        Screens.click(activity, R.id.button_repeat);
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.button_repeat_wednesday).performClick();
        repeat.findViewById(R.id.button_confirm).performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());

        Screens.click(activity, R.id.switch_alarm);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
