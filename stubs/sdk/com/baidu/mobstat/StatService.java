// Stand-in for the Baidu statistics SDK's StatService: keeps the options in a map and the page
// events ("onResume:LoginActivity") in a list; nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatService {
	private static final Map<String, Object> options = new LinkedHashMap<>();
	private static final List<String> pageEvents = new ArrayList<>();

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
		options.put("appChannel", channel);
		options.put("appChannelSave", saveChannel);
	}

	public static void setSessionTimeOut(int seconds) {
		options.put("sessionTimeOut", seconds);
	}

	public static void setOn(Context context, int flags) {
		options.put("on", flags);
	}

	public static void setLogSenderDelayed(int delay) {
		options.put("logSenderDelayed", delay);
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean flag) {
		options.put("sendLogStrategy", strategy);
		options.put("sendLogInterval", interval);
		options.put("sendLogFlag", flag);
	}

	public static void setDebugOn(boolean on) {
		options.put("debugOn", on);
	}

	public static void onResume(Context context) {
		pageEvents.add("onResume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		pageEvents.add("onPause:" + context.getClass().getSimpleName());
	}

	public static Map<String, Object> getOptions() {
		return options;
	}

	public static List<String> getPageEvents() {
		return pageEvents;
	}
}
