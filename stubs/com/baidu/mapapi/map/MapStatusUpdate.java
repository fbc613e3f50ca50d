// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status that keeps
// whatever part it does not set (a new target keeps the zoom, a new zoom keeps the target).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	private final LatLng target; // null: keep the current target
	private final Float zoom; // null: keep the current zoom

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = zoom != null ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom.floatValue())) : current.zoom;
		return new MapStatus(newTarget, newZoom);
	}
}
