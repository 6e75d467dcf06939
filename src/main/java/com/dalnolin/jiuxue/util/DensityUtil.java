package com.dalnolin.jiuxue.util;

import android.content.Context;

public final class DensityUtil {
    private static float density;

    /**
     * Caches the density from the first context it is given; adding 0.5 rounds to the nearest
     * pixel, so 10 dp at density 2.75 gives 28 px.
     */
    public static int dp2px(Context context, int dp) {
        if (density <= 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int)(dp * density + 0.5f);
    }
}
