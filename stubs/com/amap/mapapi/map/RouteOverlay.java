// Stand-in for the legacy AMap SDK's RouteOverlay: keeps a route and the step whose popup is open; draws nothing.
package com.amap.mapapi.map;

import android.content.Context;

import com.amap.mapapi.route.Route;

public class RouteOverlay extends Overlay {
	private final Route route;
	private MapView mapView;
	private RouteMessageHandler handler;
	private boolean routeButton;
	private int step = -1;

	public RouteOverlay(Context context, Route route) {
		this.route = route;
	}

	/**
	 * Kept but never called here; the SDK's overlay calls it on taps and drags.
	 */
	public void registerRouteMessage(RouteMessageHandler handler) {
		this.handler = handler;
	}

	public void addToMap(MapView map) {
		mapView = map;
		map.getOverlays().add(this);
	}

	public void removeFromMap(MapView map) {
		map.getOverlays().remove(this);
		mapView = null;
	}

	public void showRouteButton(boolean show) {
		routeButton = show;
	}

	public void showNextPopUpWindow() {
		showStep(step + 1);
	}

	public void showPrevPopUpWindow() {
		showStep(step - 1);
	}

	/** Opens the popup of the step and centres the map on its first point. */
	private void showStep(int index) {
		if (index < 0 || index >= route.getStepCount()) {
			return;
		}
		step = index;
		if (mapView != null) {
			mapView.getController().animateTo(route.getStep(index).getFirstPoint());
		}
	}
}
