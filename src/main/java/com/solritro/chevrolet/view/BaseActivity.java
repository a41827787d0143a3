/*
 * A base screen that subclasses extend. It wires Bluetooth, Wi-Fi hotspot, analytics and WeChat
 * SDK callbacks into overridable hooks. One inner receiver is registered in onCreate and removed
 * in onDestroy; it turns the app's exit broadcast, its custom Bluetooth broadcast and adapter
 * state changes into calls to onBTConnectStateChanged, onBTStateChanged, receiveExMode or
 * finish(). Sending a place goes through sendToNaviNow, which chooses the link by the stored last
 * connect type. It posts the place at once or shows a dialog that leads to pairing, hotspot setup
 * or settings. A picked device returns through onActivityResult under REQUEST_CONNECT_DEVICE.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.bt.DeviceListActivity;
import com.solritro.chevrolet.service.TMCService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.DialogUtils;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends MyActivity implements IWXAPIEventHandler {

    /**
     * Request codes matched in onActivityResult; REQUEST_CONNECT_DEVICE is the code passed
     * whenever the device picker is started from this class.
     */
    public static final int REQUEST_CONNECT_DEVICE = 6;
    public static final int REQUEST_ENABLE_BT = 7;
    /**
     * Every BaseActivity instance registers for this action, so one broadcast of it finishes all
     * open screens built on this class.
     */
    public static final String INTENT_ACTION_EXIT     = "com.shincogps.action.INTENT_ACTION_EXIT";
    private MsgBroadcastReceiver msgAction = null;
    private Intent homeIntent = null;
    /** The m handler. */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Each registerAction call registers the same receiver under a separate one-action filter,
        // and the single unregister in onDestroy removes all three.
        msgAction = new MsgBroadcastReceiver(this);
        msgAction.registerAction(INTENT_ACTION_EXIT);
        msgAction.registerAction("com.cheverolet.action.BT");
        msgAction.registerAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Null when the launching intent carries no "intent" extra.
        homeIntent = (Intent)getIntent().getParcelableExtra("intent");
        // Passing this as the handler routes any WeChat request or response to onReq/onResp below.
        NaviAsstApp.getWeixinAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls see the newest intent rather
        // than the one that first created the activity.
        setIntent(intent);
        NaviAsstApp.getWeixinAPI().handleIntent(intent, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {	
        // isAllowedShowMenu returns false here, so only subclasses that override it show the
        // options menu.
        if(isAllowedShowMenu()) {
            getMenuInflater().inflate(R.menu.options_menu, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The search key opens the POI search screen but is still passed to super, so default key
        // handling continues.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            final Intent intent = new Intent(this, NewPoiSearchBar.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onDestroy(){
		// Done before super.onDestroy so the receiver cannot fire on a finished activity; a failed
		// unregister is caught inside unRegisterAction.
		msgAction.unRegisterAction();
		super.onDestroy();
	}
	

	
    @Override
    protected void onResume(){
    	LOG.d("Base Activity onResume");
    	super.onResume();
		// The analytics onResume/onPause pair marks the time this screen is visible.
		MobclickAgent.onResume(this);
    }	
    
    @Override
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
    @Override
    public void onStart(){
    	LOG.d("Base Activity onStart");
    	super.onStart();
    }
    
    @Override
    public void onStop(){
    	LOG.d("Base Activity onStop");
    	super.onStop();
    }
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		if(isAllowedShowMenu()){
			// The Bluetooth item's title follows the service: adapter off gives "open", connected
			// gives the disconnect text, STATE_NONE gives "pair". Any other state keeps the title
			// set last time. options_menu must contain option_menu_bt or findItem returns null.
			if(!NaviAsstApp.getShareBTService().isBluetoothEnabled()){
				MenuItem item = menu.findItem(R.id.option_menu_bt);
				item.setTitle(getResources().getText(R.string.menu_bt_open));
			}else{
				if( NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED ){
					MenuItem item = menu.findItem(R.id.option_menu_bt);
					item.setTitle(getResources().getText(R.string.menu_bt_dispair));
				}else
				if(NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_NONE){
					MenuItem item = menu.findItem(R.id.option_menu_bt);
					item.setTitle(getResources().getText(R.string.menu_bt_pair));
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LOG.d("onActivity result : " + requestCode + " " + resultCode);
        switch (requestCode) {
        // Only a RESULT_OK return carries the device address; data is assumed non-null then.
        case REQUEST_CONNECT_DEVICE:
            // When the device list returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras()
                        .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Get the BLuetoothDevice object
                BluetoothDevice device = NaviAsstApp.getShareBTService().getRemoteDevice(address);
                // Attempt to connect to the device
                NaviAsstApp.getShareBTService().connect(device);
            }
            break;
        case REQUEST_ENABLE_BT:
            // After the user turns Bluetooth on, readiness is checked and findDevices tries the
            // remembered device.
            if (resultCode == Activity.RESULT_OK) {

                NaviAsstApp.getShareBTService().checkBTDeviceReady();
                findDevices();
            }
            break;
        }
    }

	/**
	 * Builds a one-entry checklist whose checkbox starts from the SETTING_TRAFFIC preference; each
	 * toggle is handed to onMultiChoiceItems, which is empty here, so saving the choice is left to
	 * subclasses.
	 */
	public void showLayerDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.menu_layer));
		boolean bShowTraffic = NaviAsstApp.mPref.getBoolean("SETTING_TRAFFIC", false);
		NaviAsstApp.mPref.getBoolean("SETTING_SATELLITE", false);
		CharSequence[] items = new CharSequence[1];
		items[0] = getResources().getText(R.string.multi_select).toString();

		boolean[] itemsSelect = new boolean[1];
		itemsSelect[0] = bShowTraffic;

		builder.setMultiChoiceItems(items, itemsSelect, new DialogInterface.OnMultiChoiceClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked){
				onMultiChoiceItems(which, isChecked);

			}	
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Hook for the layer dialog; which is always 0 since the list has one item.
	 */
	public void onMultiChoiceItems(int which, boolean isChecked){

	}

	/**
	 * Hook called when the Bluetooth broadcast carries type 99.
	 */
	public void receiveExMode(){

	}

	public void connectBTDevice(String address){
		// "".equals(address) is safe on null, so a null address fails the second test and no
		// connect is attempted; the empty string fails the first.
		if(!"".equals(address)&& address!=null){
			NaviAsstApp.getShareBTService().connectDevice(address);
		}
	}

	/**
	 * Scans running processes for one named like this package with foreground importance; a null
	 * process list yields false.
	 */
	public boolean isAppOnForeground() {  
		boolean bRet = false;  
		android.app.ActivityManager activityManager =   
				(android.app.ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
		String packageName = getApplicationContext().getPackageName();  
		List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses =   
				activityManager.getRunningAppProcesses();  
		if (appProcesses == null)  
			return bRet;  
		for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
			// The name of the process that this object is associated with.  
			if (appProcess.processName.equals(packageName)&&appProcess.importance== android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				bRet = true;
				break;
			}  
		}  
		return bRet;  
	}  


	/**
	 * Receives the "state" extra of a type 1 Bluetooth broadcast, 0 when absent.
	 */
	public void onBTConnectStateChanged(int state){

	}

	/**
	 * Receives adapter states from ACTION_STATE_CHANGED, or STATE_OFF posted by requestBTService
	 * when enabling is refused at once.
	 */
	public void onBTStateChanged(int state){

	}

    /**
     * Search center defaults to the current location held in CommonData.
     */
    public GeoPoint poiSearchCenter() {
        return CommonData.getInstance().getLocalLoc();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		// Every item, known or not, is reported as handled by the return true below.
		switch (item_id) {
			case R.id.option_menu_setting:
				{
					Intent intent = new Intent(this, SettingActivity.class);
					startActivity(intent);
					break;
				}

			case R.id.option_menu_bt:
				// Mirrors the title states of onPrepareOptionsMenu: off asks to enable, connected
				// stops the service, STATE_NONE opens the picker; other states do nothing.
				if(!NaviAsstApp.getShareBTService().isBluetoothEnabled()){

					requestBTService();
				}else{
					if( NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED ){
						NaviAsstApp.getShareBTService().stop();

					}else if(NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_NONE){
						Intent serverIntent = new Intent(this, InsertFindBTDeviceActivity.class);
						startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
					}

				}
				break;

			case R.id.option_menu_help:
				Intent help_intent = new Intent(this, HelpActivity.class);
				help_intent.putExtra("title", CommonUtils.getStringByResId(R.string.title_help));
				help_intent.putExtra("url", "http://navi-help.example/na.htm");
				startActivity(help_intent);
				break;
			case R.id.option_menu_about:
				Intent about_intent = new Intent(this, AboutActivity.class);
				startActivity(about_intent);
				break;
			case R.id.option_menu_exit:
				// This activity also receives the broadcast, so it finishes along with the rest.
				sendBroadcast(new Intent(INTENT_ACTION_EXIT));
				break;

			default:
				break;
		}
		return true;
	}
    @Override
    public boolean receiveBTMsg(int type, int param){
  
    	// Returning false tells the caller the message was not consumed here.
    	return false;
    }
    
	/**
	 * Returns true when a reconnect to the address saved under BLUETOOTH_LAST_CONNECT was started
	 * with auto-connect on; it does not mean the link came up.
	 */
	public boolean findDevices(){
		boolean bMatched = false;
		String lastAddress = NaviAsstApp.mPref.getString("BLUETOOTH_LAST_CONNECT", null);
		//如果自动联接
		if(UserData.getInstance().isAutoConnect()){
			if(null != lastAddress){
				NaviAsstApp.getShareBTService().connectDevice(lastAddress);
				bMatched = true;
			}	
		}
		return bMatched;
	}

    
	public boolean requestBTService(){

		boolean bEnabled = true;
		if(!NaviAsstApp.getShareBTService().isBluetoothEnabled()){
     		// If BT is not on, request that it be enabled. A request refused at once gets no
			// broadcast, so its STATE_OFF is reported here once the caller has returned.
			if (!NaviAsstApp.getShareBTService().enableBluetooth()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onBTStateChanged(BluetoothAdapter.STATE_OFF);
					}
				});
			}
			// False even when the enable request was sent, since the adapter turns on later;
			// callers such as sendToNaviNow then stop, and the user must try again.
			bEnabled = false;
		}else{
			NaviAsstApp.getShareBTService().checkBTDeviceReady();
		}

        return bEnabled;

	}

	public void sendToNavi(MyPoiInfo info, int ope){
		// Subclasses can override this to add steps before sending.
		sendToNaviNow(info, ope);
	}
	    

	public void sendToNaviNow(final MyPoiInfo info, final int ope) {
		// Type 1 means Bluetooth, 0 the Wi-Fi hotspot, -1 no link chosen; any other value sends
		// nothing and shows nothing.
		if(1 == UserData.getInstance().getLastConnectType()){
			if(requestBTService()){
				// Connected sends now; otherwise the dialog's OK opens the device picker, whose
				// result connects in onActivityResult.
				if( NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED ){
					postPoiToNavi(info, ope);
				}else{				
					DialogUtils.showDialog(this,getString(R.string.dialog_title_not_connect_device), getString(R.string.dialog_content_pair_device),
							getString(R.string.app_ok), getString(R.string.app_cancel), new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									DialogUtils.dismissDialog();

									Intent serverIntent = new Intent(BaseActivity.this, InsertFindBTDeviceActivity.class);
				                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
								} 
							},
							null
							);
				}	
			}
		}else if(UserData.getInstance().getLastConnectType() == 0){
			// A usable hotspot sends now; otherwise OK opens the wait-for-link screen if the
			// hotspot is already on, or the hotspot setup screen if not.
			if(CommonData.getInstance().getWifiApUseFul()){
				postPoiToNavi(info, ope);
			}else{
				DialogUtils.showDialog(this,getString(R.string.dialog_title_not_connect_device), getString(R.string.dialog_content_pair_device),
						getString(R.string.app_ok), getString(R.string.app_cancel), new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								DialogUtils.dismissDialog();

                                Intent serverIntent;
								if(NaviAsstApp.getWifiApAdmin().isApEnabled()){
				                    serverIntent = new Intent(BaseActivity.this, InsertWifiApWaitForLinkActivity.class);
				                    startActivity(serverIntent);
				    			}else{
				                    serverIntent = new Intent(BaseActivity.this, InsertWifiApActivity.class);
				                    startActivity(serverIntent);
				    			}
							} 
						},
						null
						);
			}
		}else if(-1 == UserData.getInstance().getLastConnectType()){
			// With no link chosen, OK opens settings; cancel has no listener and only closes the
			// dialog.
			DialogUtils.showDialog(this,getString(R.string.dialog_title_not_connect_device), getString(R.string.dialog_content_pair_device),
					getString(R.string.app_ok), getString(R.string.app_cancel), new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							DialogUtils.dismissDialog();

							Intent serverIntent = new Intent(BaseActivity.this, SettingActivity.class);
							startActivity(serverIntent);
						} 
					},
					null
					);
		}

	}

	public void postPoiToNavi(MyPoiInfo item, int ope) {
		NaviAsstApp.getAPI().PostPlaceInfo(item, ope);
		// The toast follows the post call directly.
		Toast.makeText(this, R.string.toast_send_succ, Toast.LENGTH_SHORT).show();
	}

	
	public boolean isAllowedShowMenu(){
		return false;
	}
	
	/**
	 * An inner class, so it can call the outer activity's hooks and finish it.
	 */
	class MsgBroadcastReceiver extends BroadcastReceiver {
		private Context mContext;
		public MsgBroadcastReceiver(Context context) { 
			mContext = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// With a Bluetooth link all three actions are handled; otherwise only the exit action
			// is acted on and Bluetooth broadcasts are ignored.
			if(1 == UserData.getInstance().getLastConnectType()){
				if(intent.getAction().equals("com.cheverolet.action.BT")) { 
					int type = intent.getIntExtra("type", 0);
					// 1: connection state change, 99: ex mode
					if(type == 1){ 
						onBTConnectStateChanged(intent.getIntExtra("state", 0));
					}else if(type == 99){
						receiveExMode();

					}
				}else if(intent.getAction().equals(INTENT_ACTION_EXIT)) { 
					// Exit cleanup stops Bluetooth, cancels POI sync, stops the TMC timer and
					// stops the TMC service only if it is running. It runs once in each open
					// screen that gets the broadcast.
					NaviAsstApp.getShareBTService().stop();
					NaviAsstApp.app.cancelSyncPoi();
					TMCService.StopTimer();
					Intent tmc_service = new Intent("com.shincogps.naviasst.service.TMCService");
					if(TMCActivity.isServiceRunning(NaviAsstApp.mContext, "com.shincogps.naviasst.service.TMCService")){
						stopService(tmc_service);
					}
					BaseActivity.this.finish();
				}else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){ 
					// ERROR is the fallback when the broadcast lacks EXTRA_STATE.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					LOG.d("action state changed "+ state);
					onBTStateChanged(state);
				}

			}else{
				if(intent.getAction().equals(INTENT_ACTION_EXIT)) { 
					NaviAsstApp.app.cancelSyncPoi();
					TMCService.StopTimer();
					Intent tmc_service = new Intent("com.shincogps.naviasst.service.TMCService");
					if(TMCActivity.isServiceRunning(NaviAsstApp.mContext, "com.shincogps.naviasst.service.TMCService")){
						stopService(tmc_service);
					}
					BaseActivity.this.finish();
				}
			}
		}

        public void registerAction(String action) { 
			IntentFilter filter = new IntentFilter();
			filter.addAction(action); 
			// Registers with the context passed in, which is the enclosing activity.
			mContext.registerReceiver(this, filter); 
		}
		
        public void unRegisterAction() { 
			try { 
				// unregisterReceiver throws when the receiver is not registered; the exception is
				// printed rather than crashing onDestroy.
				mContext.unregisterReceiver(this);
			} catch (Exception e) { 
				e.printStackTrace();
			} 
        }
        
    }
    
	@Override
	public void onReq(BaseReq req) { 
		return ; 
	}
	@Override
	public void onResp(BaseResp resp) {
		return ; 
		
	}

	
}
