// Stand-in for the Baidu map SDK's LocationData: a plain holder of one location fix.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
