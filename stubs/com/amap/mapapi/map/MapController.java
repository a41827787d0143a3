// Stand-in for the legacy AMap SDK's MapController: moves the MapView's centre and zoom.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

import java.util.List;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			map.center = point;
			map.invalidate();
		}
	}

	/**
	 * Jumps at once here, while the SDK animates the move.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		map.zoom = Math.max(3, Math.min(20, zoom));
		map.invalidate();
		return map.zoom;
	}

	/** Centres on the points' bounding box and picks the largest zoom that shows it in the view. */
	public void setFitView(List<GeoPoint> points) {
		if (points == null || points.isEmpty()) {
			return;
		}
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLon = Math.min(minLon, p.getLongitudeE6());
			maxLon = Math.max(maxLon, p.getLongitudeE6());
		}
		setCenter(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
		int px = Math.max(256, Math.min(map.getWidth(), map.getHeight()));
		double span = Math.max(maxLat - minLat, maxLon - minLon) / 1E6;
		setZoom(span <= 0 ? 18 : (int) Math.floor(Math.log(360.0 * px / (256 * span)) / Math.log(2)));
	}
}
