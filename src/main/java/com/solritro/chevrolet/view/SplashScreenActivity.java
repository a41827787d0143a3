/*
 * Shows the splash screen and, when a network is up, asks the Umeng update agent for a new
 * version. It then picks the next screen from the stored last connect type. Both update listeners
 * and the no-network case lead to open_continue, which either starts reconnecting the last
 * Bluetooth device or, after a delay, calls onShowGuide. Results from the guide, chooser and
 * Bluetooth screens, and the Bluetooth state callbacks, all end in onHome. onHome opens
 * HomeActivity once bUserAuthed is set and bStartOnce is still true. All delayed steps run through
 * the shared mHandler.
 */
package com.solritro.chevrolet.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 首页面启动类
 */
public class SplashScreenActivity extends BaseActivity {

	/**
	 * Interval in milliseconds at which onHome re-posts mShowHome while bUserAuthed is still
	 * false.
	 */
	private static final int SPLASH_DELAY_TIME = 3000;
	/**
	 * Set by every path that may leave for HomeActivity; until it is true, onHome only schedules
	 * another check.
	 */
	private boolean bUserAuthed = false;
	/**
	 * Static, so the Bluetooth callbacks act only on a connection that onStartBT began; it is
	 * cleared after the first connected or failed state is handled.
	 */
	public static boolean isStartBt = false;
	private long lastExitTime = 0;

	/**
	 * Set in onCreate to the newest instance.
	 */
	public static SplashScreenActivity _instance = null;
	private Context mContext;
	/**
	 * Last response seen by the update listener; the dialog listener passes it to ignoreUpdate.
	 */
	private UpdateResponse update;

	private TextView txtLoading = null;

