/*
 * Keeps a static name-to-activity map so activities can be fetched by name or all finished at
 * once.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityRegistry {
	private static Map<String, Activity> activities = new HashMap<String, Activity>();
	public static void register(Activity activity, String name) {
		activities.put(name, activity);
	}
	
	/** The activity registered under the name, or null. */
	public static Activity getActivity(String name) {
		return activities.get(name);
	}

	public static void finishAll() {
		for (Activity activity : activities.values()) {
			 activity.finish();
		}
		// Clearing after finishing drops every reference, so later lookups return null.
		activities.clear();
	}
}
