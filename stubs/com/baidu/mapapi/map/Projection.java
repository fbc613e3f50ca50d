// Stand-in for the Baidu map SDK's Projection. Instead of the real map projection it uses a plain
// linear (equirectangular) mapping: the map status target sits at the centre of the MapView and
// one degree spans 256 * 2^zoom / 360 pixels, x growing east and y growing south. A projection is
// a snapshot of the status and view size at the time BaiduMap.getProjection() was called.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng target;
	private final double pixelsPerDegree;
	private final int centreX;
	private final int centreY;

	Projection(MapStatus status, int viewWidth, int viewHeight) {
		this.target = status.target;
		this.pixelsPerDegree = 256.0 * Math.pow(2.0, status.zoom) / 360.0;
		// A view that is not laid out yet has size 0, so its centre is (0,0).
		this.centreX = viewWidth / 2;
		this.centreY = viewHeight / 2;
	}

	public Point toScreenLocation(LatLng latLng) {
		if (latLng == null) {
			return null;
		}
		double x = centreX + (latLng.longitude - target.longitude) * pixelsPerDegree;
		double y = centreY - (latLng.latitude - target.latitude) * pixelsPerDegree;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		if (point == null) {
			return null;
		}
		double longitude = target.longitude + (point.x - centreX) / pixelsPerDegree;
		double latitude = target.latitude - (point.y - centreY) / pixelsPerDegree;
		return new LatLng(latitude, longitude);
	}
}
