// Stand-in for the AMap SDK's CameraUpdate: a camera change (target, zoom, zoom step or bounds) that applies itself to the current camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom, zoomBy;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition current, int width, int height) {
		if (bounds != null) {
			// zoom at which the bounds' Mercator span fits the view less padding
			double[] sw = AMap.world(bounds.southwest, 256), ne = AMap.world(bounds.northeast, 256);
			double fit = Math.min(Math.max(1, width - 2 * padding) / Math.abs(ne[0] - sw[0]),
					Math.max(1, height - 2 * padding) / Math.abs(sw[1] - ne[1]));
			return new CameraPosition(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2), (float) (Math.log(fit) / Math.log(2)));
		}
		return new CameraPosition(target != null ? target : current.target,
				Float.isNaN(zoom) ? current.zoom + zoomBy : zoom);
	}
}
