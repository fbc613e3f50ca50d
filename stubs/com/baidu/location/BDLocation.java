// Stand-in for the Baidu location SDK's BDLocation: one position fix. The stand-in LocationClient
// fills it from system properties; there is no real positioning.
package com.baidu.location;

public class BDLocation {
	private final String city;
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(String city, double latitude, double longitude, float radius) {
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	/** The city of the fix, or null when the fix has no city. */
	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		return "BDLocation(city=" + city + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", radius=" + radius + ")";
	}
}
