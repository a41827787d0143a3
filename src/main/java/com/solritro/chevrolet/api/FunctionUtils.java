/*
 * Starts or stops a service addressed by one fixed action string, passing a command code and
 * optional string or byte payload as extras.
 */
package com.solritro.chevrolet.api;

import android.content.Context;
import android.content.Intent;

public class FunctionUtils {


	/**
	 * 发送指令到wifi服务
	 * 
	 * @param context
	 * @param serviceAction
	 * @param serviceData
	 * @return void
	 */
	public static void sendMsg2WiFiService(Context context, int serviceAction,
			String serviceData) {
		// The command goes in WIFI_SERVICE. WIFI_WRITE is added only when data is non-null, so the
		// service must handle its absence.
		Intent intent = new Intent("com.solritro.chevrolet.service.WifiRemoteService");
		intent.putExtra("WIFI_SERVICE", serviceAction);
		if (serviceData != null)
			intent.putExtra("WIFI_WRITE", serviceData);
		context.startService(intent);
	}

	/**
	 * 发送指令到wifi服务
	 * 
	 * @param context
	 * @param serviceAction
	 * @param serviceData
	 * @return void
	 */
	public static void sendByteMsg2WiFiService(Context context, int serviceAction,
			byte[] serviceData) {
		Intent intent = new Intent("com.solritro.chevrolet.service.WifiRemoteService");
		intent.putExtra("WIFI_SERVICE", serviceAction);
		if (serviceData != null)
			intent.putExtra("WIFI_WRITE", serviceData);
		context.startService(intent);
	}

	/**
	 * 停止wifi服务
	 * 
	 * @param context
	 * @return void
	 */
	public static void stopWiFiService(Context context) {
		// Stopping matches the service by the same action intent the send methods use.
		Intent intent = new Intent("com.solritro.chevrolet.service.WifiRemoteService");
		context.stopService(intent);
	}


}
