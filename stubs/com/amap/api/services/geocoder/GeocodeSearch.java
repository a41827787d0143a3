// Stand-in for the AMap SDK's GeocodeSearch: reverse geocoding answers with the address of the nearest place in the map data (stubdata), on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubdata.MapData;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Radius and coordinate type are ignored here, so the nearest place at any distance answers;
	 * the SDK searches only within the radius.
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		MapData.Place p = MapData.nearest(query.point.getLatitude(), query.point.getLongitude());
		final RegeocodeResult result = p == null ? null : new RegeocodeResult(new RegeocodeAddress(
				p.address.startsWith(p.city) ? p.address : p.city + p.address));
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onRegeocodeSearched(result, result == null ? 1 : 0);
			}
		});
	}
}
