// Stand-in for the Baidu map SDK's BaiduMap: the controller of a MapView. It keeps the map
// status, overlays, listeners and the shown info window, and turns taps on the MapView into
// marker or map clicks. It draws no map and has no map data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	/** A tap this close (in pixels) to a marker's screen point clicks the marker. */
	static final double MARKER_HIT_RADIUS_PX = 24;
	static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
	static final float DEFAULT_ZOOM = 12f;

	private final MapView mapView;
	private MapStatus status = new MapStatus(DEFAULT_TARGET, DEFAULT_ZOOM);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			throw new IllegalArgumentException("update must not be null");
		}
		status = update.applyTo(status);
		// The info window follows its point on screen.
		mapView.requestLayout();
	}

	/** There is nothing to animate, so the change is applied at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled) {
			myLocationData = data;
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			throw new IllegalArgumentException("options must not be null");
		}
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the shown info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.removed = true;
		}
		overlays.clear();
		hideInfoWindow();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Shows the window's view over the map, replacing any window shown before. */
	public void showInfoWindow(InfoWindow window) {
		if (window == null) {
			throw new IllegalArgumentException("window must not be null");
		}
		hideInfoWindow();
		infoWindow = window;
		mapView.addInfoWindowView(window);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			InfoWindow window = infoWindow;
			infoWindow = null;
			mapView.removeInfoWindowView(window);
		}
	}

	public Projection getProjection() {
		return new Projection(status, mapView.getWidth(), mapView.getHeight());
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** A tap at (x, y) in MapView coordinates: clicks the nearest marker in reach, else the map. */
	void onTap(float x, float y) {
		Projection projection = getProjection();
		Marker hit = null;
		double best = MARKER_HIT_RADIUS_PX;
		for (Overlay overlay : overlays) {
			if (!(overlay instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) overlay;
			Point p = projection.toScreenLocation(marker.getPosition());
			double distance = Math.hypot(p.x - x, p.y - y);
			// Equal distances go to the marker on top (higher zIndex, then added later).
			if (distance < best || (distance == best && (hit == null || marker.zIndex >= hit.zIndex))) {
				hit = marker;
				best = distance;
			}
		}
		if (hit != null && markerClickListener != null) {
			markerClickListener.onMarkerClick(hit);
		} else if (mapClickListener != null) {
			Point point = new Point(Math.round(x), Math.round(y));
			mapClickListener.onMapClick(projection.fromScreenLocation(point));
		}
	}

	/** Called when the MapView is destroyed. */
	void release() {
		clear();
		mapClickListener = null;
		markerClickListener = null;
		myLocationEnabled = false;
		myLocationData = null;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
