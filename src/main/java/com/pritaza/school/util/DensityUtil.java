/*
 * Converts dp to whole pixels by delegating to NetUtils.dip2px, which rounds to nearest.
 */
package com.pritaza.school.util;

import android.content.Context;

public class DensityUtil {

	// 像素格式转换
	public static int dip2px(Context context, float dpValue) {
		return NetUtils.dip2px(context, dpValue);
	}
}
