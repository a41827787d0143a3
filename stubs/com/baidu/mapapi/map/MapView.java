// Stand-in for the Baidu map SDK's MapView: a plain View that keeps its controller and overlays (until destroy); draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean doubleClickZooming;
	private boolean resumed;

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
		return controller.center;
	}

	/**
	 * The flag is only stored; this view handles no touches, so a double tap never zooms as it
	 * does on the Baidu map.
	 */
	public void setDoubleClickZooming(boolean enabled) {
		doubleClickZooming = enabled;
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	/** Releases the map: its overlays are let go. */
	public void destroy() {
		resumed = false;
		overlays.clear();
	}
}
