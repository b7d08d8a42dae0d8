/*
 * Converts dp to pixels by the screen density and rounds to the nearest pixel: 3 dp at density 1.5
 * gives 4.5 + 0.5, which is cast to 5.
 */
package com.melreLia.monitor.util;

import android.content.Context;

public class UIFactory {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
