/*
 * Turns dp and sp values into pixel counts from the current display metrics.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;

/**
 * Unit conversions for the current display, rounded to the nearest pixel.
 */
public class DisplayUtils {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5, which becomes 28 px.
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Uses the scaled density, so the user's font size setting is included.
     */
    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
