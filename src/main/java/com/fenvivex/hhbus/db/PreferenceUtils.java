/*
 * Reads and writes strings in the app's default shared preferences. getPrefString returns
 * defaultValue when the key is absent. setPrefString writes synchronously with commit and ignores
 * its result.
 */
package com.fenvivex.hhbus.db;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 应用默认配置文件的读写
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
