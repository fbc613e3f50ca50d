// Stand-in for the Baidu map SDK's InfoWindow: a view shown over the stand-in map at a point.
// BaiduMap.showInfoWindow adds the view as a child of the MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View view;
	final LatLng position;
	final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		if (view == null || position == null) {
			throw new IllegalArgumentException("an info window needs a view and a position");
		}
		this.view = view;
		this.position = position;
		this.listener = listener;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
