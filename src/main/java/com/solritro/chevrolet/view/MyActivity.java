/*
 * Base activity that reacts to two app broadcasts for as long as it exists. A Wi-Fi socket
 * broadcast re-reads CommonData's connection flag. When connected, some setup screens close, some
 * of them returning to HomeActivity; the last connection type is saved as 0 and a connected toast
 * appears. Otherwise a disconnected toast appears. A navigation broadcast opens a confirm dialog
 * that either brings up HomeActivity or clears the stored destination. Both receivers are
 * registered in onCreate and released in onDestroy. WifiStateReceiver only logs Wi-Fi signal,
 * network and switch changes.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.DialogUtils;

public class MyActivity extends Activity{
	
	
	/**
	 * Created in onCreate with this activity as its context, and unregistered through
	 * unRegisterAction in onDestroy.
	 */
	private MsgBroadcastReceiver msgAction = null;
	public static final String INTENT_ACTION_NAVI="com.navisoft.action.INTENT_ACTION_NAVI";
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context c, Intent in) {
    		setchange();
    	}
    };
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgAction = new MsgBroadcastReceiver(this);
		msgAction.registerAction(INTENT_ACTION_NAVI);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solritro.chevrolet.wifi.socket");
		registerReceiver(myReceiver, filter);
	}

	//wifi连接断开
	private void setchange(){
		// The instanceof checks run against the runtime type, so this one handler serves every
		// screen that extends this class.
		if (CommonData.getInstance().getWifiApUseFul()){
			if (this instanceof ChoseConnectTypeForGuide
					|| this instanceof GuideLineActivity
					|| this instanceof OpneWifiApActivity
					|| this instanceof WifiApWaitForLinkActivity) { 
				Intent intent = new Intent(this,HomeActivity.class);
				// CLEAR_TOP closes every activity above an existing HomeActivity in the task, so
				// the setup screens do not remain behind it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				UserData.getInstance().saveLastConnetType(0);
				finish();
			} else if (this instanceof InsertWifiApActivity) {
				UserData.getInstance().saveLastConnetType(0);
				finish();
			} else if (this instanceof InsertWifiApWaitForLinkActivity) {

			}
			// Reached in every connected case, even after finish has been called above, so the
			// toast shows as the screen closes.
			Toast.makeText(this, "导航仪已连接", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "导航仪已断开",Toast.LENGTH_SHORT).show();
		}		
	}

	
	@Override
	protected void onDestroy() {
		// unRegisterAction catches and prints any failure, while unregisterReceiver for myReceiver
		// is called with no catch.
		msgAction.unRegisterAction();
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * Returns false here; the method is public and not final, so a subclass can override it.
	 */
	public boolean receiveBTMsg(int messageID, int para) {
		return false;
	}
	
	/***
	 * Shows the navigation dialog when the navi broadcast arrives
	 */
	class MsgBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Context used to register and unregister this receiver; onCreate passes the outer
		 * activity.
		 */
		private Context mContext=null;
		public MsgBroadcastReceiver(Context context){
			mContext=context;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// The positive button returns to HomeActivity with CLEAR_TOP, and the negative one
			// clears the stored destination with setdest(null). Both dismiss the dialog first.
			if (intent.getAction().equals(INTENT_ACTION_NAVI)) {
				DialogUtils.showDialog(MyActivity.this,
						getString(R.string.dialog_title_navi),
						getString(R.string.dialog_content_navi),
						getString(R.string.app_ok),
						getString(R.string.app_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {	
								DialogUtils.dismissDialog();
								Intent intent = new Intent(MyActivity.this,
										HomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtils.dismissDialog();
								CommonData.getInstance().setdest(null);
							}
						});
			}
		}
		
		public void registerAction(String name) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(name);
			mContext.registerReceiver(this, filter);
		}

		public void unRegisterAction() {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which the catch only prints.
				mContext.unregisterReceiver(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	//监听wifi状态
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println(intent.getAction());
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) { // 信号强度变化
				int strength = getStrength(context);
				Log.e("WiFi", "当前信号 " + strength);
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) { // 网络状态变化
				Log.e("WiFi", "网络状态改变 ");
				// EXTRA_NETWORK_INFO carries the NetworkInfo for this action; only the
				// DISCONNECTED state is logged.
				NetworkInfo networkInfo = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					Log.e("WiFi", "网络连接断开");
				}

			} else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// Defaults to WIFI_STATE_DISABLED when the extra is absent, so a missing extra is
				// logged as the switch being off.
				int wifistate = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
					Log.e("WiFi", "WiFi开关关闭");
				}
			}
		}

		/**
		 * Returns 0 when the connection info has no BSSID. Otherwise it returns
		 * calculateSignalLevel with 5 levels, so the result falls in 0 to 4; for example, the
		 * strongest RSSI range gives 4.
		 */
		public int getStrength(Context context) {
			int strength = 0;
			WifiManager wifiManager;
			WifiInfo wifiinfo;
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			wifiinfo = wifiManager.getConnectionInfo();
			if (null != wifiinfo.getBSSID()) {
				strength = WifiManager.calculateSignalLevel(wifiinfo.getRssi(),
						5);
			}
			return strength;
		}
	}
}
