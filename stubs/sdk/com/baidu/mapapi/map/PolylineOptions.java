// Stand-in for the Baidu map SDK's PolylineOptions: the points of a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<>();

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<>(points);
		return this;
	}

	@Override
	Overlay create() {
		return new Polyline(points);
	}
}
