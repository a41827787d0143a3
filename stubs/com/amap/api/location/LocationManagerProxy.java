// Stand-in for the AMap SDK's LocationManagerProxy: forwards fixes from every enabled provider but passive of Android's LocationManager as AMapLocation to one listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager manager;
	private LocationListener forward;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The provider is always "lbs" here: every enabled provider but passive. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		destory();
		forward = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}

			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}
		};
		for (String p : manager.getProviders(true))
			if (!LocationManager.PASSIVE_PROVIDER.equals(p))
				manager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
	}

	/**
	 * Ignores its argument and stops the single forwarded listener, whichever listener is passed;
	 * the SDK removes only the listener it is given.
	 */
	public void removeUpdates(AMapLocationListener listener) {
		destory();
	}

	public void destory() {
		if (forward != null)
			manager.removeUpdates(forward);
		forward = null;
	}
}
