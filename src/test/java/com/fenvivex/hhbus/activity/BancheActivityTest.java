package com.fenvivex.hhbus.activity;

import static com.fenvivex.hhbus.AppHarness.*;
import static com.fenvivex.hhbus.activity.LoginActivityTest.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BancheActivityTest {
	private BancheActivity banche;
	private JSONObject detail;

	@Before
	public void setUp() throws Exception {
		server();
	}

	@After
	public void tearDown() {
		// routeNeedsAFix sets this property, and clearing it keeps the other tests from seeing it.
		System.clearProperty("baidu.location.radius");
	}

	/** Signs in, binds line 1003 as the app stores it, opens the bus screen and waits for the bus. */
	private void openBusScreen(String phone) throws Exception {
		signIn(phone);
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), PreferenceConstants.LINEID, "1003");
		detail = post("bus/busDetail.do", "lineId=1003&token=" + pref(PreferenceConstants.TOKEN)).getJSONObject("data");
		banche = Robolectric.buildActivity(BancheActivity.class).setup().get();
		// until keeps running the main looper, so a marker set from a later background result is
		// still seen.
		until(() -> banche.mMarkerA != null);
	}

	private void tap(LatLng at) {
		MapView map = (MapView) banche.findViewById(R.id.bmapView_bus);
		// Down and up share one timestamp and one point, so the map sees a tap rather than a drag.
		Point p = banche.mBaiduMap.getProjection().toScreenLocation(at);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/** The info window, the last view the map holds. */
	private View window() {
		MapView map = (MapView) banche.findViewById(R.id.bmapView_bus);
		return map.getChildAt(map.getChildCount() - 1);
	}

	private Intent openLineDetails() throws Exception {
		openBusScreen("13900000003");
		tap(banche.mMarkerA.getPosition());
		window().performClick();
		return shadowOf(banche).getNextStartedActivity();
	}

	@Test
	public void busIsShownOnTheMapWithPushTagsFromThePhone() throws Exception {
		openBusScreen("13900000001");
		LatLng bus = new LatLng(detail.getDouble("nowLatitude"), detail.getDouble("nowLongitude"));
		assertEquals(bus.latitude, banche.mMarkerA.getPosition().latitude, 1e-9);
		assertEquals(bus.longitude, banche.mMarkerA.getPosition().longitude, 1e-9);
		assertEquals(bus.latitude, banche.mBaiduMap.getMapStatus().target.latitude, 1e-9);
		// The push tags hold just the signed-in phone number.
		assertEquals(Collections.singletonList("13900000001"), PushManager.getTags());
	}

	@Test
	public void expiredLoginSendsTheUserBackToLogin() {
		// With no sign-in, the screen starts with a token the server does not accept.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), PreferenceConstants.LINEID, "1003");
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), PreferenceConstants.TOKEN, "expired");
		banche = Robolectric.buildActivity(BancheActivity.class).setup().get();
		untilToast("登录过期，请重新登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(banche).getNextStartedActivity().getComponent().getClassName());
		assertTrue(banche.isFinishing());
	}

	@Test
	public void tappingTheBusShowsItsWindowAndTheWindowOpensLineDetails() throws Exception {
		openBusScreen("13900000002");
		MapView map = (MapView) banche.findViewById(R.id.bmapView_bus);
		// A tap about 0.01 degree north of the bus, away from the marker, adds no view to the map,
		// so no window opens.
		tap(new LatLng(banche.mMarkerA.getPosition().latitude + 0.01, banche.mMarkerA.getPosition().longitude));
		assertEquals(0, map.getChildCount());
		tap(banche.mMarkerA.getPosition());
		assertEquals(detail.getString("startArea"), ((TextView) window().findViewById(R.id.chufa_text)).getText().toString());
		assertEquals(detail.getString("endArea"), ((TextView) window().findViewById(R.id.daoda_text)).getText().toString());
		// Before any route is worked out, the time field shows a fixed placeholder.
		assertEquals("未知", ((TextView) window().findViewById(R.id.shijian_text)).getText().toString());
		window().performClick();
		Intent details = shadowOf(banche).getNextStartedActivity();
		assertEquals(Banche_infoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1003", details.getSerializableExtra("LINEID"));
		assertEquals(detail.getString("busNumber"), details.getSerializableExtra("busNumber"));
	}

	@Test
	public void lineDetailsShowEveryValueOfTheBus() throws Exception {
		Intent intent = openLineDetails();
		Banche_infoActivity info = Robolectric.buildActivity(Banche_infoActivity.class, intent).setup().get();
		assertEquals("1003", text(info, R.id.line));
		// keys and ids run in step. The return times backStartTime and backEndTime appear in
		// start_text and end_text, and each key is the assert message, so a failure names its
		// field.
		String[] keys = { "busNumber", "busName", "startArea", "endArea", "driverName", "driverPhone", "goStartTime",
				"goEndTime", "backStartTime", "backEndTime" };
		int[] ids = { R.id.busNumber, R.id.busName, R.id.startArea, R.id.endArea, R.id.driverName, R.id.driverPhone,
				R.id.goStartTime, R.id.goEndTime, R.id.start_text, R.id.end_text };
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], detail.getString(keys[i]), text(info, ids[i]));
	}

	@Test
	public void routeFromTheBusToMeIsDrawnWithItsMinutes() throws Exception {
		openBusScreen("13900000004");
		// The locate button draws a route as a Polyline overlay; the loop keeps the last one
		// found.
		banche.findViewById(R.id.layout_dingwei).performClick();
		until(() -> banche.mBaiduMap.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
		Polyline route = null;
		for (Overlay o : banche.mBaiduMap.getOverlays())
			if (o instanceof Polyline)
				route = (Polyline) o;
		List<LatLng> points = route.getPoints();
		// The route starts at the bus marker and ends at 31.299, 120.619, and the window's time
		// reads Duration followed by the minutes word.
		assertEquals(banche.mMarkerA.getPosition().latitude, points.get(0).latitude, 1e-9);
		assertEquals(31.299, points.get(points.size() - 1).latitude, 1e-9);
		assertEquals(120.619, points.get(points.size() - 1).longitude, 1e-9);
		assertEquals(banche.Duration + "分钟", ((TextView) window().findViewById(R.id.shijian_text)).getText().toString());
		assertTrue(banche.Duration > 0);
	}

	@Test
	public void routeNeedsAFix() throws Exception {
		// With this radius set before the screen opens, the locate button answers at once with the
		// no-fix toast.
		System.setProperty("baidu.location.radius", "50000");
		openBusScreen("13900000005");
		banche.findViewById(R.id.layout_dingwei).performClick();
		assertEquals("暂无定位结果！", toast());
	}

	private void setReminder(int hour, int minute) {
		banche.findViewById(R.id.layout_tixing).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The picker and the OK button live in the dialog's window, so they are looked up there.
		TimePicker picker = (TimePicker) dialog.getWindow().findViewById(R.id.time_picker11);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.getWindow().findViewById(R.id.okBtn1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void commuteReminderIsSavedOrRefusedOrFailsOffline() throws Exception {
		openBusScreen("13900000006");
		setReminder(7, 5);
		untilToast("设置提醒成功！");
		// The token is logged out through a second client, so the next reminder is refused.
		// networkDown comes last because post also goes through the proxy it closes.
		post("user/logout.do", "token=" + pref(PreferenceConstants.TOKEN));
		setReminder(7, 30);
		untilToast("登录已失效");
		networkDown();
		setReminder(8, 0);
		untilToast("同步失败，网络通讯故障！");
	}

	@Test
	public void bannerBackKeyAndPersonalCentre() throws Exception {
		openBusScreen("13900000007");
		banche.findViewById(R.id.iv_searchbox_search_clean_IMG).performClick();
		assertEquals(View.GONE, banche.findViewById(R.id.chizacan_gone).getVisibility());
		// The first back press is consumed: it shows a toast and leaves the screen open.
		assertTrue(banche.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", toast());
		assertFalse(banche.isFinishing());
		// The personal centre replaces this screen: UserSetting starts and the bus screen
		// finishes.
		banche.findViewById(R.id.to_personal).performClick();
		assertEquals(UserSetting.class.getName(), shadowOf(banche).getNextStartedActivity().getComponent().getClassName());
		assertTrue(banche.isFinishing());
	}
}
