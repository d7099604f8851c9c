/*
 * Converts a pixel size to dp using the screen's density.
 */
package com.mibedor.bellepos.util;

import android.content.Context;

public class DensityUtils {

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest dp: 31 px at density 2.0 is 15.5,
        // which becomes 16.
        return (int) (pxValue / scale + 0.5f);
    }
}
