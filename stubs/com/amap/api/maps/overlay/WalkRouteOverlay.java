// Stand-in for the AMap SDK's WalkRouteOverlay: puts start and end markers of a walk path on the AMap and zooms to span them; draws nothing.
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

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {
	private final AMap map;
	private final LatLonPoint start, end;
	private final List<Marker> markers = new ArrayList<Marker>();

	/**
	 * The context and path are ignored, so only the two end markers appear; the SDK's overlay also
	 * draws the path's steps as lines.
	 */
	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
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
		LatLng sw = new LatLng(Math.min(start.getLatitude(), end.getLatitude()), Math.min(start.getLongitude(), end.getLongitude()));
		LatLng ne = new LatLng(Math.max(start.getLatitude(), end.getLatitude()), Math.max(start.getLongitude(), end.getLongitude()));
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(sw, ne), 50));
	}
}
