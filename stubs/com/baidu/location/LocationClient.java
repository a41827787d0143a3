// Stand-in for the Baidu location SDK's LocationClient: fixes from Android's LocationManager, reported every scan span from start to stop.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.safetrip.u.ll;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Location latest;
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location location) {
			latest = location;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable tick = new Runnable() {
		public void run() {
			BDLocation location = getLastKnownLocation();
			if (location == null) {
				location = new BDLocation();
				location.locType = 167;
			}
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(location);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		for (String p : PROVIDERS)
			if (manager.getProvider(p) != null && (option.openGps || !p.equals(LocationManager.GPS_PROVIDER)))
				manager.requestLocationUpdates(p, Math.max(option.scanSpan, 1000), 0, updates,
						Looper.getMainLooper());
		handler.post(tick);
	}

	/** No more fixes until the next start. */
	public void stop() {
		started = false;
		manager.removeUpdates(updates);
		handler.removeCallbacks(tick);
	}

	/** The newest fix (update, else GPS then network last-known), in the option's coordinates; null without one. */
	public BDLocation getLastKnownLocation() {
		Location fix = latest;
		for (int i = 0; fix == null && i < PROVIDERS.length; i++)
			if (manager.getProvider(PROVIDERS[i]) != null)
				fix = manager.getLastKnownLocation(PROVIDERS[i]);
		if (fix == null)
			return null;
		BDLocation location = new BDLocation();
		int latE6 = (int) Math.round(fix.getLatitude() * 1E6);
		int lonE6 = (int) Math.round(fix.getLongitude() * 1E6);
		// Any other type, including the default gcj02, keeps Android's WGS-84 values unchanged,
		// where the Baidu SDK would give coordinates in the type that was asked for.
		if ("bd09ll".equalsIgnoreCase(option.coorType)) {
			int[] bd = ll.e(latE6, lonE6);
			latE6 = bd[0];
			lonE6 = bd[1];
		}
		location.setLatitude(latE6 / 1E6);
		location.setLongitude(lonE6 / 1E6);
		location.radius = fix.getAccuracy();
		location.speed = fix.getSpeed();
		// Every fix gets 61 here, even one from the network provider, for which the Baidu SDK
		// reports 161.
		location.locType = 61;
		return location;
	}
}
