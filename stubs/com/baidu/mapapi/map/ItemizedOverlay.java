// Stand-in for the Baidu map SDK's ItemizedOverlay: keeps its default marker and map; taps go to onTap; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final MapView mapView;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
