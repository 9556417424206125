// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: wraps a resource id without loading
// anything, so it needs no Context.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
