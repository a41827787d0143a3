// Stand-in for the AMap SDK's WalkRouteResult: the start, the target and the one walk path between them.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteResult {
	private final LatLonPoint start, target;
	private final List<WalkPath> paths = new ArrayList<WalkPath>();

	WalkRouteResult(LatLonPoint start, LatLonPoint target) {
		this.start = start;
		this.target = target;
		paths.add(new WalkPath());
	}

	public List<WalkPath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return start;
	}

	public LatLonPoint getTargetPos() {
		return target;
	}
}
