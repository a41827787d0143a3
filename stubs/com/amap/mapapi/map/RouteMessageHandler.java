// Stand-in for the legacy AMap SDK's RouteMessageHandler: callbacks of a RouteOverlay.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public interface RouteMessageHandler {
	void onDrag(MapView v, RouteOverlay overlay, int lineIndex, GeoPoint position);

	void onDragBegin(MapView v, RouteOverlay overlay, int lineIndex, GeoPoint position);

	void onDragEnd(MapView v, RouteOverlay overlay, int lineIndex, GeoPoint position);

	boolean onRouteEvent(MapView v, RouteOverlay overlay, int index, int nextLine);
}
