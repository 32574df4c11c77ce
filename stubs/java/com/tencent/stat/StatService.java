/* Stand-in for the usage-analytics SDK (see README): nothing is counted. */
package com.tencent.stat;

import android.content.Context;

public class StatService {
	public static boolean startStatService(Context context, String appKey, String requiredVersion) {
		return true;
	}
}
