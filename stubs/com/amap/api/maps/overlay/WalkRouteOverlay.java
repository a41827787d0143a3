// Stand-in for the AMap SDK's WalkRouteOverlay: puts start and end markers of a walk path on the AMap and zooms to the path; draws nothing.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {
	private final AMap map;
	private final WalkPath path;
	private final LatLonPoint start, end;
	private final List<Marker> markers = new ArrayList<Marker>();

	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.path = path;
		this.start = start;
		this.end = end;
	}

	private static LatLng latLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}

	public void addToMap() {
		markers.add(map.addMarker(new MarkerOptions().position(latLng(start)).title("起点")));
		markers.add(map.addMarker(new MarkerOptions().position(latLng(end)).title("终点")));
	}

	public void removeFromMap() {
		for (Marker m : markers)
			m.destroy();
		markers.clear();
	}

	public void zoomToSpan() {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(start);
		points.add(end);
		for (WalkStep step : path.getSteps())
			points.addAll(step.getPolyline());
		double s = 90, w = 180, n = -90, e = -180;
		for (LatLonPoint p : points) {
			s = Math.min(s, p.getLatitude());
			n = Math.max(n, p.getLatitude());
			w = Math.min(w, p.getLongitude());
			e = Math.max(e, p.getLongitude());
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(s, w), new LatLng(n, e)), 50));
	}
}
