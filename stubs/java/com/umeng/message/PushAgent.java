/* Stand-in for the push SDK (see README): enabling push registers this device for an id. */
package com.umeng.message;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {
	private final Context context;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push", Context.MODE_PRIVATE);
	}

	public void enable() {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("registrationId")) {
			prefs.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public boolean isEnabled() {
		return prefs(context).contains("registrationId");
	}

	/**
	 * Empty here; Umeng's SDK reports each app start for its statistics.
	 */
	public void onAppStart() {
	}
}
