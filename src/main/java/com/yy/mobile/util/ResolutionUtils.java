/*
 * Reads display metrics from a context: a float dp-to-px conversion with no rounding, and screen
 * width and height in pixels.
 */
package com.yy.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ResolutionUtils {

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi 480 over the default 160 gives a factor of 3, so 2.5 dp becomes 7.5 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
