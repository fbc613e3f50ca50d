// Stand-in for the Baidu location SDK's LocationClient. There is no GPS or network positioning:
// while started it reports, on the main thread, a fix read from the system properties
// quicke.location.city / .latitude / .longitude, once right after start() and then every scan
// span (a single fix when the scan span is below 1000 ms).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	static final String PROPERTY_CITY = "quicke.location.city";
	static final String PROPERTY_LATITUDE = "quicke.location.latitude";
	static final String PROPERTY_LONGITUDE = "quicke.location.longitude";
	static final String DEFAULT_CITY = "杭州市";
	static final double DEFAULT_LATITUDE = 30.2741;
	static final double DEFAULT_LONGITUDE = 120.1551;
	static final float RADIUS_METRES = 50f;
	static final int MIN_REPEAT_SPAN_MS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fixTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			// A listener may have stopped the client.
			int span = option.getScanSpan();
			if (started && span >= MIN_REPEAT_SPAN_MS) {
				handler.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
		// No service to bind to, so the context is not needed.
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Takes effect from the next fix. */
	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(fixTask);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fixTask);
	}

	private static BDLocation readFix() {
		String city = System.getProperty(PROPERTY_CITY, DEFAULT_CITY);
		if (city.isEmpty()) {
			city = null;
		}
		double latitude = readDegrees(PROPERTY_LATITUDE, DEFAULT_LATITUDE);
		double longitude = readDegrees(PROPERTY_LONGITUDE, DEFAULT_LONGITUDE);
		return new BDLocation(city, latitude, longitude, RADIUS_METRES);
	}

	private static double readDegrees(String property, double defaultValue) {
		String value = System.getProperty(property);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalStateException("system property " + property + " is not a number: " + value, e);
		}
	}
}
