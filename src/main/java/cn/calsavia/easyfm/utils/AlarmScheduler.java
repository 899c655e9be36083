/*
 * Arms and cancels AlarmManager broadcasts for program reminders. Each one is an intent with
 * action "com.ezfm.alarm.clock", limited to this package, and its request code identifies it.
 * scheduleAlarm builds a time of day on today's date and shifts it with nextTriggerTime.
 * scheduleExact uses the absolute time an AlarmBean holds, and scheduleWindow arms an intent the
 * caller built. cancelById and cancelAlarm rebuild an intent with the same action, package and
 * request code to reach an alarm already armed.
 */
package cn.calsavia.easyfm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.calsavia.easyfm.entity.AlarmBean;

import java.util.Calendar;

public class AlarmScheduler {

    private static final String ACTION_ALARM = "com.ezfm.alarm.clock";

    /**
     * Arms an alarm to ring at triggerTime from an intent that carries "alarmId" as the request
     * code. Below API 19 nothing is scheduled.
     */
    public static void scheduleWindow(Context context, long triggerTime, Intent alarmIntent) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An intent without an "alarmId" extra falls back to request code 0.
        int reqCode = alarmIntent.getIntExtra("alarmId", 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= 19) {
            alarmMgr.setWindow(AlarmManager.RTC_WAKEUP, triggerTime, 0, pendingIntent);
        }
    }

    public static void cancelById(Context context, int reqCode) {
        // No extras are added because PendingIntent matching ignores them; action, package and
        // request code alone have to agree with an alarm from scheduleAlarm or scheduleExact.
        Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
    }

    /**
     * repeat 0, 1 or 2 means once, daily or weekly. id is the weekday for nextTriggerTime, 1 for
     * Monday to 7 for Sunday, or 0 for none. request_code becomes both the PendingIntent code and
     * the "alarmId" extra, which scheduleWindow reads back.
     */
    public static void scheduleAlarm(Context context, int repeat, int hour, int minute, int request_code, int id, String title, int action) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Seconds are set to 10, so a 07:30 alarm is due at 07:30:10.
            calendar.set(year, month, day, hour, minute, 10);
            long interval = 0L;
            if (repeat == 0) {
                interval = 0;
            } else if (repeat == 1) {
                interval = 1000 * 60 * 60 * 24;//一天
            } else if (repeat == 2) {
                interval = 1000 * 60 * 60 * 24 * 7;
            }

            Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName());
            // intervalMillis carries 0, 86,400,000 or 604,800,000 ms to the receiver; any repeat
            // value other than 1 or 2 gives 0.
            intent.putExtra("intervalMillis", interval);
            intent.putExtra("programTitle", title);
            intent.putExtra("alarmId", request_code);
            intent.putExtra("action", action);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, request_code, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // On API 19 and later the window has no length, so the alarm fires once at the trigger
            // time; AlarmReceiver arms the next ring of a repeating one.
            if (Build.VERSION.SDK_INT >= 19) {
                alarmMgr.setWindow(AlarmManager.RTC_WAKEUP, nextTriggerTime(id, calendar.getTimeInMillis()), 0, pendingIntent);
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
     * getTime() is taken as an absolute wall-clock time in milliseconds and used as is; action is
     * fixed at 1, and the alarm id serves as both request code and "alarmId" extra.
     */
    public static void scheduleExact(Context context, AlarmBean alarmBean) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName());
            intent.putExtra("programTitle", alarmBean.getTitle());
            intent.putExtra("programId", alarmBean.getId());
            intent.putExtra("alarmId", alarmBean.getAlarmId());
            intent.putExtra("action", 1);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmBean.getAlarmId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT < 19) {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmBean.getTime(), pendingIntent);
            } else {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmBean.getTime(), pendingIntent);
            }
        }
    }

    /**
     * Rebuilds the intent scheduleExact uses, so the alarm id as request code, together with
     * action and package, picks out the armed PendingIntent; the extras play no part in the match.
     */
    public static void cancelAlarm(Context context, AlarmBean alarmBean) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr != null) {
            Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName());
            intent.putExtra("programTitle", alarmBean.getTitle());
            intent.putExtra("programId", alarmBean.getId());
            intent.putExtra("alarmId", alarmBean.getAlarmId());
            intent.putExtra("action", 1);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmBean.getAlarmId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmMgr.cancel(pendingIntent);
        }
    }

    /**
     * Same weekday rule as in AlarmRescheduler; e.g. on Sunday (today 7) week 6 adds 6 - 7 + 7 = 6
     * days, reaching Saturday, and week 7 with the time already past adds 7 days.
     */
    private static long nextTriggerTime(int week, long defaultTime) {
        if (week != 0) {
            Calendar todayCal = Calendar.getInstance();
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
            // With week 0 a time already past moves one day ahead, e.g. 06:00 asked for at 08:00
            // becomes 06:00 tomorrow.
            if (defaultTime > System.currentTimeMillis()) {//same day
                return defaultTime;
            } else {
                return defaultTime + 24 * 60 * 60 * 1000;
            }
        }
    }
}
