/*
 * Checks what AlarmReceiver does when an alarm fires, using Robolectric's alarm manager shadow to
 * capture the scheduled intent and hand it to the receiver. A weekly clock scheduled through
 * AlarmScheduler.scheduleAlarm should open MainActivity, show its text as a toast and schedule
 * itself again at least seven days later with no window. A one-off programme reservation, saved
 * through AlarmDao and scheduled with scheduleExact, should open the app, be removed from the
 * store and leave no alarm behind.
 */
package cn.calsavia.easyfm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.dao.AlarmDao;
import cn.calsavia.easyfm.entity.AlarmBean;
import cn.calsavia.easyfm.utils.AlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void aFiredWeeklyClockOpensTheAppAndArmsItselfAWeekOn() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmScheduler.scheduleAlarm(app, 2, 7, 0, 3, 3, "正在直播", 0);
        ShadowAlarmManager.ScheduledAlarm armed = alarms.getNextScheduledAlarm();
        // Each ring is due at its time, not anywhere within the week after it.
        assertEquals(0, armed.getWindowLengthMs());
        // The armed alarm's saved intent is what the receiver is given, just as the alarm manager
        // would deliver it.
        Intent fired = shadowOf(armed.operation).getSavedIntent();

        // Taken before onReceive as a lower bound: the next trigger must come at least 7 × 24 × 60
        // × 60 × 1000 = 604800000 ms after it.
        long before = System.currentTimeMillis();
        new AlarmReceiver().onReceive(app, fired);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("AlarmNormal", false));
        assertEquals("正在直播", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The rearmed alarm carries the same alarmId, 3, that was passed to scheduleAlarm.
        assertEquals(3, shadowOf(next.operation).getSavedIntent().getIntExtra("alarmId", -1));
        assertTrue(next.getTriggerAtMs() >= before + 7 * 24 * 60 * 60 * 1000L);
        assertEquals(0, next.getWindowLengthMs());
    }

    @Test
    public void aFiredProgramReservationIsDoneWithAndNotRearmed() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmBean reservation = new AlarmBean();
        reservation.setId("program-8");
        reservation.setTitle("Morning Show");
        reservation.setAlarmId(42);
        // Due one minute from now, so it still lies in the future when it is scheduled.
        reservation.setTime(System.currentTimeMillis() + 60000);
        AlarmDao store = new AlarmDao(app);
        store.save(reservation);
        AlarmScheduler.scheduleExact(app, reservation);
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();

        new AlarmReceiver().onReceive(app, fired);

        // Once fired, the reservation is gone from the store and no alarm is left, unlike the
        // weekly clock, which rearms itself.
        assertNull(store.findById("program-8"));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
