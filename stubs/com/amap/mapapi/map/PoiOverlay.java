// Stand-in for the legacy AMap SDK's PoiOverlay: keeps its places and the one whose popup is open; draws nothing.
package com.amap.mapapi.map;

import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.PoiItem;

import java.util.List;

public class PoiOverlay extends Overlay {
	private final Drawable marker;
	private final List<PoiItem> items;
	private MapView mapView;
	private int popupIndex = -1;

	public PoiOverlay(Drawable marker, List<PoiItem> items) {
		this.marker = marker;
		this.items = items;
	}

	public void addToMap(MapView map) {
		mapView = map;
		map.getOverlays().add(this);
	}

	/** Opens the popup of item index and centres the map on it; false when there is no such item. */
	public boolean showPopupWindow(int index) {
		if (index < 0 || index >= items.size()) {
			return false;
		}
		popupIndex = index;
		if (mapView != null) {
			mapView.getController().animateTo(items.get(index).getPoint());
		}
		return true;
	}
}
