/*
 * Converts dp to px, rounding to nearest: 10 dp at density 1.5 gives 15.5, truncated to 15.
 */
package com.yy.mobile.util;

import android.content.Context;

public class DimenConverter {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
