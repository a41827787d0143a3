// Stand-in for the legacy AMap SDK's MyLocationOverlay: the "you are here" layer; draws nothing.
package com.amap.mapapi.map;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
	}
}
