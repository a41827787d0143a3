// Stand-in for the legacy AMap SDK's route Segment: one step of a route from its first to its last point.
package com.amap.mapapi.route;

import com.amap.mapapi.core.GeoPoint;

public class Segment {
	private final GeoPoint first;
	private final GeoPoint last;

	Segment(GeoPoint first, GeoPoint last) {
		this.first = first;
		this.last = last;
	}

	public GeoPoint getFirstPoint() {
		return first;
	}

	public GeoPoint getLastPoint() {
		return last;
	}
}
