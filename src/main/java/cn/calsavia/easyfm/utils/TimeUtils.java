/*
 * Formats milliseconds as minutes:seconds and turns a sleep-timer menu choice into a target time.
 * getTimerMillis reads the base stored under PreferenceUtils.timerCurrent and adds the chosen
 * duration.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;

/**
 * Time and timer helpers
 */
public class TimeUtils {

    /**
     * Minutes are not folded into hours: 3725000 ms prints "62:05"; the int cast truncates partial
     * seconds.
     */
    public static String formatMinutesSeconds(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        String secondsStr = seconds < 10 ? "0" + seconds : "" + seconds;
        String minutesStr = minutes < 10 ? "0" + minutes : "" + minutes;
        return minutesStr + ":" + secondsStr;
    }

    /**
     * Choices 1 to 8 add 5, 10, 15, 30, 45, 60, 120 or 180 minutes; -1 and unknown choices give 0,
     * while 9 gives 1 so it stays distinct from both.
     */
    public static long getTimerMillis(Context context, int selection) {
        switch (selection) {
            case -1:
                return 0;
            case 1:
                // If no base was stored, getLong2 returns 0 and the result is just the duration;
                // e.g. base 1000 with choice 2 gives 601000.
                return PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent) + 300000L;
            case 2:
                return PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent) + 600000L;
            case 3:
                return PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent) + 900000L;
            case 4:
                return PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent) + 1800000L;
            case 5:
                return PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent) + 2700000L;
            case 6:
                return PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent) + 3600000L;
            case 7:
                return PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent) + 7200000L;
            case 8:
                return PreferenceUtils.getLong2(context, PreferenceUtils.timerCurrent) + 10800000L;
            case 9:
                return 1L;
            default:
                return 0;
        }
    }
}
