// Stand-in for the Baidu map SDK's BitmapDescriptor: only remembers the drawable resource id (0 = a built-in default).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
