// Stand-in for the legacy AMap SDK's Projection: Web-Mercator pixels of a point for the MapView's centre and zoom.
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = 256 * Math.pow(2, map.zoom);
		out.x = (int) Math.round((x(point) - x(map.center)) * scale) + map.getWidth() / 2;
		out.y = (int) Math.round((y(point) - y(map.center)) * scale) + map.getHeight() / 2;
		return out;
	}

	private static double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double y(GeoPoint p) {
		double s = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
