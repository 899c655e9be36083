/*
 * Handles a fired alarm in a fixed order: re-arm it if it repeats, drop a fired reservation, show
 * its title, then open MainActivity and post the event.
 */
package cn.calsavia.easyfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.dao.AlarmDao;
import cn.calsavia.easyfm.utils.AlarmScheduler;
import cn.calsavia.easyfm.utils.ToastUtils;

/**
 * Receives "com.ezfm.alarm.clock" from AlarmScheduler: action 0 is the wake-up clock, action 1 a
 * reserved program ("programId", kept in AlarmDao until it fires). Either way the app is brought up
 * with "AlarmNormal" and the "alarm" event tells the live page to start playing. A repeating clock
 * ("intervalMillis" one day or one week) fires once per arming, so it is armed again here.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long interval = intent.getLongExtra("intervalMillis", 0);
        // Re-arming comes first and counts from the current time plus the interval, so a clock
        // that fires late shifts later by that delay. The same intent, extras included, is reused.
        if (interval > 0) {
            AlarmScheduler.scheduleWindow(context, System.currentTimeMillis() + interval, intent);
        }
        String programId = intent.getStringExtra("programId");
        // A clock with action 0 never deletes a row, even if it carries a programId.
        if (intent.getIntExtra("action", 0) == 1 && programId != null) {
            new AlarmDao(context).deleteById(programId);
        }
        String title = intent.getStringExtra("programTitle");
        // Skipped when the title is null or empty.
        if (!TextUtils.isEmpty(title)) {
            ToastUtils.showToast(context, title);
        }
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("AlarmNormal", true);
        // Needed because a receiver's context is not an activity, and starting an activity from it
        // without this flag fails.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
        // A plain String event, so subscribers match on the String type and compare its text.
        EventBus.getDefault().post("alarm");
    }
}
