/*
 * Boots the app in Robolectric as a launcher would and reports its first screen. start() brings up
 * the bus API replacement and resolves the package's launch intent to an activity class. It drives
 * that activity through setup() so it is created, resumed and laid out. The decor view is then
 * walked by print() for its texts and drawn into a bitmap saved as a PNG, and the server is
 * stopped last.
 */
package com.fenvivex.hhbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import busapi.BusApiServer;

/**
 * The start (README): runs the app as its host would, with the bus API replacement behind the
 * JVM's proxy, launches the manifest's MAIN/LAUNCHER activity, prints the texts on its screen and
 * writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BusApiServer server = BusApiServer.start();
		server.proxyThisJvm();
		System.out.println("bus API replacement on 127.0.0.1:" + server.port());
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent names its activity only by class name, so the class is loaded by name;
		// asSubclass throws ClassCastException if it is not an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		System.out.println("started " + main.getName());
		View screen = activity.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the decor view's laid-out size and is filled white first, so areas the
		// views leave transparent come out white in the PNG.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screen.png");
		server.stop();
	}

	/**
	 * Walks depth-first in child order, and a view that is not VISIBLE is skipped with its whole
	 * subtree. Empty text falls back to the hint in brackets (hint Phone gives [Phone]), and with
	 * neither nothing is printed. EditText is tested before clickable because it is itself a
	 * TextView.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (!shown.isEmpty())
				System.out.println((view instanceof EditText ? "field: " : view.isClickable() ? "button: " : "text: ") + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
