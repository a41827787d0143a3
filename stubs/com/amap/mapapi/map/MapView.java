// Stand-in for the legacy AMap SDK's MapView: a plain View that keeps centre, zoom and overlays and draws no map.
package com.amap.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(31811000, 119974000);
	int zoom = 12;
	private boolean doubleClickZooming;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * Only stored here, as this view handles no touch; the SDK's view zooms on a double tap.
	 */
	public void setDoubleClickZooming(boolean enabled) {
		doubleClickZooming = enabled;
	}

	public Projection getProjection() {
		return new Projection(this);
	}
}
