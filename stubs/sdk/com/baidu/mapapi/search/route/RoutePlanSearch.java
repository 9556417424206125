// Stand-in for the Baidu search SDK's RoutePlanSearch: no routing service; a driving route is the
// straight line between the two ends, its length by the haversine formula, its time at a fixed
// speed. The result is posted to the listener on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
	// Assumed average driving speed in town, 30 km/h.
	private static final double SPEED_KMH = 30;
	private static final double EARTH_RADIUS_M = 6371000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	// results not yet delivered are dropped
	public void destroy() {
		listener = null;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteResult result;
		if (option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
			result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, Collections.emptyList());
		} else {
			LatLng a = option.from.location, b = option.to.location;
			double metres = haversine(a, b);
			int seconds = (int) Math.round(metres / (SPEED_KMH / 3.6));
			result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR,
					List.of(new DrivingRouteLine(List.of(a, b), (int) Math.round(metres), seconds)));
		}
		handler.post(() -> {
			if (listener != null)
				listener.onGetDrivingRouteResult(result);
		});
	}

	private static double haversine(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
	}
}
