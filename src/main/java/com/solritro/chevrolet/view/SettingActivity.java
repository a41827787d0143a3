/*
 * Runs the settings screen: it shows the chosen link type (Bluetooth, WiFi or none), a pairing or
 * hotspot action that matches it, the real-time traffic state, an update check, and entries to
 * help and about. setDeviceInfo rebuilds the link rows from UserData, CommonData and the shared
 * Bluetooth and WiFi helpers. It is re-run from onResume, from the link-type result, from socket
 * broadcasts and from Bluetooth connection changes. setupview must run first, because it looks up
 * every view those calls write to. One receiver is registered on the application in onCreate and
 * another on the activity the first time the WiFi branch runs, and onDestroy removes both.
 */
package com.solritro.chevrolet.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.service.TMCService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Constants;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity {

	private BluetoothAdapter mBtAdapter;
	
	private TextView txtTitleView;
	private ImageButton btn_back;
	
	private RelativeLayout btn_connecttype;
	private TextView btn_connecttype_state;
	private RelativeLayout btn_connect;
	private TextView btn_connect_title;
	private TextView btn_connect_state;

	private RelativeLayout btn_about;
	private RelativeLayout btn_help;
	private RelativeLayout btn_update;
	private TextView btn_update_state;
	private RelativeLayout btn_tmc;
	private TextView btn_tmc_txt;
	
	/**
	 * When this action arrives, the traffic row text switches to connected; the receiver below
	 * only ever sets that text.
	 */
	public static final String ACTION_TMC_CONNECTED = "com.example.action2";
	/**
	 * Registered on the application context rather than the activity, so onDestroy has to
	 * unregister it.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ACTION_TMC_CONNECTED)) {
				btn_tmc_txt.setText(R.string.tmc_connected);
				
			}
		}

	};
	
	/**
	 * One listener serves every row and the back button, dispatching on the clicked view's id.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_navibar_left:
				SettingActivity.this.finish();
				break;
			case R.id.btn_connecttype:
				Intent connecttype_intent = new Intent(SettingActivity.this,
						ChoseConnectTypeForSetting.class);
				// Request code 11 pairs with onActivityResult, which refreshes the rows only when
				// the chooser returns result code 12.
				SettingActivity.this.startActivityForResult(connecttype_intent, 11);
				
				break;

			case R.id.btn_connect:
				// 1: Bluetooth, otherwise WiFi
				if (1 == UserData.getInstance().getLastConnectType()) {
					// With Bluetooth off, the tap only asks for it to be turned on; pairing or
					// disconnecting needs a later tap.
					if (!NaviAsstApp.getShareBTService().isBluetoothEnabled()) {
						requestBTService();
					} else {
						// A connected link is dropped and an idle service opens the device finder;
						// in any other service state the tap does nothing.
						if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED) {
							// 断开蓝牙
							NaviAsstApp.getShareBTService().stop();
						} else if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_NONE) {
							Intent serverIntent = new Intent(SettingActivity.this,
									InsertFindBTDeviceActivity.class);
							SettingActivity.this.startActivity(serverIntent);
						}
					}
				} else {
					// The hotspot screen opens only when WiFi is disconnected and the hotspot is
					// off; if either is up, the WiFi service is sent START and the wait-for-link
					// screen opens instead.
					if (!NaviAsstApp.getWifiAdmin().isWifiConnected() && !NaviAsstApp.getWifiApAdmin().isApEnabled()) {//未打开热点
						//打开热点
						Intent serverIntent = new Intent(SettingActivity.this,
								InsertWifiApActivity.class);
						SettingActivity.this.startActivity(serverIntent);
						
					} else {
						
						FunctionUtils.sendMsg2WiFiService(getApplicationContext(), Constants.START, null);
						
						//已打开热点
						Intent serverIntent = new Intent(SettingActivity.this,
								InsertWifiApWaitForLinkActivity.class);
						SettingActivity.this.startActivity(serverIntent);
						
					}
				}
				
				break;

			case R.id.btn_tmc:
				Intent intent = new Intent(SettingActivity.this, TMCActivity.class);
				startActivity(intent);
				break;
				
			case R.id.btn_update:
				// 更新
				UmengUpdateAgent.forceUpdate(mContext);
				break;

			case R.id.btn_help:
				Intent help_intent = new Intent(SettingActivity.this, HelpActivity.class);
				startActivity(help_intent);
				break;

			case R.id.btn_about:
				Intent about_intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(about_intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Static application context, set in onCreate, that the update calls use in place of the
	 * activity.
	 */
	private static Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before setupview so that the update listener and forceUpdate have a context.
		mContext = getApplicationContext();
		setContentView(R.layout.setting);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_TMC_CONNECTED);
		getApplication().registerReceiver(receiver, intentFilter);
		
		setupview();
		
	}

	/**
	 * Looks up and wires every row, shows the stored link state, sets the update label and
	 * installs the update callbacks; it relies on setContentView having run.
	 */
	private void setupview() {
		
		 //初始化标题
        txtTitleView = (TextView)findViewById(R.id.txt_navibar_title);
        txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_setting));

        // 连接方式
        btn_connecttype = (RelativeLayout) findViewById(R.id.btn_connecttype);
        btn_connecttype_state = (TextView) findViewById(R.id.connecttype_state);
        btn_connecttype.setOnClickListener(btnClickListener);

        // 配对Head Unit
        btn_connect = (RelativeLayout) findViewById(R.id.btn_connect);
        btn_connect_title = (TextView) findViewById(R.id.connect_title);
        btn_connect_state = (TextView) findViewById(R.id.connect_state);
        btn_connect.setOnClickListener(btnClickListener);

        // 更新
        btn_update = (RelativeLayout) findViewById(R.id.btn_update);
        btn_update_state = (TextView) findViewById(R.id.update_state);
        btn_update.setOnClickListener(btnClickListener);

        // 实时路况
        btn_tmc = (RelativeLayout) findViewById(R.id.btn_tmc);
        btn_tmc.setOnClickListener(btnClickListener);
      
        //帮助
        btn_help = (RelativeLayout) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(btnClickListener);
       
        //关于
        btn_about = (RelativeLayout) findViewById(R.id.btn_about);
        btn_about.setOnClickListener(btnClickListener);
        
        
        
        btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
        btn_back.setOnClickListener(btnClickListener);
        
        btn_tmc_txt = (TextView) findViewById(R.id.tmc_state);
        
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        setDeviceInfo();
        
        // The update label is read from CommonData only here, when the screen is built.
        if (CommonData.getInstance().getUpdateFlag()) {
			btn_update_state.setText("有更新版本");
		} else {
			btn_update_state.setText("已是最新版");
		}

		
		// With auto popup off, a found update is shown only by the listener below on status 0;
		// every other status is ignored.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
			}
		});
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Only the link-type chooser's result (request 11, result 12) triggers a refresh; all other
	 * results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && resultCode == 12) {
			setDeviceInfo();
		}
	}
	
    /**
     * Sets the Bluetooth action title from the shared service. With the adapter off, the state
     * label becomes INVISIBLE and keeps its space; when the service is idle, the label becomes
     * GONE; when connected, the label is left as setDeviceInfo set it, showing the paired name. In
     * any other service state the title from setDeviceInfo stays.
     */
    private void refreshBTState() {
    	if (!NaviAsstApp.getShareBTService().isBluetoothEnabled()) {
    		btn_connect_title.setText(R.string.menu_bt_open);
    		btn_connect_state.setVisibility(View.INVISIBLE);
        } else {
            if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED) {
                btn_connect_title.setText(R.string.menu_bt_dispair);
			} else if(NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_NONE){
				btn_connect_title.setText(R.string.menu_bt_pair);
				btn_connect_state.setVisibility(View.GONE);
			}
        } 
    }
    
	/**
	 * Rebuilds the link rows for the stored connect type; any value other than 1, 0 or -1 leaves
	 * them unchanged.
	 */
	private void setDeviceInfo() {
		// connect type: 1 Bluetooth, 0 WiFi, -1 not chosen
		if (1 == UserData.getInstance().getLastConnectType()) {
			btn_connect_state.setText("");
			btn_connect_state.setVisibility(View.VISIBLE);
			if (CommonData.getInstance().getConnectedDeviceName() != null) {
				// The prefix 已配对 is three characters, so the spans from 0 to 3 grey it and size it
				// at 12 dp, while the device name after the space keeps the default style.
				SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder("已配对 " + CommonData.getInstance().getConnectedDeviceName());
				mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(200, 200, 200)), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(12,true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				btn_connect_state.setText(mSpannableStringBuilder);
			}
			// This title is a default that refreshBTState may replace with open, disconnect or
			// pair text.
			btn_connecttype_state.setText("蓝牙");
			btn_connect_title.setText("配对设备");
			refreshBTState();
			btn_connect.setEnabled(true);
			// The traffic row is shown only for Bluetooth; the WiFi and unset branches hide it.
			btn_tmc.setVisibility(View.VISIBLE);
		} else if (0 == UserData.getInstance().getLastConnectType()) {
			btn_connect_state.setText("");
			btn_connect_state.setVisibility(View.VISIBLE);
			btn_connecttype_state.setText("WiFi");
			// The WiFi title has three states: neither WiFi nor the hotspot up; one of them up but
			// CommonData not yet marking the link usable; and usable.
			if (!NaviAsstApp.getWifiAdmin().isWifiConnected() && !NaviAsstApp.getWifiApAdmin().isApEnabled()) {
				btn_connect_title.setText("开启热点");
			} else if(!CommonData.getInstance().getWifiApUseFul()){
				btn_connect_title.setText("等待连接");
			} else {
				btn_connect_title.setText("已连接");
			}
			// Socket broadcasts re-run this method, so the WiFi title follows the link state. The
			// receiver is registered once, however often this runs.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.solritro.chevrolet.wifi.socket");
			if (!myReceiverRegistered) {
				registerReceiver(myReceiver, filter);
				myReceiverRegistered = true;
			}
			btn_connect.setEnabled(true);
			btn_tmc.setVisibility(View.GONE);
		} else if (-1 == UserData.getInstance().getLastConnectType()) {
			btn_connecttype_state.setText("未选择");
			btn_connect_title.setText("请选择连接方式后再操作");
			btn_connect.setEnabled(false);
			btn_connect_state.setVisibility(View.GONE);
			btn_tmc.setVisibility(View.GONE);
		}
	}
	
    /**
     * Set to true only after registration and checked in onDestroy, so unregisterReceiver is
     * called only on a registered receiver.
     */
    private boolean myReceiverRegistered = false;
    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setDeviceInfo();
		}

    };
    
	/**
	 * Any change in the Bluetooth link rebuilds all the link rows, which also refreshes the paired
	 * device name.
	 */
	@Override
	public void onBTConnectStateChanged(int state) {
		LOG.d("onBT connect state change " + state);
		LOG.d("onBTStateChanged " + state);
		setDeviceInfo();
	}

	/**
	 * Maps adapter power states to action titles and hides the state label in each case; any other
	 * state leaves the row as it was.
	 */
	@Override
	public void onBTStateChanged(int state) {
		LOG.d("onBTStateChanged " + state);

		if (state == BluetoothAdapter.STATE_OFF) {
			btn_connect_title.setText(R.string.menu_bt_open);
			btn_connect_state.setVisibility(View.GONE);
		} else if (state == BluetoothAdapter.STATE_ON) {
			btn_connect_title.setText(R.string.menu_bt_pair);
			btn_connect_state.setVisibility(View.GONE);
		} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
			btn_connect_title.setText(R.string.menu_bt_turning_off);
			btn_connect_state.setVisibility(View.GONE);
		} else if (state == BluetoothAdapter.STATE_TURNING_ON) {
			btn_connect_title.setText(R.string.menu_bt_opening);
			btn_connect_state.setVisibility(View.GONE);
		}
	}
	
	protected void onDestroy() {
		// myReceiver is registered only in the WiFi branch of setDeviceInfo, so it is unregistered
		// only when that branch ran, whatever the type is now.
		if (myReceiverRegistered) {
			unregisterReceiver(myReceiver);
		}
		// The application-level receiver is removed before super.onDestroy runs.
		getApplication().unregisterReceiver(receiver);
		super.onDestroy();
	};
	
	@Override
	protected void onPause() {
		// UserData is written to preferences each time the screen leaves the foreground.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Reads the service state on every resume because the ACTION_TMC_CONNECTED receiver can only
		// set the connected text.
		if (TMCService.GetisStart()) {
			btn_tmc_txt.setText(R.string.tmc_connected);
		} else {
			btn_tmc_txt.setText(R.string.tmc_not_connected);
		}
		
		// Re-run on return from the device finder and hotspot screens, which are started without a
		// result, so any change they made to the link shows here.
		setDeviceInfo();
		
		super.onResume();
	}
	
	public void onDestory() {
		super.onDestroy();
		getApplication().unregisterReceiver(receiver);
	};

}
