/*
 * Forwards an activity's resume and pause to Baidu StatService; call each from the activity's
 * matching lifecycle method.
 */
package com.fenvivex.hhbus.activity;

import android.app.Activity;

import com.baidu.mobstat.StatService;

/**
 * 页面统计
 */
public class StatWrapper {

	public static void onResume(Activity activity) {
		StatService.onResume(activity);
	}

	public static void onPause(Activity activity) {
		StatService.onPause(activity);
	}
}
