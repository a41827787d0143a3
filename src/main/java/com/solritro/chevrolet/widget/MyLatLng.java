/*
 * Holds a latitude and longitude in degrees, either converted from a Baidu GeoPoint's microdegrees
 * (39915000 becomes 39.915) or copied from an AMap LatLonPoint.
 */
package com.solritro.chevrolet.widget;

import com.amap.api.services.core.LatLonPoint;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLatLng {
	
	public double lat = 0.0;
	public double lng = 0.0;
	
	public MyLatLng(GeoPoint point) {
		lat = (double)(point.getLatitudeE6())/1000000;
		lng = (double)(point.getLongitudeE6())/1000000;
	}
	
	public MyLatLng(LatLonPoint point) {
		lat = point.getLatitude();
		lng = point.getLongitude();
	}
}
