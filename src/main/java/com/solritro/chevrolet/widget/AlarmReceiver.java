/*
 * Turns a due reservation alarm into a notification. It rebuilds the PoiItem from the JSON extra
 * and builds a link holding the place's coordinates in degrees, its title and, when present, its
 * address. It wraps a view intent for that link, aimed at HomeActivity, as the notification's tap
 * action. A missing extra, bad JSON or a failed encode posts no notification.
 */
package com.solritro.chevrolet.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.mapapi.core.PoiItem;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.view.HomeActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Fires when a reservation made in CommonUtils.reservation comes due. The "poi_item" extra holds
 * the place (PoiItemToObject form, AMap E6 coordinates); the notification it posts opens the home
 * map on that place through a chevyasst link, where the popup offers to send it to the unit.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * One fixed id, so a newer reservation notification replaces one that is still showing.
	 */
	private static final int NOTIFICATION_ID = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		String poiItemString = intent.getStringExtra("poi_item");
		LOG.d("reservation alarm " + poiItemString);
		if (poiItemString == null) {
			return;
		}
		PoiItem item;
		String link;
		try {
			item = CommonData.ObjectToPoiItem(new JSONObject(poiItemString));
			// The link carries degrees, the form CommonUtils.getPoiItemFromScheme reads.
			StringBuffer sb = new StringBuffer("chevyasst://reservation?ll=");
			// Example: an E6 latitude of 31230416 becomes 31.230416.
			sb.append(item.getPoint().getLatitudeE6() / 1E6).append(",")
					.append(item.getPoint().getLongitudeE6() / 1E6);
			// Title and address are URL-encoded as UTF-8 so that spaces, & and non-ASCII text
			// survive as query values; a null title throws and is caught below.
			sb.append("&title=").append(URLEncoder.encode(item.getTitle(), "UTF-8"));
			if (item.getSnippet() != null && item.getSnippet().length() > 0) {
				sb.append("&addr=").append(URLEncoder.encode(item.getSnippet(), "UTF-8"));
			}
			link = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		String txt = "预约时间到了，请发送" + item.getTitle() + "到您的导航仪。";
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		open.setClass(context, HomeActivity.class);
		// NEW_TASK is needed to start an activity from outside one. CLEAR_TOP with SINGLE_TOP lets
		// a running HomeActivity get the link through onNewIntent instead of being recreated.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(txt)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(txt)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, n);
	}
}
