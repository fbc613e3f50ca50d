// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds status changes for the
// stand-in map (which draws no map).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	private MapStatusUpdateFactory() {
	}

	/** Changes the zoom level (clamped to 3..21) and keeps the target. */
	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, Float.valueOf(zoom));
	}

	/** Moves the target to the given point and keeps the zoom. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		if (latLng == null) {
			throw new IllegalArgumentException("latLng must not be null");
		}
		return new MapStatusUpdate(latLng, null);
	}
}