	/**
	 * True only between requestBTService returning false in onStartBT and the adapter reporting
	 * STATE_ON, so onBTStateChanged reacts only to a turn-on this screen asked for.
	 */
	private boolean bRequestTurnonBT = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_splash_screen);
		_instance = this;
		mContext = this;

		txtLoading = (TextView) findViewById(R.id.txt_loading);

		StringBuffer verName = new StringBuffer();
		String name = getAppVersionName(this);
		verName.append("程序版本");
		verName.append(name);
		verName.append("");

		// Auto popup is off so the update listener can decide whether to show the dialog, skipping
		// it for an update that was ignored before.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				// Status 7 marks this update as ignored and then falls through to the same
				// continue step as status 6; status 5 closes the splash.
				switch (status) {
				case 7:
					UmengUpdateAgent.ignoreUpdate(mContext, update);
				case 6:
					open_continue();
					break;
				case 5:
					finish();
					break;
				default:
					break;
				}
			}
		});

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				update = updateInfo;
				switch (updateStatus) {
				case 0: // has update
					CommonData.getInstance().setUpdateFlag(true);
					// An available update that was ignored before continues at once; otherwise the
					// dialog's buttons decide the next step.
					if (UmengUpdateAgent.isIgnore(mContext, update))
						open_continue();
					else
						UmengUpdateAgent.showUpdateDialog(mContext,
								updateInfo);

					break;
				case 1: // has no update
				case 2: // none wifi
				case 3: // time out
					open_continue();
					break;
				default:
					break;
				}
			}
		});

		// Without a network no update check is made and the flow continues straight away.
		if (isNetworkConnected(this))// 网络连接状态
			UmengUpdateAgent.update(this);
		else
			open_continue();
	}

	/**
	 * Returns false for a null context or when there is no active network, otherwise whether the
	 * active network is available.
	 */
	private boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Type 1 starts reconnecting only with auto-connect on, a saved last address and Bluetooth
	 * enabled. Other type-1 cases wait 2000 ms and all other types wait 500 ms before onShowGuide.
	 */
	private void open_continue() {
		if (1 == UserData.getInstance()
				.getLastConnectType()) {
			String lastAddress = NaviAsstApp.mPref.getString(
					"BLUETOOTH_LAST_CONNECT", null);

			if (UserData.getInstance().isAutoConnect() && lastAddress != null
					&& NaviAsstApp.getShareBTService().isBluetoothEnabled()) {
				onStartBT();
			} else
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onShowGuide();
					}
				}, 2000);

		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onShowGuide();
				}
			}, 500);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The type-1 path handles its results; otherwise only the first-run choice is read.
		if (1 == UserData.getInstance()
				.getLastConnectType()) {
			// Bluetooth was switched on, so the last device is tried again after 200 ms.
			if (requestCode == REQUEST_ENABLE_BT) {
				connectLastDeviceAndLaunch();
			} else if (requestCode == REQUEST_CONNECT_DEVICE) {
				// A device was chosen; bUserAuthed is set before onHome so it launches home
				// instead of re-posting the timer.
				txtLoading.setText(CommonUtils
						.getStringByResId(R.string.bt_connecting));
				bUserAuthed = true;
				onHome();
			} else if (requestCode == GuideLineActivity.REQUEST_CODE) {
				// the guide's skip or a connected unit goes home; quitting the guide leaves
				if (resultCode == RESULT_OK)
					onHomeDelayed();
				else
					finish();
			}
			LOG.d("splash screen onActivity result : " + requestCode + " "
					+ resultCode);
		} else if (requestCode == ChoseConnectTypeForGuide.REQUEST_CODE) {
			// skip on the first-run choice goes home; the guide opened home itself, or back left
			if (resultCode == RESULT_OK)
				onHomeDelayed();
			else
				finish();
		}
	}

	/**
	 * Re-runs onHome. onHome removes it when home actually starts, so a pending copy cannot fire
	 * after finish.
	 */
	private final Runnable mShowHome = new Runnable() {
		@Override
		public void run() {
			onHome();
		}
	};
	private final Handler mHandler = new Handler();
	/**
	 * Keeps HomeActivity from starting twice when several paths reach onHome: the timer, a
	 * Bluetooth callback or an activity result.
	 */
	private boolean bStartOnce = true;

	private void onShowGuide() {
		// the user left the splash (back) before this step came: nothing opens after it
		if (isFinishing()) {
			return;
		}
		// Type -1 opens the connect-type chooser for a result. Type 0 goes straight home when the
		// Wi-Fi AP is usable, else to the guide, and finishes either way. Any other type opens the
		// guide for a result and keeps the splash open for onActivityResult.
		if (-1 == UserData.getInstance()
				.getLastConnectType()) {
			Intent intent = new Intent(this, ChoseConnectTypeForGuide.class);
			startActivityForResult(intent,
					ChoseConnectTypeForGuide.REQUEST_CODE);
		} else if (0 == UserData.getInstance()
				.getLastConnectType()) {
			if (CommonData.getInstance().getWifiApUseFul()) {
				Intent it = new Intent().setClass(this, HomeActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			} else {
				Intent intent = new Intent(this, GuideLineActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();
			}

		} else {
			// GuideLineActivity.REQUEST_CODE 作为请求代码使用
			Intent intent = new Intent(this, GuideLineActivity.class);
			startActivityForResult(intent, GuideLineActivity.REQUEST_CODE);
		}
	}

	private void onStartBT() {

		isStartBt = true;

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A false return shows the opening message and waits for onBTStateChanged;
				// otherwise a false findDevices result goes home.
				if (!requestBTService()) {
					txtLoading.setText(CommonUtils
							.getStringByResId(R.string.bt_opening));
					bRequestTurnonBT = true;
				} else
				// 连接上次连接的
				if (!findDevices())
					onHomeDelayed();
			}
		}, 200);
	}

	private void onHomeDelayed() {
		// A zero delay still defers onHome until the current callback, such as onActivityResult,
		// has returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bUserAuthed = true;
				onHome();
			}
		}, 0);
	}

	private void onHome() {
		LOG.d("onHome " + bUserAuthed);
		// 清空临时地址缓存
		if (1 == UserData.getInstance()
				.getLastConnectType()) {
			if (FindBTDeviceActivity.temphash != null)
				FindBTDeviceActivity.temphash.clear();
		}
		// Not yet authed: check again in 3000 ms through mShowHome.
		if (bUserAuthed == false)
			mHandler.postDelayed(mShowHome, SPLASH_DELAY_TIME);
		else if (bStartOnce) {
			bStartOnce = false;
			mHandler.removeCallbacks(mShowHome);
			Intent it = new Intent().setClass(this, HomeActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		}
	}

	/**
	 * Clears the status text and tries the last device after 200 ms; a false findDevices result
	 * goes home without waiting for a connection.
	 */
	private void connectLastDeviceAndLaunch() {
		txtLoading.setText("");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!findDevices()) {
					bUserAuthed = true;
					onHome();
				}
			}
		}, 200);
	}

	@Override
	public void onBTConnectStateChanged(int state) {
		LOG.d("onBTStateChanged " + state);

		// A connected or failed state both set bUserAuthed, so a later onHome can leave. Only a
		// connection started by onStartBT moves on from here: to home on success, to the guide on
		// failure.
		if (state == BluetoothService.STATE_CONNECTED) {
			txtLoading.setText(CommonUtils
					.getStringByResId(R.string.splash_loading));
			bUserAuthed = true;
			if (isStartBt) {
				onHome();
				isStartBt = false;
			}

		} else if (state == BluetoothService.STATE_CONNECTING) {
			txtLoading.setText(CommonUtils
					.getStringByResId(R.string.bt_connecting));

		} else if (state == BluetoothService.STATE_NONE) {
			txtLoading.setText(CommonUtils
					.getStringByResId(R.string.bt_connect_failed));
			bUserAuthed = true;
			if (isStartBt) {
				onShowGuide();
				isStartBt = false;
			}
		}

	}

	@Override
	public void onBTStateChanged(int state) {
		// Ignores adapter state changes unless this screen asked for Bluetooth to be turned on.
		if (state == BluetoothAdapter.STATE_ON && bRequestTurnonBT) {
			bRequestTurnonBT = false;
			connectLastDeviceAndLaunch();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean isAllowedShowMenu() {
		return false;
	}

	/**
	 * Returns an empty string when the version name is null, empty or cannot be read.
	 */
	public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press counts. A press within 10000 ms of
		// lastExitTime cancels the POI sync, calls the application's onTerminate and finishes;
		// otherwise default handling applies.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
	            &&event.getAction() == KeyEvent.ACTION_DOWN
	            &&event.getRepeatCount() == 0)
		{
			long offsetTime = System.currentTimeMillis() - lastExitTime;
			

			LOG.d("Exit Navi Asset "+offsetTime+" "+System.currentTimeMillis()+" "+lastExitTime);
			if (offsetTime < 10000) {

				NaviAsstApp.app.cancelSyncPoi();
				NaviAsstApp app = (NaviAsstApp) getApplication();
				app.onTerminate();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);		
	}

}
