// Stand-in for the Baidu location SDK's LocationClient: no device positioning; posts a fixed fix
// (baidu-location.properties on the classpath, each key overridable by the system property
// "baidu.location.<key>") to the listeners on the main looper, repeated every scan span (>= 1000 ms).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private static final Properties DEFAULTS = new Properties();
	static {
		try (InputStream in = LocationClient.class.getResourceAsStream("/baidu-location.properties")) {
			DEFAULTS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = currentFix();
			for (BDLocationListener l : new ArrayList<>(listeners))
				l.onReceiveLocation(fix);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	/**
	 * The context is ignored, whereas the SDK's client uses it to bind to its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private static String value(String key) {
		return System.getProperty("baidu.location." + key, DEFAULTS.getProperty(key));
	}

	private static BDLocation currentFix() {
		return new BDLocation(Double.parseDouble(value("latitude")), Double.parseDouble(value("longitude")),
				Float.parseFloat(value("radius")), Float.parseFloat(value("direction")),
				value("province"), value("city"), value("district"), value("address"));
	}
}
