/*
 * Converts between dp and pixels by the screen density, rounding to the nearest integer; at
 * density 2, 10 dp gives 20 px and 20 px gives 10 dp.
 */
package net.ot24.et.utils;

import android.content.Context;

public class UnitTransformUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(dpValue * scale);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(pxValue / scale);
	}
}
