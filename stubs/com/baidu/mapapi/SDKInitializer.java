// Stand-in for the Baidu map SDK's SDKInitializer. The real SDK loads its native engine here;
// this one has nothing to load and only records that initialisation happened.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static volatile boolean initialized;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		initialized = true;
	}

	/** True once initialize has been called in this process. */
	public static boolean isInitialized() {
		return initialized;
	}
}
