// Stand-in for the Baidu search SDK's DrivingRouteLine: one route with its length, travel time and points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class DrivingRouteLine {
	private final List<LatLng> points;
	private final int distance, duration;

	DrivingRouteLine(List<LatLng> points, int distance, int duration) {
		this.points = points;
		this.distance = distance;
		this.duration = duration;
	}

	public int getDistance() { return distance; }
	public int getDuration() { return duration; }
	public LatLng getStarting() { return points.get(0); }
	public LatLng getTerminal() { return points.get(points.size() - 1); }
	public List<LatLng> getPoints() { return points; }
}
