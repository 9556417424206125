/*
 * Robolectric tests for the line-binding screen, which lists lines near the app's location in a
 * ZrcListView and binds the chosen one through the API. open builds the screen. openWithLines also
 * waits for rows and fetches the same list from the server into near, so rows and server data can
 * be compared by index. tap clicks a visible row, marked rebuilds a row view to read its tick, and
 * save clicks the button that either saves or skips.
 */
package com.fenvivex.hhbus.activity;

import static android.os.Looper.getMainLooper;
import static com.fenvivex.hhbus.AppHarness.*;
import static com.fenvivex.hhbus.activity.LoginActivityTest.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseAppp;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.refresh.ZrcListView;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import busapi.BusApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShoudongcarTest {
	private BusApiServer server;
	private shoudongcar screen;
	private ZrcListView list;
	/**
	 * The server's first page of nearby lines for the app's location; list row i is expected to
	 * show entry i.
	 */
	private JSONArray near;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
	}

	private void open() {
		screen = Robolectric.buildActivity(shoudongcar.class).setup().get();
		list = (ZrcListView) screen.findViewById(R.id.lv_keshi);
	}

	/** Opens the binding screen and waits for the nearby lines, which the server lists for the app's fix. */
	private void openWithLines() throws Exception {
		open();
		// Clearing here means later getNextStartedActivity calls see only starts caused by the
		// test's own clicks.
		shadowOf(screen).clearNextStartedActivities();
		until(() -> list.getCount() > 0);
		BaseAppp app = (BaseAppp) RuntimeEnvironment.getApplication();
		near = post("bus/queryBuses.do", "page=1&latitude=" + app.mLatitude + "&longitude=" + app.mLongitude).getJSONArray("data");
	}

	/** Taps the row at this position as the list shows it, and lets the screen take the broadcast. */
	private void tap(int position) {
		// getChildAt counts only attached rows, so the adapter position is offset by the first
		// visible one: position 3 with row 1 on top is child 2.
		list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private boolean marked(int position) {
		// A fresh view from the adapter shows the current tick even for a row that is not
		// attached.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.mycar_xuan).getVisibility() == View.VISIBLE;
	}

	private int indexOf(String lineId) throws Exception {
		for (int i = 0; i < near.length(); i++)
			if (near.getJSONObject(i).getString("lineId").equals(lineId))
				return i;
		// A line missing from near fails the test instead of returning a sentinel index.
		throw new AssertionError(lineId + " is not nearby");
	}

	private void save() {
		screen.findViewById(R.id.right_btn_save_jump).performClick();
	}

	@Test
	public void nearbyLinesNearestFirstAndTheTappedOneIsBoundOnTheServer() throws Exception {
		signIn("13700000001");
		openWithLines();
		// One page of ten lines, shown in the server's order, with no row ticked before any tap.
		assertEquals(10, near.length());
		assertEquals(near.length(), list.getCount());
		for (int i = 0; i < near.length(); i++) {
			View r = list.getAdapter().getView(i, null, list);
			assertEquals(near.getJSONObject(i).getString("busNumber"), ((TextView) r.findViewById(R.id.busNumber)).getText().toString());
			assertFalse(marked(i));
		}
		assertEquals("保存", text(screen, R.id.right_btn_save_jump));
		tap(1);
		assertTrue(marked(1));
		save();
		assertNull(shadowOf(screen).getNextStartedActivity()); // the bind is answered off the UI thread
		untilToast("绑定成功!");
		String lineId = near.getJSONObject(1).getString("lineId");
		assertEquals(lineId, pref(PreferenceConstants.LINEID));
		assertEquals(near.getJSONObject(1).getString("busNumber"), pref(PreferenceConstants.LINENAME));
		assertEquals(MainTabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// Logging in again through the API returns the bound line, which shows the bind reached
		// the server and not only local preferences.
		post("user/getPhoneVerifyCode.do", "phone=13700000001");
		String code = server.lastCode("13700000001");
		assertEquals(lineId, post("user/login.do", "phone=13700000001&verifyCode=" + code).getJSONObject("data").getString("lineId"));
	}

	@Test
	public void rowTapBroadcastsItsLineAndASecondTapUnmarksSoSavingAsksForALine() throws Exception {
		signIn("13700000004");
		openWithLines();
		tap(2);
		List<Intent> sent = broadcasts("com.fenvivex.hhbus");
		// The newest broadcast is the one sent by this tap.
		Intent tapped = sent.get(sent.size() - 1);
		assertEquals("bangding_lineid", tapped.getStringExtra("mudi"));
		assertEquals(near.getJSONObject(2).getString("lineId"), tapped.getStringExtra("lineid"));
		assertTrue(marked(2));
		// Tapping another row moves the tick there. Tapping the ticked row again clears it, which
		// leaves nothing to save.
		tap(0);
		assertTrue(marked(0));
		assertFalse(marked(2));
		tap(0);
		assertFalse(marked(0));
		save();
		assertEquals("请选择要绑定的线路", toast());
		assertFalse(screen.isFinishing());
		assertEquals("", pref(PreferenceConstants.LINEID));
	}

	@Test
	public void boundLineIsMarkedWhenTheScreenOpensAndSavedUntappedKeepsItsName() throws Exception {
		signIn("13700000002");
		assertEquals("绑定成功", post("bus/bindBus.do", "lineId=1003&token=" + pref(PreferenceConstants.TOKEN)).getString("data"));
		signIn("13700000002");
		openWithLines();
		int bound = indexOf("1003");
		for (int i = 0; i < list.getCount(); i++)
			assertEquals(i == bound, marked(i));
		// Saving without a tap binds the line already ticked and stores its bus number as the line
		// name.
		save();
		untilToast("绑定成功!");
		assertEquals(near.getJSONObject(bound).getString("busNumber"), pref(PreferenceConstants.LINENAME));
	}

	@Test
	public void bindingRefusedForAnExpiredLoginKeepsTheScreenAndItsLines() throws Exception {
		signIn("13700000003");
		openWithLines();
		// Logging out through the API invalidates the token the screen holds, so its bind is
		// refused.
		post("user/logout.do", "token=" + pref(PreferenceConstants.TOKEN));
		tap(0);
		save();
		untilToast("网络故障！绑定失败...");
		assertEquals("", pref(PreferenceConstants.LINEID));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		// After the refusal the rows are still listed and can still be ticked.
		tap(1);
		assertEquals(near.length(), list.getCount());
		assertTrue(marked(1));
	}

	@Test
	public void farFromEveryLineTheButtonSkipsToTheCustomLineTab() {
		// At these coordinates no line is nearby, so the list stays empty and the button turns
		// into a skip.
		System.setProperty("baidu.location.latitude", "39.9");
		System.setProperty("baidu.location.longitude", "116.4");
		shadowOf(getMainLooper()).idle();
		open();
		until(() -> "跳过".equals(text(screen, R.id.right_btn_save_jump)));
		assertEquals(0, list.getCount());
		save();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The skip passes TIAOGUO as the string yes, which MainTabActivityTest shows selects the
		// custom-line tab.
		assertEquals("yes", next.getSerializableExtra("TIAOGUO"));
		assertTrue(screen.isFinishing());
	}
}
