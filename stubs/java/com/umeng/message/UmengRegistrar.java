/* Stand-in for the push SDK (see README): the device id, once push was enabled. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context).getString("registrationId", null);
	}
}
