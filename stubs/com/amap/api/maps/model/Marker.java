// Stand-in for the AMap SDK's Marker: keeps position, title, snippet and icon, and opens its info window through the AMap; drawn nowhere.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private static int count;
	private final AMap map;
	private final String id = "Marker" + (++count);
	private final String title, snippet;
	private final BitmapDescriptor icon;
	private LatLng position;
	private boolean infoShown;

	/** Made by AMap.addMarker; copies the options, which callers reuse. */
	public Marker(AMap map, MarkerOptions o) {
		this.map = map;
		position = o.position;
		title = o.title;
		snippet = o.snippet;
		icon = o.icon != null || o.icons == null || o.icons.isEmpty() ? o.icon : o.icons.get(0);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
		infoShown = true;
	}

	public void hideInfoWindow() {
		if (infoShown) {
			infoShown = false;
			map.hideInfoWindow(this);
		}
	}

	public boolean isInfoWindowShown() {
		return infoShown;
	}

	public void destroy() {
		hideInfoWindow();
		map.removeMarker(this);
	}
}
