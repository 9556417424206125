// Stand-in for the Baidu map SDK's Projection: a linear mapping around the map centre, which sits
// in the middle of the MapView; 256 * 2^zoom pixels span 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final int width, height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, status.zoom) / 360;
	}

	public Point toScreenLocation(LatLng ll) {
		double ppd = pixelsPerDegree();
		return new Point((int) Math.round(width / 2.0 + (ll.longitude - status.target.longitude) * ppd),
				(int) Math.round(height / 2.0 - (ll.latitude - status.target.latitude) * ppd));
	}

	public LatLng fromScreenLocation(Point p) {
		double ppd = pixelsPerDegree();
		return new LatLng(status.target.latitude - (p.y - height / 2.0) / ppd,
				status.target.longitude + (p.x - width / 2.0) / ppd);
	}
}
