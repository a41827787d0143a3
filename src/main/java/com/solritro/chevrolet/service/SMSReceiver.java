/*
 * Watches incoming SMS for shared-place texts. RetrieveMessages joins each sender's PDUs into one
 * text, and onReceive parses every text that contains navicon with splitUrl. A text with usable
 * coordinates becomes a MyPoiInfo, which is stored as a received PoiShareItem and announced by a
 * notification that carries the place to HomeActivity; other navicon texts get a plain
 * notification. Both kinds name the sender through getContactByPhoneNumber and share notification
 * id 1, so each replaces the previous one.
 */
package com.solritro.chevrolet.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.model.PoiShareItem;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.widget.MyLatLng;
import com.solritro.chevrolet.widget.MyPoiInfo;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class SMSReceiver extends BroadcastReceiver {
	private NotificationManager mNotifMan;
	private Context mContext;

	/**
	 * Returns null when the intent has no pdus extra. Otherwise it returns a map from each sender
	 * to that sender's bodies joined in arrival order; for example, two PDUs from one number
	 * holding ab and cd give abcd.
	 */
	private Map<String, String> RetrieveMessages(Intent intent) {
		Map<String, String> msg = null;
		SmsMessage[] msgs;
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("pdus")) {
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus != null) {
				int nbrOfpdus = pdus.length;
				msg = new HashMap<String, String>(nbrOfpdus);
				msgs = new SmsMessage[nbrOfpdus];

				// There can be multiple SMS from multiple senders, there can be
				// a maximum of nbrOfpdus different senders
				// However, send long SMS of same sender in one message
				for (int i = 0; i < nbrOfpdus; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

					String originatinAddress = msgs[i].getOriginatingAddress();

					// Check if index with number exists
					if (!msg.containsKey(originatinAddress)) {
						// Index with number doesn't exist
						// Save string into associative array with sender number as index
						msg.put(originatinAddress, msgs[i].getMessageBody());
					} else {
						// Number has been there, append the part of the current PDU
						String previousparts = msg.get(originatinAddress);
						String msgString = previousparts + msgs[i].getMessageBody();
						msg.put(originatinAddress, msgString);
					}
				}
			}
		}
		return msg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		mNotifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Map<String, String> msgs = RetrieveMessages(intent);

		if (msgs != null) {
			Set<Map.Entry<String, String>> entryseSet = msgs.entrySet();

			for (Map.Entry<String, String> entry : entryseSet) {
				System.out.println(entry.getKey() + "," + entry.getValue());
				// Only texts containing navicon are handled, and for them the ordered broadcast is
				// aborted, so lower-priority receivers do not get the SMS.
				if (entry.getValue().contains("navicon")) {
					abortBroadcast();
					HashMap<String, String> map = splitUrl(entry.getValue());
					LOG.d("split url  " + map.size());

					// Without an ll pair, the plain notification is shown and the method returns,
					// so entries for other senders in this batch are not processed.
					if (map.get("ll") == null) {
						LOG.d(" not contain lonlat  " + map.size());
						showNotification(entry.getKey());
						return;
					}

					// ll must split on commas into exactly two parts; each part is parsed as a
					// float and scaled by 1e6 to an int, so 31.2 becomes 31200000.
					String[] lonlat = map.get("ll").split(",");
					if (lonlat != null && lonlat.length == 2) {
						GeoPoint point;
						try {
							point = new GeoPoint(
									Double.valueOf(Float.valueOf(lonlat[0]) * 1e6)
											.intValue(), Double.valueOf(Float
											.valueOf(lonlat[1]) * 1e6).intValue());
						} catch (NumberFormatException ex) {
							showNotification(entry.getKey());
							continue;
						}

						// title and addr arrive URL-encoded as UTF-8. A failed decode clears the
						// value, and a missing or undecodable title falls back to a fixed text.
						String poi_name = map.get("title");
						if (poi_name != null)
							try {
								poi_name = URLDecoder.decode(poi_name, "UTF-8");
							} catch (Exception ex) {
								poi_name = null;
							}
						if (poi_name == null)
							poi_name = "\ufffd\ufffd\ufffd\u7ec9\u7248\ufffd\ufffd\u7481\u60e7\ufffd\ufffd";

						String poi_addr = map.get("addr");
						if (poi_addr != null)
							try {
								poi_addr = URLDecoder.decode(poi_addr, "UTF-8");
							} catch (Exception ex) {
								poi_addr = null;
							}

						// The id is a random double in [0, 1000) appended as text, not taken from
						// the message, so the same text shared twice gets different ids.
						String poi_id = "NAVICON_"
								+ String.valueOf(Math.random() * 1000);

						MyPoiInfo item = new MyPoiInfo();
						item.setId(poi_id);
						MyLatLng latlng = new MyLatLng(point);
						item.setMyLatLng(latlng);
						item.setTitle(poi_name);
						item.setAdress(poi_addr);

						if (map.get("tel") != null)
							item.setTelephone(map.get("tel"));

						String rangeKM = map.get("radKM");
						String rangeML = map.get("radML");

						// radKM takes precedence and is multiplied by 1000, so radKM=2 gives 2000;
						// radML is used as given. Absent or non-integer values leave range at 0.
						int range = 0;
						try {
							if (rangeKM != null) {
								range = Integer.valueOf(rangeKM) * 1000;
							} else if (rangeML != null) {
								range = Integer.valueOf(rangeML);
							}
						} catch (NumberFormatException ex) {
							range = 0;
						}

						showNotification(entry.getKey(), item, range);

					} else {
						showNotification(entry.getKey());
					}

				}
			}
		}
	}

	/**
	 * Shown for a navicon text without usable coordinates; its intent opens HomeActivity with no
	 * extras.
	 */
	private void showNotification(String address) {
		String txt = getContactByPhoneNumber(address)
				+ "\ufffd\ufffd\ufffd\u6d5c\ufffd\u6d5c\ufffd\u6d93\ufffd\ufffd\ufffd\u00a4\ufffd\u677f\ufffd\ufffd, \ufffd\ufffd\ufffd\u5bee\ufffd\u6fb6\u8fab\u89e6";
		Notification n = new Notification(R.drawable.ic_launcher, txt,
				System.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL;  
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = R.drawable.ic_launcher;
		n.when = System.currentTimeMillis();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(mContext, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for both notification
		// kinds and replaces its extras with this intent's.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(mContext,
				mContext.getResources().getString(R.string.app_name), txt, pi);
		mNotifMan.notify(1, n);
	}

	/**
	 * Saves the place in CommonData as an unread, received PoiShareItem before notifying, so it is
	 * stored even if the notification is never opened.
	 */
	private void showNotification(String address, MyPoiInfo item, int range) {
		PoiShareItem sharedItem = new PoiShareItem(item, address);
		sharedItem.setReaded(false); 
		sharedItem.setRecevied(true);
		CommonData.getInstance().addPoiShareItem(sharedItem);
		String txt = getContactByPhoneNumber(address)
				+ "\ufffd\ufffd\ufffd\u6d5c\ufffd\u6d5c\ufffd\u6d93\ufffd\ufffd\ufffd\u00a4\ufffd\u677f\ufffd\ufffd";
		
		LOG.d("show notification " + CommonData.getInstance().MyPoiInfoToObject(item).toString());
		Notification n = new Notification(R.drawable.ic_launcher, txt,
				System.currentTimeMillis());

		n.flags |= Notification.FLAG_AUTO_CANCEL;  
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = R.drawable.ic_launcher;
		n.when = System.currentTimeMillis();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(mContext, HomeActivity.class);

		// HomeActivity receives the place under poi_item as the JSON text from MyPoiInfoToObject,
		// and the computed range under range.
		Bundle bundle = new Bundle();
		bundle.putString("poi_item", CommonData.getInstance()
				.MyPoiInfoToObject(item).toString());
		bundle.putInt("range", range);
		intent.putExtras(bundle);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(mContext,
				mContext.getResources().getString(R.string.app_name), txt, pi);
		mNotifMan.notify(1, n);

	}

	/**
	 * Strips a leading 12520 or +86 from the number, looks up phone rows whose NUMBER equals the
	 * rest exactly and returns the first row's display name. With no cursor or no matching row, it
	 * returns the stripped number.
	 */
	public String getContactByPhoneNumber(String number) {

		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		if (number != null && number.startsWith("12520"))
			number = number.substring(5);
		else if (number != null && number.startsWith("+86"))
			number = number.substring(3);

		String s = null;
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { String.valueOf(number) }, null);
		if (cursor == null) {
			return number.toString();
		} else {
			try {
				// The loop body returns on its first pass, so only the first match is read; the
				// finally block still closes the cursor.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					int nameFieldColumnIndex = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					s = cursor.getString(nameFieldColumnIndex);
					Log.i("Contacts", s + " .... " + nameFieldColumnIndex);
					return s;
				}
			} finally {
				cursor.close();
			}
		}
		return number.toString();
	}

	/**
	 * Keeps the text after the first ?, or all of it when there is none, then splits on & and then
	 * on =. For example, navicon?ll=31.2,121.5&x&a=b=c gives only ll, because pieces that do not
	 * split into exactly two parts are dropped; a repeated key keeps its last value.
	 */
	public HashMap<String, String> splitUrl(String url) {
		url = url.substring(url.indexOf("?") + 1, url.length());
		String[] strs = url.split("&");
		HashMap<String, String> map = new HashMap<String, String>();
		for (int x = 0; x < strs.length; x++) {
			String[] keyValue = strs[x].split("=");
			if (keyValue.length == 2)
				map.put(keyValue[0], keyValue[1]);
		}

		return map;
	}

}
