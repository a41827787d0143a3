/*
 * Reads the phone's current Wi-Fi state through system services fetched once in the constructor.
 * isWifiConnected asks ConnectivityManager, and getSSID reads the joined network's name from
 * WifiManager.
 */
package com.solritro.chevrolet.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's own Wi-Fi connection.
 */
public class WifiAdmin {
	private WifiManager mWifiManager;
	private ConnectivityManager mConnectivityManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWifiConnected() {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// False when the system returns no Wi-Fi network info.
		return info != null && info.isConnected();
	}

	/** The joined network's name without the quotes Android puts around it; "" when none. */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null) {
			return "";
		}
		// Quotes are stripped only when both ends have one; a one-character string is returned
		// unchanged.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
