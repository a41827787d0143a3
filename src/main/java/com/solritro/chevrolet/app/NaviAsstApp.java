/*
 * Sets up process-wide state when the app starts: preferences, the main-thread handler that
 * receives the traffic-check answer, the map manager and the WeChat API registration. The link and
 * protocol services are created on first use through synchronized getters. These getters need
 * mContext, so they only work after onCreate. A traffic check starts in SearchAPI.Tmc_Check, which
 * clears isCheck. It ends in onTmcChecked, which sets isCheck again and either starts TMCService's
 * timer or tells the user and resets the TMC screen.
 */
package com.solritro.chevrolet.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.NaviProtcolAPI;
import com.solritro.chevrolet.api.SearchAPI;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.service.TMCService;
import com.solritro.chevrolet.utils.Flag;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.view.SettingActivity;
import com.solritro.chevrolet.view.TMCActivity;
import com.solritro.chevrolet.wifi.WifiAdmin;
import com.solritro.chevrolet.wifi.WifiApAdmin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The application: holds the preferences and creates the shared services the screens use.
 */
public class NaviAsstApp extends Application {
	public static final String PREF_NAME = "navi_asst";

	public static NaviAsstApp app;
	public static Context mContext;
	public static SharedPreferences mPref;
	/** false while a TMC check is waiting for its answer */
	public static boolean isCheck = true;

	private static NaviProtcolAPI mAPI;
	private static BluetoothService mBTService;
	private static WifiAdmin mWifiAdmin;
	private static WifiApAdmin mWifiApAdmin;
	private static IWXAPI mWeixinAPI;
	private BMapManager mMapMgr;

	/** Gets the answer of SearchAPI.Tmc_Check. */
	public static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		mContext = getApplicationContext();
		mPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Created here on the main thread, so Tmc_Check answers are handled on the main thread
		// whatever thread started the request.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onTmcChecked(msg.what);
			}
		};
		mMapMgr = new BMapManager(this);
		mWeixinAPI = WXAPIFactory.createWXAPI(this, Flag.APP_ID, false);
		mWeixinAPI.registerApp(Flag.APP_ID);
	}

	private void onTmcChecked(int what) {
		isCheck = true;
		if (what == SearchAPI.TMC_CHECK_OK) {
			// The context is handed to TMCService before its timer starts.
			TMCService.tContext = mContext;
			TMCService.StartTimer();
			sendBroadcast(new Intent(SettingActivity.ACTION_TMC_CONNECTED));
		} else {
			LOG.d("tmc check refused or failed");
			// A failed request shows the network error text; any other answer that is not OK shows
			// the fixed refusal text.
			Toast.makeText(this, what == SearchAPI.TMC_CHECK_FAILED ? getString(R.string.toast_network_error)
					: "型号或序列号无效", Toast.LENGTH_SHORT).show();
			// The TMC screen is reset only when its edit_xh field is set.
			if (TMCActivity.edit_xh != null) {
				TMCActivity.SetNoCheckState();
			}
		}
	}

	public static synchronized NaviProtcolAPI getAPI() {
		if (mAPI == null) {
			mAPI = new NaviProtcolAPI(mContext);
		}
		return mAPI;
	}

	/**
	 * Synchronized because TMCApi calls it from a background thread as well as from the screens;
	 * without it, two threads could each build a service.
	 */
	public static synchronized BluetoothService getShareBTService() {
		if (mBTService == null) {
			mBTService = new BluetoothService(mContext);
		}
		return mBTService;
	}

	public static synchronized WifiAdmin getWifiAdmin() {
		if (mWifiAdmin == null) {
			mWifiAdmin = new WifiAdmin(mContext);
		}
		return mWifiAdmin;
	}

	public static synchronized WifiApAdmin getWifiApAdmin() {
		if (mWifiApAdmin == null) {
			mWifiApAdmin = new WifiApAdmin(mContext);
		}
		return mWifiApAdmin;
	}

	public static IWXAPI getWeixinAPI() {
		return mWeixinAPI;
	}

	public BMapManager getMapMgr() {
		return mMapMgr;
	}

	/** Drops what is still waiting on the app's handler before the app exits. */
	public void cancelSyncPoi() {
		// A null token removes every pending message and posted callback of this handler.
		handler.removeCallbacksAndMessages(null);
	}

	/** Posts text as the app's notification; a negative id uses the default one. */
	public void showNotification(String text, int id) {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setTicker(text).setContentIntent(pi).setAutoCancel(true).build();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Negative ids map to 0; posting again under the same id replaces the earlier
		// notification.
		nm.notify(id < 0 ? 0 : id, n);
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so this cleanup does not run on a
		// device.
		if (mBTService != null) {
			mBTService.stop();
		}
		if (mMapMgr != null) {
			mMapMgr.destroy();
		}
		super.onTerminate();
	}
}
