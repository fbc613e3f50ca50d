// Stand-in for the Baidu map SDK's Overlay: base of everything added to the stand-in map with
// BaiduMap.addOverlay. Nothing is drawn.
package com.baidu.mapapi.map;

public abstract class Overlay {
	boolean removed;

	Overlay() {
	}
}
