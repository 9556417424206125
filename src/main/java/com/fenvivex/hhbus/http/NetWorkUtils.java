/*
 * Reports whether the device has a connected network and whether that network is Wi-Fi.
 */
package com.fenvivex.hhbus.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class NetWorkUtils {

	public enum NetWorkState {
		WIFI, MOBILE, NONE
	}

	private final ConnectivityManager mConnectivityManager;

	public NetWorkUtils(Context context) {
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public NetWorkState getConnectState() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as NONE.
		if (info == null || !info.isConnected()) {
			return NetWorkState.NONE;
		}
		// Any connected type other than Wi-Fi, including mobile data, reports MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkState.WIFI
				: NetWorkState.MOBILE;
	}
}
