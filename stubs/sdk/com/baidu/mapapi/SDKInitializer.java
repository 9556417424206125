// Stand-in for the Baidu map SDK's SDKInitializer: nothing to load, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
