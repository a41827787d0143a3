// Stand-in for the Umeng update SDK's UmengUpdateAgent: asks the app's stand-in server for the newest version, compares it with the app's own and tells the update listener.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	private static final int HAS_UPDATE = 0;
	private static final int NO_UPDATE = 1;
	private static final int TIMEOUT = 3;
	private static final int BUTTON_UPDATE = 5;
	private static final int BUTTON_LATER = 6;
	private static final int BUTTON_IGNORE = 7;

	private static final String PREFS = "umeng_update";
	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	/** No-op: the app shows the dialog itself. */
	public static void setUpdateAutoPopup(boolean popup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	/** Checks in the background and answers the update listener on the main looper. */
	private static void check(final Context context) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				try {
					JSONObject json = new JSONObject(get(System.getProperty("chevrolet.server", "http://127.0.0.1:8089/") + "update"));
					int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					response = new UpdateResponse(json.optString("versionName"), json.optString("updateLog"));
					status = json.optInt("versionCode") > own ? HAS_UPDATE : NO_UPDATE;
				} catch (Exception e) {
					// An HTTP error or an unreadable reply also ends here as 3, and status 2,
					// which Umeng sends when an update exists but only Wi-Fi updates are allowed,
					// never comes.
					status = TIMEOUT;
				}
				final int result = status;
				final UpdateResponse info = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(result, info);
						}
					}
				});
			}
		}).start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int status = which == DialogInterface.BUTTON_POSITIVE ? BUTTON_UPDATE
						: which == DialogInterface.BUTTON_NEUTRAL ? BUTTON_IGNORE : BUTTON_LATER;
				if (dialogListener != null) {
					dialogListener.onClick(status);
				}
			}
		};
		// Pressing update only passes 5 to the dialog listener; unlike Umeng's dialog, no download
		// starts.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", click)
				.setNeutralButton("忽略该版", click)
				.setNegativeButton("以后再说", click)
				.setCancelable(false)
				.show();
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return response != null && response.version.equals(
				context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ignore", null));
	}

	public static void ignoreUpdate(Context context, UpdateResponse response) {
		if (response != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("ignore", response.version).commit();
		}
	}
}
