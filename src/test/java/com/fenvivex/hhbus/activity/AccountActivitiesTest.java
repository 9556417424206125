/*
 * Drives the account screens in Robolectric against the bus API replacement: the two-step
 * forgotten-password flow (Forget1Activity, then Forget2Activity), registration in RegActivity
 * with its agreement WebDialog, and changepassActivity. Users are seeded by register(), which
 * posts straight to the server as a second client. The code the server last sent to a mobile is
 * read back with lastCode and typed in. settle() is the wait after a code request, and
 * newPasswordChecksThenSaves holds the field rules both password screens share. Each test uses its
 * own mobile number, so server state left by one test does not meet another's.
 */
package com.fenvivex.hhbus.activity;

import static com.fenvivex.hhbus.AppHarness.*;
import static com.fenvivex.hhbus.activity.LoginActivityTest.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.tools.WebDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import busapi.BusApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {
	private BusApiServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/** Waits until the app's background tasks so far have run and handed their result to the screen. */
	private static void settle() {
		// AsyncTask.execute(Runnable) queues on the serial default executor, so this marker runs
		// only after every task queued before it. The final idle then delivers the results those
		// tasks posted to the main thread after until stopped looping.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.execute(() -> done.set(true));
		until(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void register(String mobile) throws Exception {
		// The code comes back in the res field and goes straight into the registration form; the
		// password old is what a later test checks is unchanged.
		String code = post("getyanzm", "mobile=" + mobile).getString("res");
		assertEquals("true", post("myregisterandroid", "name=Li&mobile=" + mobile + "&password=old&yzm=" + code).getString("code"));
	}

	@Test
	public void forgotPasswordSendsACodeAndOpensTheNewPasswordScreenForTheRightOne() throws Exception {
		register("13710000001");
		Forget1Activity forget = Robolectric.buildActivity(Forget1Activity.class).setup().get();
		// The first click has an empty mobile and gets a toast; the second has a filled one, and
		// after the send the button stays unclickable.
		click(forget, R.id.btn_getyzm);
		assertEquals("手机号必须填写哦！", toast());
		type(forget, R.id.reg_mobile_edit, "13710000001");
		click(forget, R.id.btn_getyzm);
		assertEquals("已下发短信，请注意接收！", toast());
		assertFalse(forget.findViewById(R.id.btn_getyzm).isClickable());
		settle();
		assertNotNull(server.lastCode("13710000001"));
		// A made-up code is refused and the screen stays open. Only the code the server holds
		// moves on, carrying the mobile to Forget2Activity as MOBILE.
		type(forget, R.id.reg_yanzheng_edit, "000000");
		click(forget, R.id.login_btn_login);
		assertEquals("验证码不正确！", toast());
		assertFalse(forget.isFinishing());
		type(forget, R.id.reg_yanzheng_edit, server.lastCode("13710000001"));
		click(forget, R.id.login_btn_login);
		Intent next = shadowOf(forget).getNextStartedActivity();
		assertEquals(Forget2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("13710000001", next.getSerializableExtra("MOBILE"));
		assertTrue(forget.isFinishing());
		Forget2Activity second = Robolectric.buildActivity(Forget2Activity.class, next).setup().get();
		// The password holds &, =, + and %, which have meaning in a form body, so reading it back
		// unchanged from the server shows the app encodes its form.
		type(second, R.id.login_passwd1_edit, "a&b=c+d%");
		type(second, R.id.login_passwd2_edit, "a&b=c+d%");
		click(second, R.id.login_btn_login);
		untilToast("修改成功！");
		assertEquals("a&b=c+d%", server.password("13710000001"));
	}

	@Test
	public void forgotPasswordCodeRequestReportsANetworkFailure() throws Exception {
		// The proxy now points at a closed port, so the code request fails and the app reports a
		// network failure.
		networkDown();
		Forget1Activity forget = Robolectric.buildActivity(Forget1Activity.class).setup().get();
		type(forget, R.id.reg_mobile_edit, "13710000002");
		click(forget, R.id.btn_getyzm);
		untilToast("短信发送失败，网络通讯故障！");
	}

	private static Forget2Activity newPasswordScreen(String mobile, String code) {
		// YZM carries the verification code to the screen; tests pass null to leave it out.
		Intent intent = new Intent().putExtra("MOBILE", mobile).putExtra("YZM", code);
		return Robolectric.buildActivity(Forget2Activity.class, intent).setup().get();
	}

	/** The new-password rules both password screens share: empty, empty repeat, mismatch, then saved. */
	private static void newPasswordChecksThenSaves(Activity screen) {
		// Each click has one more field filled: nothing, then the first password only, then two
		// that differ (new1, new2), then two that match. Each state gets its own toast, and only
		// the last one reaches the server.
		click(screen, R.id.login_btn_login);
		assertEquals("新密码必须填写哦！", toast());
		type(screen, R.id.login_passwd1_edit, "new1");
		click(screen, R.id.login_btn_login);
		assertEquals("重复新密码必须填写哦！", toast());
		type(screen, R.id.login_passwd2_edit, "new2");
		click(screen, R.id.login_btn_login);
		assertEquals("两次输入密码不一致哦！", toast());
		type(screen, R.id.login_passwd2_edit, "new1");
		click(screen, R.id.login_btn_login);
		untilToast("修改成功！");
	}

	@Test
	public void newPasswordIsCheckedThenSetForARegisteredMobile() throws Exception {
		register("13710000003");
		Forget2Activity forget = newPasswordScreen("13710000003", post("getyanzm", "mobile=13710000003").getString("res"));
		newPasswordChecksThenSaves(forget);
		assertTrue(forget.isFinishing());
	}

	@Test
	public void newPasswordWithoutTheSentCodeIsRefused() throws Exception {
		register("13710000008");
		// A code is issued on the server but the screen is opened without it, so the server
		// refuses and the stored password stays old.
		post("getyanzm", "mobile=13710000008");
		Forget2Activity forget = newPasswordScreen("13710000008", null);
		type(forget, R.id.login_passwd1_edit, "new1");
		type(forget, R.id.login_passwd2_edit, "new1");
		click(forget, R.id.login_btn_login);
		untilToast("验证码错误");
		assertEquals("old", server.password("13710000008"));
	}

	@Test
	public void newPasswordForAnUnregisteredMobileShowsTheServersRefusal() {
		// 13710000004 is never registered in any test, so the server's refusal is shown and the
		// screen stays open.
		Forget2Activity forget = newPasswordScreen("13710000004", null);
		type(forget, R.id.login_passwd1_edit, "new1");
		type(forget, R.id.login_passwd2_edit, "new1");
		click(forget, R.id.login_btn_login);
		untilToast("该手机号未注册");
		assertFalse(forget.isFinishing());
	}

	/**
	 * Requests a code and waits with settle so the server has issued it, then types the server's
	 * last code and submits.
	 */
	private void fetchCodeAndRegister(RegActivity reg, String mobile) {
		type(reg, R.id.reg_user_edit, "李雷");
		type(reg, R.id.reg_passwd_edit, "secret");
		type(reg, R.id.reg_mobile_edit, mobile);
		click(reg, R.id.btn_getyzm);
		settle();
		type(reg, R.id.reg_yanzheng_edit, server.lastCode(mobile));
		click(reg, R.id.login_btn_login);
	}

	@Test
	public void registrationChecksItsFieldsInOrder() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		click(reg, R.id.login_btn_login);
		assertEquals("真实姓名必须填写哦！", toast());
		// The three arrays run in step: step i types values[i] into fields[i] and expects
		// toasts[i]. The mobile field is typed twice, first 1371000 with seven digits for the
		// length toast, then the full number. 000000 is refused because no code was requested.
		int[] fields = { R.id.reg_user_edit, R.id.reg_passwd_edit, R.id.reg_mobile_edit, R.id.reg_mobile_edit, R.id.reg_yanzheng_edit };
		String[] values = { "李雷", "secret", "1371000", "13710000005", "000000" };
		String[] toasts = { "密码必须填写哦！", "手机号必须填写哦！", "手机号位数不正确哦！", "验证码必须填写哦！", "验证码不正确！" };
		for (int i = 0; i < fields.length; i++) {
			type(reg, fields[i], values[i]);
			click(reg, R.id.login_btn_login);
			assertEquals(toasts[i], toast());
		}
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registrationWithTheSentCodeStoresTheUserAndRefusesTheMobileAfterwards() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		fetchCodeAndRegister(reg, "13710000006");
		untilToast("注册成功！");
		assertTrue(reg.isFinishing());
		// A successful registration saves the password, real name and mobile in the app's
		// preferences.
		assertEquals("secret", pref(PreferenceConstants.PASSWORD));
		assertEquals("李雷", pref(PreferenceConstants.REALNAME));
		assertEquals("13710000006", pref(PreferenceConstants.MOBILE));
		RegActivity again = Robolectric.buildActivity(RegActivity.class).setup().get();
		// A second registration with the same mobile is refused by the server, and that screen
		// stays open.
		fetchCodeAndRegister(again, "13710000006");
		untilToast("该手机号已注册");
		assertFalse(again.isFinishing());
	}

	@Test
	public void agreementOpensInAWebDialogThatItsButtonCloses() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		click(reg, R.id.tishi_mes);
		// The agreement opens in a WebDialog whose WebView loads the agreement page; its confirm
		// button closes it once the main looper has run.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof WebDialog);
		assertTrue(dialog.isShowing());
		assertEquals("用户协议", shadowOf(dialog).getTitle().toString());
		WebView web = (WebView) dialog.findViewById(R.id.dialog_web_webview);
		assertEquals("http://api.example/bus-app/v1/reg_xieyi.asp", shadowOf(web).getLastLoadedUrl());
		assertEquals("确认", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void agreementWarnsOfflineAndOfABadAddress() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// With no active network the dialog still opens, but it shows a toast and loads nothing.
		offline();
		click(reg, R.id.tishi_mes);
		assertEquals("当前网络不可用,请检查", toast());
		WebView web = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_web_webview);
		assertNull(shadowOf(web).getLastLoadedUrl());
		// RegActivity serves as the dialog's error listener, so a loadUrl with text that is no
		// address gives the bad-address toast.
		WebDialog dialog = new WebDialog(reg);
		dialog.setOnWebDialogErrorListener(reg);
		dialog.loadUrl("no address");
		assertEquals("网页地址错误,请检查", toast());
	}

	@Test
	public void changePasswordChecksItsFieldsAndSavesForTheSignedInUser() throws Exception {
		signIn("13710000007");
		changepassActivity change = Robolectric.buildActivity(changepassActivity.class).setup().get();
		newPasswordChecksThenSaves(change);
	}

	@Test
	public void changePasswordIsRefusedWhenNotSignedInAndFailsWithoutNetwork() throws Exception {
		changepassActivity change = Robolectric.buildActivity(changepassActivity.class).setup().get();
		type(change, R.id.login_passwd1_edit, "new1");
		type(change, R.id.login_passwd2_edit, "new1");
		// Without a sign-in the server answers that the user does not exist. The same click,
		// repeated after networkDown, fails with the network toast.
		click(change, R.id.login_btn_login);
		untilToast("用户不存在");
		networkDown();
		click(change, R.id.login_btn_login);
		untilToast("修改失败，网络通讯故障！");
	}
}
