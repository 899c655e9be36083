/*
 * Rebuilds the weekly wake-up alarms from saved preferences. rescheduleAll reads a weekday bit
 * mask, an hour and a minute, clears request codes 1001 to 1007 through cancelAll, then calls
 * scheduleOne once for each set bit. scheduleOne sets today's date to the saved time and has
 * nextTriggerTime move it to the next matching weekday. It then arms an AlarmManager alarm that
 * opens MainActivity with an "AlarmNormal" extra. cancelAll has to run first so that weekdays
 * removed from the mask lose their old alarms.
 */
package cn.calsavia.easyfm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.calsavia.easyfm.activity.MainActivity;

import java.util.Calendar;

public class AlarmRescheduler {

    public static final String ACTION_ALARM = "com.ezfm.alarm.clock";

    public static void rescheduleAll(Context context) {
        context = context.getApplicationContext();

        int week = PreferenceUtils.getInt2(context, "week");
        int hour = PreferenceUtils.getInt2(context, "hour");
        int minute = PreferenceUtils.getInt2(context, "minute");

        boolean setAlarm = PreferenceUtils.getBoolean2(context, "alarm", false);
        if (setAlarm) {
            cancelAll(context);
            // Bit n of the mask stands for weekday n+1 with Monday as 1, and request code 1000
            // plus the day gives each weekday its own PendingIntent; e.g. week 0x05 arms Monday
            // (1001) and Wednesday (1003).
            if ((week & 0x01) == 1) {
                scheduleOne(context, 2, hour, minute, 1001, 1);
            }
            if ((week & 0x02) == 2) {
                scheduleOne(context, 2, hour, minute, 1002, 2);
            }
            if ((week & 0x04) == 4) {
                scheduleOne(context, 2, hour, minute, 1003, 3);
            }
            if ((week & 0x08) == 8) {
                scheduleOne(context, 2, hour, minute, 1004, 4);
            }
            if ((week & 0x10) == 16) {
                scheduleOne(context, 2, hour, minute, 1005, 5);
            }
            if ((week & 0x20) == 32) {
                scheduleOne(context, 2, hour, minute, 1006, 6);
            }
            if ((week & 0x40) == 64) {
                scheduleOne(context, 2, hour, minute, 1007, 7);
            }

            ToastUtils.showToast(context, "闹铃设置成功");
        } else {
            cancelAll(context);
        }
    }

    public static void cancelAll(Context context) {
        final int ALARM_ID_BASE = 1001;
        /*
         * 取消alarm
         */
        for (int i = 0; i < 7; i++) {
            cancelOne(context, ALARM_ID_BASE + i);
        }
    }

    private static void cancelOne(Context context, int request_code) {
        // Extras are not part of PendingIntent matching, so this bare intent with the same
        // component and request code matches the one scheduleOne built with its "AlarmNormal"
        // extra.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
    }

    private static void scheduleOne(Context context, int repeat, int hour, int minute, int request_code, int id) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, hour, minute, 0);

        // repeat 1 gives 86,400,000 ms and 2 gives 604,800,000 ms, both within int range;
        // rescheduleAll always passes 2, so its alarms use the weekly interval.
        long interval = 0L;
        if (repeat == 0) {
            interval = 0;
        } else if (repeat == 1) {
            interval = 1000 * 60 * 60 * 24;//一天
        } else if (repeat == 2) {
            interval = 1000 * 60 * 60 * 24 * 7;
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("AlarmNormal", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, request_code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarmMgr != null) {
            // From API 19 setExact fires once at the next matching weekday and the interval goes
            // unused; older versions get setRepeating, starting from that same first time.
            if (Build.VERSION.SDK_INT >= 19) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime(id, calendar.getTimeInMillis()), pendingIntent);
            } else {
                if (repeat == 0) {
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, nextTriggerTime(id, calendar.getTimeInMillis()), interval, pendingIntent);
                }
            }
        }

    }

    /**
     * Moves defaultTime, which is today at the alarm's clock time, to its next occurrence; week is
     * 1 for Monday to 7 for Sunday, or 0 for the next time of day. E.g. on Wednesday (today 3)
     * week 5 adds 2 days, giving Friday, and week 1 adds 1 - 3 + 7 = 5 days, giving next Monday.
     */
    private static long nextTriggerTime(int week, long defaultTime) {
        if (week != 0) {
            Calendar todayCal = Calendar.getInstance();
            // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so the chain below renumbers
            // it Monday-first to compare with week.
            int today = todayCal.get(Calendar.DAY_OF_WEEK);
            // 转换为周一为1、周日为7
            if (Calendar.MONDAY == today) {
                today = 1;
            } else if (Calendar.TUESDAY == today) {
                today = 2;
            } else if (Calendar.WEDNESDAY == today) {
                today = 3;
            } else if (Calendar.THURSDAY == today) {
                today = 4;
            } else if (Calendar.FRIDAY == today) {
                today = 5;
            } else if (Calendar.SATURDAY == today) {
                today = 6;
            } else if (Calendar.SUNDAY == today) {
                today = 7;
            }

            // If the weekday is today and the time has already passed or is exactly now, the alarm
            // moves to the same day next week instead of firing at once.
            if (week == today) {//星期和今天是同一天
                if (defaultTime > System.currentTimeMillis()) {//same day
                    return defaultTime;
                } else {
                    return defaultTime + 24 * 60 * 60 * 1000 * 7;
                }
            } else if (week > today) {
                return defaultTime + 24 * 3600 * 1000 * (week - today);
            } else if (week < today) {
                return defaultTime + 24 * 3600 * 1000 * (week - today + 7);
            }
            return 0;
        } else {
            if (defaultTime > System.currentTimeMillis()) {//same day
                return defaultTime;
            } else {
                return defaultTime + 24 * 60 * 60 * 1000;
            }
        }

    }

}
