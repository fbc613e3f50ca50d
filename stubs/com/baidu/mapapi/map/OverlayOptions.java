// Stand-in for the Baidu map SDK's OverlayOptions: base of the option builders that
// BaiduMap.addOverlay turns into overlays on the stand-in map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	OverlayOptions() {
	}

	abstract Overlay createOverlay();
}
