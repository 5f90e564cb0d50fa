/*
 * Converts dp to pixels using the context's display density, so 10 dp at a density of 2.0 gives
 * 20.0.
 */
package com.yy.mobile.ui.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensUtils {

    public static float dip2pixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
