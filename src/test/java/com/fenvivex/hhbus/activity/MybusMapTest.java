/*
 * Robolectric tests for the bus map screen, whose location reading the tests steer with the
 * baidu.location.longitude system property. With it set to 2.9 no location reaches the map;
 * clearing it lets a reading at 31.299, 120.619 through. The tests check that the map centres and
 * zooms on the first accepted reading and ignores later ones, that a destroyed screen never gets a
 * location, and what the locate, banner close and personal centre buttons do.
 */
package com.fenvivex.hhbus.activity;

import static com.fenvivex.hhbus.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.fenvivex.hhbus.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MybusMapTest {

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so this one is cleared after every test
		// to keep it out of the next test's readings.
		System.clearProperty("baidu.location.longitude");
	}

	@Test
	public void mapCentresOnceOnTheFirstFixThatPassesTheFilter() {
		System.setProperty("baidu.location.longitude", "2.9");
		mybus_map map = Robolectric.buildActivity(mybus_map.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(map.mBaiduMap.getMyLocationData());
		System.clearProperty("baidu.location.longitude");
		// One simulated second is enough for the next reading to be accepted; the map then targets
		// it at zoom 15.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MapStatus status = map.mBaiduMap.getMapStatus();
		assertEquals(31.299, status.target.latitude, 1e-9);
		assertEquals(120.619, status.target.longitude, 1e-9);
		assertEquals(15f, status.zoom, 0);
		assertEquals(120.619, map.mBaiduMap.getMyLocationData().longitude, 1e-9);
		System.setProperty("baidu.location.longitude", "121.5");
		// A later reading at 121.5 must leave the map centred at 120.619, because centring happens
		// only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(120.619, map.mBaiduMap.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void leavingBeforeAFixPassesStopsTheScan() {
		System.setProperty("baidu.location.longitude", "2.9");
		ActivityController<mybus_map> screen = Robolectric.buildActivity(mybus_map.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The screen is destroyed while readings are still being rejected, so clearing the
		// property afterwards must not bring a location to its map.
		screen.pause().stop().destroy();
		System.clearProperty("baidu.location.longitude");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(screen.get().mBaiduMap.getMyLocationData());
	}

	@Test
	public void busScreenButtonsHideTheBannerCentreOnTheFixAndOpenThePersonalCentre() {
		System.setProperty("baidu.location.longitude", "2.9");
		mybus_map map = Robolectric.buildActivity(mybus_map.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.layout_dingwei).performClick();
		// With no accepted reading yet, the locate button shows a toast and nothing else.
		assertEquals("暂无定位结果！", toast());
		System.clearProperty("baidu.location.longitude");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The map is moved away first, so the next locate click must visibly bring it back to the
		// reading.
		map.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(32.0, 118.8)));
		map.findViewById(R.id.layout_dingwei).performClick();
		assertEquals(31.299, map.mBaiduMap.getMapStatus().target.latitude, 1e-9);
		assertEquals(120.619, map.mBaiduMap.getMapStatus().target.longitude, 1e-9);
		map.findViewById(R.id.iv_searchbox_search_clean_IMG).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.chizacan_gone).getVisibility());
		map.findViewById(R.id.to_personal).performClick();
		assertEquals(UserSetting.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// Opening the personal centre also finishes the map screen.
		assertTrue(map.isFinishing());
	}
}
