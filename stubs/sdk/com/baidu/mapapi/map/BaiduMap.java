// Stand-in for the Baidu map SDK's BaiduMap: keeps map status, overlays, my-location state and
// listeners in memory; draws nothing. Status updates apply at once (no animation).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	// A tap hits the nearest marker within this many pixels.
	private static final int TAP_RADIUS_PX = 40;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	private final MapView view;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private final List<Overlay> overlays = new ArrayList<>();
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMyLocationClickListener myLocationClickListener;
	private InfoWindow infoWindow;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() { return status; }
	public List<Overlay> getOverlays() { return overlays; }
	public MyLocationData getMyLocationData() { return myLocationData; }

	public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
	public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
	public void setOnMyLocationClickListener(OnMyLocationClickListener l) { myLocationClickListener = l; }
	public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
	public void setMyLocationConfigeration(MyLocationConfiguration c) { myLocationConfiguration = c; }
	public void setMyLocationData(MyLocationData data) { myLocationData = data; }

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		placeInfoWindow();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		placeInfoWindow();
	}

	public void hideInfoWindow() {
		if (infoWindow != null)
			view.removeView(infoWindow.view);
		infoWindow = null;
	}

	// Puts the info window's view at its point's screen location, moved by its y offset.
	void placeInfoWindow() {
		if (infoWindow == null)
			return;
		Point p = getProjection().toScreenLocation(infoWindow.position);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoWindow.view.getLayoutParams();
		lp.leftMargin = p.x;
		lp.topMargin = p.y + infoWindow.yOffset;
		infoWindow.view.setLayoutParams(lp);
	}

	void tap(float x, float y) {
		Projection projection = getProjection();
		Marker hit = null;
		double best = TAP_RADIUS_PX;
		for (Overlay o : overlays) {
			if (!(o instanceof Marker))
				continue;
			Point p = projection.toScreenLocation(((Marker) o).getPosition());
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= best) {
				best = d;
				hit = (Marker) o;
			}
		}
		if (hit != null && markerClickListener != null)
			markerClickListener.onMarkerClick(hit);
		else if (mapClickListener != null)
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
	}
}
