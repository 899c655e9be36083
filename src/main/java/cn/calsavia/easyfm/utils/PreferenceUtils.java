/*
 * Reads and writes typed values in one SharedPreferences file, opened with mode 0 (private) on
 * every call. Writes go through apply(), which returns before the disk write finishes but makes
 * the new value visible to later reads in the same process at once. Getters fall back to "", 0 or
 * a caller-supplied default when a key is absent. The public constants are the key strings other
 * code uses to share entries, such as the timer base read by TimeUtils.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers
 */
public class PreferenceUtils {

    /**
     * Every key lives in this one file; changing the name leaves existing stored values behind in
     * the old file.
     */
    private static final String FILE_NAME = "ezfm";
    public static final String firstUse = "firstuse";
    public static final String firstUse2 = "firstuse2";
    public static final String launchSetting = "launchSetting";
    public static final String search = "search";
    /**
     * Values are stored under the string literal, not the field name, so editing the literal makes
     * previously saved values unreachable.
     */
    public static final String timer = "timmer";
    public static final String week = "week";
    /**
     * Read by TimeUtils.getTimerMillis as the base time to which a timer duration is added.
     */
    public static final String timerCurrent = "timmer_current";
    public static final String alarm = "alarm";
    public static final String hour = "hour";
    public static final String minute = "minute";
    public static final String keyAlarmRepeat = "KeyAlarmRepeat";

    public static final String phone = "phone";
    public static final String auto = "auto";
    public static final String wifi = "wifi";

    public static final String showMissionTip = "showMissionTip";


    /**
     * apply() is asynchronous; callers needing the write to reach disk before continuing cannot
     * learn that from these methods.
     */
    public static void putString2(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        sp.edit().putString(key, value).apply();
    }

    public static void putInt2(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        sp.edit().putInt(key, value).apply();
    }

    public static void putLong2(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        sp.edit().putLong(key, value).apply();
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * An absent key returns "", so callers cannot tell a missing value from an empty string that
     * was stored.
     */
    public static String getString2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        return sp.getString(key, "");
    }

    /**
     * An absent key returns 0; use getIntOrDefault when 0 is a meaningful stored value.
     */
    public static int getInt2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        return sp.getInt(key, 0);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        return sp.getInt(key, defaultValue);
    }

    public static long getLong2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        return sp.getLong(key, 0);
    }

    /**
     * Unlike the other getters, the caller chooses the fallback returned for an absent key.
     */
    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        return sp.getBoolean(key, defValue);
    }

    /**
     * After removal the getters return their fallbacks again.
     */
    public static void remove2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        sp.edit().remove(key).apply();
    }
}
