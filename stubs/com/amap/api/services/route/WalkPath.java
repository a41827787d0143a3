// Stand-in for the AMap SDK's WalkPath: straight-line distance, time at walking speed (1.2 m/s), and steps of up to 500 m along the line.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import stubdata.MapData;

public class WalkPath {
	private final float distance;
	private final long duration;
	private final List<WalkStep> steps = new ArrayList<WalkStep>();

	WalkPath(LatLonPoint from, LatLonPoint to) {
		distance = (float) MapData.distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
		duration = Math.round(distance / 1.2);
		int n = Math.max(1, (int) Math.ceil(distance / 500));
		LatLonPoint a = from;
		for (int i = 1; i <= n; i++) {
			LatLonPoint b = new LatLonPoint(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * i / n,
					from.getLongitude() + (to.getLongitude() - from.getLongitude()) * i / n);
			steps.add(new WalkStep(a, b));
			a = b;
		}
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}
}
