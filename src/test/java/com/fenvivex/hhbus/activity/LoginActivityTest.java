/*
 * Robolectric tests that drive the login screen against a local bus API server. Each test builds a
 * set-up LoginActivity in setUp, types into its fields with the harness helpers and clicks its
 * views. It then checks toasts, the next started activity, the application's city and coordinates,
 * and the values saved in shared preferences. Results that come back from the server are awaited
 * with until or untilToast rather than read at once, and codes the server issued are read back
 * with lastCode. The static pref helper is also used by other tests in this package.
 */
package com.fenvivex.hhbus.activity;

import static com.fenvivex.hhbus.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseAppp;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import busapi.BusApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Started before each test by the harness; lastCode gives the last verification code issued
	 * for a phone, and it is null until one has been sent.
	 */
	private BusApiServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = server();
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist when a test begins.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void launcherOpensLoginScreenAndTheAppTakesAFix() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the merged manifest, so this checks that
		// LoginActivity is the launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity started = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(started.findViewById(R.id.login_user_edit));
		assertNotNull(started.findViewById(R.id.login_pass_edit));
		assertNotNull(started.findViewById(R.id.login_btn_login));
		// Queued main-looper work is run first, so anything posted during start-up has happened
		// before the city and coordinates are checked.
		shadowOf(Looper.getMainLooper()).idle();
		BaseAppp appp = (BaseAppp) app;
		assertEquals("苏州市", appp.mCity);
		assertEquals(31.299, appp.mLatitude, 1e-9);
		assertEquals(120.619, appp.mLongitude, 1e-9);
	}

	@Test
	public void codeButtonChecksThePhoneThenSendsACodeAndCountsDown() {
		TextView label = (TextView) login.findViewById(R.id.login_yzm);
		label.performClick();
		assertEquals("手机号必须填写哦！", toast());
		// Each number must fail the format check: ten digits, eleven digits whose second digit is
		// 2, and twelve digits. The number is passed as the assertion message so a failure names
		// it.
		for (String bad : new String[] { "1381234567", "12812345678", "138123456789" }) {
			type(login, R.id.login_user_edit, bad);
			label.performClick();
			assertEquals(bad, "手机号格式不正确！", toast());
		}
		type(login, R.id.login_user_edit, "13800000001");
		label.performClick();
		// The success toast follows the server's answer, so it is awaited instead of read at once
		// with toast().
		untilToast("获取验证码成功！");
		assertNotNull(server.lastCode("13800000001"));
		// While the countdown runs, the label does not take clicks, so no second request can be
		// sent.
		assertFalse(label.isClickable());
		// After 20 simulated seconds the label shows the seconds still to wait. After 41 more, 61
		// in all, it reads the retry text and takes clicks again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(label.getText().toString().matches("等待\\d+s"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals("重新获取", label.getText().toString());
		assertTrue(label.isClickable());
	}

	@Test
	public void codeRequestReportsANetworkFailure() throws Exception {
		// The network is taken down before the click, so the request fails and the failure toast
		// is expected.
		networkDown();
		type(login, R.id.login_user_edit, "13800000002");
		login.findViewById(R.id.login_yzm).performClick();
		untilToast("获取验证码失败，网络通讯故障！");
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersRefusal() {
		login.findViewById(R.id.login_btn_login).performClick();
		// Fields are checked in order, phone before code, and each missing field has its own
		// toast.
		assertEquals("手机号必须填写哦！", toast());
		type(login, R.id.login_user_edit, "13800000003");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("验证码必须填写哦！", toast());
		type(login, R.id.login_pass_edit, "000000");
		login.findViewById(R.id.login_btn_login).performClick();
		// A well-formed but wrong code reaches the server; its refusal text is shown and the
		// screen stays open.
		untilToast("验证码错误");
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginStoresTheUserAndOpensLineBindingWhenNoLineIsBound() {
		type(login, R.id.login_user_edit, "13800000004");
		login.findViewById(R.id.login_yzm).performClick();
		// The code is read from the server, so the login that follows is made with a valid one.
		until(() -> server.lastCode("13800000004") != null);
		type(login, R.id.login_pass_edit, server.lastCode("13800000004"));
		login.findViewById(R.id.login_btn_login).performClick();
		// Waiting on isFinishing makes the checks below run after the login answer has been
		// handled.
		until(login::isFinishing);
		assertEquals("登录成功！", toast());
		assertEquals(shoudongcar.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(pref(PreferenceConstants.UID).isEmpty());
		assertFalse(pref(PreferenceConstants.TOKEN).isEmpty());
		assertEquals("13800000004", pref(PreferenceConstants.MOBILE));
		// A new user has no bound line, so LINEID is stored empty and the binding screen opens;
		// the city id 320500 and the city name are saved as well.
		assertEquals("", pref(PreferenceConstants.LINEID));
		assertEquals("320500", pref(PreferenceConstants.CITYID));
		assertEquals("苏州市", pref(PreferenceConstants.CITYNAME));
	}

	@Test
	public void loginWithABoundLineOpensTheMainTabs() throws Exception {
		// signIn yields a token, so the line can be bound directly through the API before the
		// screen logs in again with a fresh code.
		signIn("13800000005");
		assertEquals("绑定成功", post("bus/bindBus.do", "lineId=1003&token=" + pref(PreferenceConstants.TOKEN)).getString("data"));
		type(login, R.id.login_user_edit, "13800000005");
		login.findViewById(R.id.login_yzm).performClick();
		untilToast("获取验证码成功！");
		type(login, R.id.login_pass_edit, server.lastCode("13800000005"));
		login.findViewById(R.id.login_btn_login).performClick();
		until(login::isFinishing);
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The line bound through the API comes back with the login and is stored together with its
		// name.
		assertEquals("1003", pref(PreferenceConstants.LINEID));
		assertFalse(pref(PreferenceConstants.LINENAME).isEmpty());
	}

	@Test
	public void loginScreenButtons() {
		type(login, R.id.login_user_edit, "13800000006");
		login.findViewById(R.id.iv_clear_username).performClick();
		assertEquals("", text(login, R.id.login_user_edit));
		login.findViewById(R.id.login_btn_back).performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.gpsdingwei).performClick();
		assertEquals(mybus_map.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearbyBusesQuerySucceedsAgainstTheServerAndFailsWithoutIt() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// fujin_data is called directly and returns a status string: SUCCESS while the server is
		// up, error after networkDown.
		assertEquals("SUCCESS", login.fujin_data());
		networkDown();
		assertEquals("error", login.fujin_data());
	}

	@Test
	public void statisticsGetTheOptionsAndPageEvents() {
		assertEquals("RepleceWithYourChannel", StatService.getOptions().get("appChannel"));
		assertEquals(SendStrategyEnum.SET_TIME_INTERVAL, StatService.getOptions().get("sendLogStrategy"));
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		// The count is taken after setup, so the pause and resume events are looked up at the two
		// indexes that follow it, whatever earlier activities logged.
		int events = StatService.getPageEvents().size();
		controller.pause();
		assertEquals("onPause:LoginActivity", StatService.getPageEvents().get(events));
		controller.resume();
		assertEquals("onResume:LoginActivity", StatService.getPageEvents().get(events + 1));
	}

	/**
	 * Reads a string preference with an empty default, so a missing key and a cleared one both
	 * read as "".
	 */
	static String pref(String key) {
		return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
	}
}
