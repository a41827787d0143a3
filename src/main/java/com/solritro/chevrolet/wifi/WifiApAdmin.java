/*
 * startWifiAp saves the name and password first. Where the switch method was not found, it only
 * sets mApEnabled and broadcasts at once. Otherwise it turns client Wi-Fi off, asks for the
 * hotspot and polls isApEnabled on a new thread. isApEnabled prefers the platform's answer and
 * falls back to mApEnabled, which closeWifiAp clears.
 */
package com.solritro.chevrolet.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.LOG;

import java.lang.reflect.Method;

/**
 * The phone's hotspot, which the navigation unit joins. It is switched with the platform's hidden
 * WifiManager.setWifiApEnabled where that exists; elsewhere the hotspot state is kept here. The
 * name and password are saved, and ACTION_OPEN_SUCCESS is broadcast once the hotspot is up.
 */
public class WifiApAdmin {
	public static final String ACTION_OPEN_SUCCESS = "com.solritro.WifiApAdmin.opensuccess";
	private static final String PREF_AP_SSID = "WIFIAP_SSID";
	private static final String PREF_AP_KEY = "WIFIAP_KEY";

	private Context mContext;
	private WifiManager mWifiManager;
	/** Null where the platform has no hotspot switch. */
	private Method mSetWifiApEnabled;
	/**
	 * The hotspot state where there is no switch; it is also the answer whenever the platform
	 * query fails.
	 */
	private boolean mApEnabled = false;

	public WifiApAdmin(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			mSetWifiApEnabled = WifiManager.class.getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
		} catch (NoSuchMethodException e) {
			mSetWifiApEnabled = null;
		}
	}

	public boolean isApEnabled() {
		if (mSetWifiApEnabled != null) {
			try {
				// The query method is looked up on every call. Any failure, including a missing
				// method, is logged and falls through to mApEnabled.
				return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(mWifiManager);
			} catch (Exception e) {
				LOG.d("isWifiApEnabled: " + e);
			}
		}
		return mApEnabled;
	}

	public void startWifiAp(String ssid, String password) {
		// Saved before the switch is tried, so getSavedSSID returns the new name even if starting
		// fails.
		NaviAsstApp.mPref.edit().putString(PREF_AP_SSID, ssid).putString(PREF_AP_KEY, password)
				.commit();
		if (mSetWifiApEnabled == null) {
			mApEnabled = true;
			mContext.sendBroadcast(new Intent(ACTION_OPEN_SUCCESS));
			return;
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// The hotspot cannot start while the phone itself is on Wi-Fi.
		mWifiManager.setWifiEnabled(false);
		try {
			mSetWifiApEnabled.invoke(mWifiManager, config, true);
		} catch (Exception e) {
			LOG.d("setWifiApEnabled: " + e);
			// When the switch fails, client Wi-Fi has already been turned off and no broadcast is
			// sent.
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Wait up to 10 s for the hotspot to come up.
				for (int i = 0; i < 20; i++) {
					if (isApEnabled()) {
						mContext.sendBroadcast(new Intent(ACTION_OPEN_SUCCESS));
						return;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}

	public void closeWifiAp() {
		mApEnabled = false;
		if (mSetWifiApEnabled != null) {
			try {
				mSetWifiApEnabled.invoke(mWifiManager, null, false);
			} catch (Exception e) {
				LOG.d("setWifiApEnabled: " + e);
			}
		}
	}

	/** The saved hotspot name. */
	public String getSavedSSID() {
		return NaviAsstApp.mPref.getString(PREF_AP_SSID, "");
	}

	/** The saved hotspot password. */
	public String getSavedpreSharedKey() {
		return NaviAsstApp.mPref.getString(PREF_AP_KEY, "");
	}
}
