// Stand-in for the Baidu map SDK's DrivingRouteOverlay helper: a start marker, a terminal marker
// and a polyline through the route's points.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
	// Resource id 0: the built-in icon, used when getStartMarker/getTerminalMarker return null.
	private static final BitmapDescriptor DEFAULT_ICON = BitmapDescriptorFactory.fromResource(0);

	private DrivingRouteLine line;

	public DrivingRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(DrivingRouteLine line) {
		this.line = line;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/**
	 * The SDK's helper also puts a marker on each step of the route, which this one does not.
	 */
	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<>();
		if (line == null)
			return options;
		BitmapDescriptor start = getStartMarker(), terminal = getTerminalMarker();
		options.add(new MarkerOptions().position(line.getStarting()).icon(start != null ? start : DEFAULT_ICON));
		options.add(new MarkerOptions().position(line.getTerminal()).icon(terminal != null ? terminal : DEFAULT_ICON));
		options.add(new PolylineOptions().points(line.getPoints()));
		return options;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
