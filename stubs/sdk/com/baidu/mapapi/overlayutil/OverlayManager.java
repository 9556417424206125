// Stand-in for the Baidu map SDK's OverlayManager helper: puts a group of overlays on a map and keeps them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap map;
	protected final List<Overlay> overlays = new ArrayList<>();

	public OverlayManager(BaiduMap map) {
		this.map = map;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public void addToMap() {
		for (OverlayOptions o : getOverlayOptions())
			overlays.add(map.addOverlay(o));
	}
}
