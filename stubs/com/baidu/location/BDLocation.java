// Stand-in for the Baidu location SDK's BDLocation: one fix (degrees), its accuracy, speed and result type.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	float radius;
	float speed;
	int locType;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	/** 61 = fix, 167 = no fix (162 and above mean failure). */
	public int getLocType() {
		return locType;
	}
}
