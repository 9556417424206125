/*
 * Static registry that maps names to activities, so one screen can look up another. Registering an
 * existing name replaces the earlier entry, and an unknown name returns null.
 */
package com.fenvivex.hhbus.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称登记的界面，便于在别处结束它们
 */
public class ManageActivity {

	private static final Map<String, Activity> activities = new HashMap<String, Activity>();

	public static void addActiviy(String name, Activity activity) {
		activities.put(name, activity);
	}

	public static Activity getActivity(String name) {
		return activities.get(name);
	}
}
