package com.pritaza.school.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 管理所有打开的Activity，以便一起关闭
 */
public class ActivityCollector {
	private static final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Fragments add their activity on every onCreateView, so an activity is kept once.
	 */
	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
