/*
 * Runs one fetch-and-forward round for the traffic of the current city. It makes a blocking
 * request, checks the answered slot against nowtime, then sends the message over Bluetooth if
 * connected, or otherwise over Wi-Fi if that link is up. The static fields are shared with the
 * rest of the app. They move only after a message was handed to a link, so a slot that was not
 * sent is tried again on the next round.
 */
package com.solritro.chevrolet.api;

import android.content.Context;
import android.content.Intent;

import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.Constants;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.view.TMCActivity;

import org.json.JSONObject;

/**
 * Fetches the traffic of the current city from the server and passes it on to the unit over
 * Bluetooth (state 3) or the Wi-Fi link. The server answers per time slot; a slot already sent
 * (nowtime) is not sent again, so clearing nowtime makes the next fetch send.
 */
public class TMCApi {
	/** Length of the server's traffic slot in minutes, as the server gave it. */
	public static String timespan = null;
	/** Slot of the traffic last sent, "yyyyMMddHHmm". */
	public static String nowtime = null;
	/** Slot sent before nowtime. */
	public static String lastnowtime = null;
	/** While false, the next TMCService.StopTimer checks the codes with the server again. */
	public static boolean TMC_flag = true;

	private Context mContext;

	public TMCApi(Context context) {
		mContext = context;
	}

	/**
	 * Blocking: call it off the main thread. Returns quietly when the server can't be reached or
	 * no link is up.
	 */
	public void HttpgetData() {
		String city = CommonData.getInstance().getCityName();
		try {
			String content = HttpClientUtils.getInstance().getHttpClient()
					.get(SearchAPI.getServerUrl() + "tmc/traffic?city=" + SearchAPI.encode(city));
			JSONObject obj = new JSONObject(content);
			String time = obj.getString("time");
			if (time.equals(nowtime)) {
				return;
			}
			// <kml><T>city,slot;road:state;road:state</T></kml>
			String msg = "<kml><T>" + obj.getString("city") + "," + time + ";"
					+ obj.getString("text") + "</T></kml>";
			boolean sent = false;
			if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED) {
				sent = NaviAsstApp.getShareBTService().sendMessage(msg);
			} else if (CommonData.getInstance().getWifiApUseFul()) {
				FunctionUtils.sendMsg2WiFiService(mContext, Constants.WRITE, msg);
				// The Wi-Fi path reports no result, so handing the text to the service counts as
				// sent; for Bluetooth, sent means the message was queued on the link.
				sent = true;
			}
			if (sent) {
				lastnowtime = nowtime;
				nowtime = time;
				timespan = obj.getString("span");
				mContext.sendBroadcast(new Intent(TMCActivity.ACTION_TMC_SENT));
			}
		} catch (Exception e) {
			// Network errors, non-200 answers and missing JSON fields all end here and leave the
			// slot fields as they were.
			LOG.d("tmc fetch failed: " + e.getMessage());
		}
	}
}
