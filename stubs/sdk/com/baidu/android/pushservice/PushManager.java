// Stand-in for the Baidu push SDK's PushManager: keeps the tags and the no-disturb window in memory; nothing is sent.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	private static List<String> tags = new ArrayList<>();
	private static int[] noDisturbMode;

	public static void setTags(Context context, List<String> newTags) {
		tags = new ArrayList<>(newTags);
	}

	public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		noDisturbMode = new int[] { startHour, startMinute, endHour, endMinute };
	}

	public static List<String> getTags() {
		return tags;
	}

	public static int[] getNoDisturbMode() {
		return noDisturbMode;
	}
}
