// Stand-in for the AMap SDK's UiSettings: keeps the switches for the map's own controls, which are never drawn.
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControls = true, myLocationButton, compass, rotateGestures = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}
}
