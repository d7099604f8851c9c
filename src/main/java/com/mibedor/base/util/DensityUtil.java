/*
 * Converts between dp and pixels; adding 0.5 before truncating rounds to the nearest value, e.g.
 * 10 dp at density 1.5 gives 15 px.
 */
package com.mibedor.base.util;

import android.content.Context;

/**
 * dp / px conversion with the screen density.
 */
public class DensityUtil {

	public static int dipToPixels(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pixelsToDip(Context context, int pixels) {
		return (int) (pixels / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
