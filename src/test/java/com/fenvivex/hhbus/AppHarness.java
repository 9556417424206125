package com.fenvivex.hhbus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivex.hhbus.activity.LoginActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import busapi.BusApiServer;

/** Shared steps of the tests: the bus API replacement, waiting for the app, toasts, signing in. */
public final class AppHarness {
	/**
	 * Started once and then shared by every test in this JVM.
	 */
	private static BusApiServer server;

	/** The bus API replacement, with this JVM's proxy pointed at it. */
	public static BusApiServer server() throws IOException {
		// The proxy is re-pointed on every call, not only at start, so a closed port left by
		// networkDown in an earlier test is replaced.
		if (server == null)
			server = BusApiServer.start();
		server.proxyThisJvm();
		return server;
	}

	/** Points the proxy at a closed port, so the app's requests fail as with no network. */
	public static void networkDown() throws IOException {
		// Port 0 lets the OS pick a free port. The socket closes when the try block ends, so
		// nothing listens there and connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			// This stays in force until server() is called again, which the test classes do in
			// their @Before.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** The device has no active network connection. */
	public static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network is how the app sees the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper while background tasks finish, until the condition holds. */
	public static void until(BooleanSupplier condition) {
		// Wall-clock deadline of 10 s, checked after each pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers results that background tasks posted to the main thread, so a
			// condition already met returns without waiting.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// A short sleep gives background threads time to run between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Text of the newest toast, whether the app's own toast view or a plain one. */
	public static String toast() {
		// Null when no toast has been shown.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		View view = toast.getView();
		// The app's own toast layout carries its text in R.id.toast_text. Any other toast falls
		// back to the plain text.
		TextView text = view == null ? null : (TextView) view.findViewById(R.id.toast_text);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	public static void untilToast(String text) {
		// text must not be null. A missing toast compares unequal, so the wait keeps going.
		until(() -> text.equals(toast()));
	}

	public static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs in through LoginActivity with the SMS code the server sent. */
	public static void signIn(String phone) throws IOException {
		BusApiServer server = server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Noting the earlier code makes the wait below take only a code sent by this click, even
		// if the phone signed in before.
		String earlier = server.lastCode(phone);
		type(login, R.id.login_user_edit, phone);
		login.findViewById(R.id.login_yzm).performClick();
		until(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(earlier));
		type(login, R.id.login_pass_edit, server.lastCode(phone));
		login.findViewById(R.id.login_btn_login).performClick();
		// The tests take the finished LoginActivity to mean the sign-in is complete.
		until(login::isFinishing);
	}

	/** Posts a form straight to the bus API replacement, as a second client. */
	public static JSONObject post(String path, String form) throws Exception {
		// bus.example is reached through the JVM proxy. After networkDown this request fails too.
		URLConnection connection = new URL("http://bus.example/app/v1/" + path).openConnection();
		// Requesting output makes the connection send a POST.
		connection.setDoOutput(true);
		// The writer must be closed before the response is read.
		try (Writer out = new OutputStreamWriter(connection.getOutputStream(), UTF_8)) {
			// The form is sent as given, so the caller has to encode its values.
			out.write(form);
		}
		return new JSONObject(IOUtils.toString(connection.getInputStream(), UTF_8));
	}

	/** Broadcasts the app sent with this action. */
	public static List<Intent> broadcasts(String action) {
		// Covers every broadcast the application has sent so far, oldest first.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}
}
