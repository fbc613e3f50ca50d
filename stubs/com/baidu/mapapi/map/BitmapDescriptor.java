// Stand-in for the Baidu map SDK's BitmapDescriptor: it only holds the drawable resource id of
// a marker icon; nothing is decoded or drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	@Override
	public String toString() {
		return "BitmapDescriptor(resourceId=0x" + Integer.toHexString(resourceId) + ")";
	}
}
