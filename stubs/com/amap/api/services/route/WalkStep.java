// Stand-in for the AMap SDK's WalkStep: one straight stretch of a walk path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class WalkStep {
	private final List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

	WalkStep(LatLonPoint from, LatLonPoint to) {
		polyline.add(from);
		polyline.add(to);
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
