/*
 * Shows the Wi-Fi link waiting screen: it fills in the network name and, when the hotspot is on,
 * its saved password, then switches between a waiting spinner and a connected message.
 * CommonData's getWifiApUseFul flag drives that switch, and the flag is re-read on each
 * com.solritro.chevrolet.wifi.socket broadcast. The receiver registered in init is released in
 * onDestroy. The right navigation button disconnects: it closes the hotspot if it is on, then
 * sends STOP to the Wi-Fi service.
 */
package com.solritro.chevrolet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Constants;

public class InsertWifiApWaitForLinkActivity extends BaseMapActivity {

	private TextView txtView;
	private TextView txtTitleView;
	private Button btn_close;
	private ImageButton btn_fanhui;
	private ProgressBar progressbar;
	private TextView Text_User;
	private TextView Text_Pwd;
	private TextView txt_Net;
	private RelativeLayout mLayoutPSD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_wifiap_link);
		init();
	}

	/**
	 * findView must run first, because every call below uses the views it looks up.
	 */
	private void init() {
		findView();
		btn_fanhui.setOnClickListener(btnclicklistener);
		btn_close.setOnClickListener(btnclicklistener);
		txtTitleView.setText(CommonUtils
				.getStringByResId(R.string.title_wifiap));
		// Sets the initial state before the receiver is registered, so the screen is correct even
		// if no broadcast ever arrives.
		setchange();		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solritro.chevrolet.wifi.socket");
		registerReceiver(myReceiver, filter);
		
		// Hotspot mode shows the saved SSID and pre-shared key. Otherwise the current Wi-Fi SSID
		// is shown and the password row is hidden; INVISIBLE keeps that row's space in the layout.
		if(NaviAsstApp.getWifiApAdmin().isApEnabled()){
			txt_Net.setText("热点名称");
			Text_User.setText(NaviAsstApp.getWifiApAdmin().getSavedSSID());
			Text_Pwd.setText(NaviAsstApp.getWifiApAdmin().getSavedpreSharedKey());
		}
		else{
			txt_Net.setText("无线网络");
			Text_User.setText(NaviAsstApp.getWifiAdmin().getSSID());
			mLayoutPSD.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reads the shared connection flag on every call. When connected it hides the spinner and
	 * shows the disconnect button; when not connected it does the reverse.
	 */
	private void setchange()
	{
		if(CommonData.getInstance().getWifiApUseFul()){
			progressbar.setVisibility(View.GONE);
			txtView.setText("已和您的导航仪连接");
			btn_close.setVisibility(View.VISIBLE);
		}else{
			progressbar.setVisibility(View.VISIBLE);
			txtView.setText("请将您的导航仪连接至如下网络");
			btn_close.setVisibility(View.GONE);
		}	
	}

	private void findView() {
		btn_close = (Button) findViewById(R.id.btn_navibar_right);
		// Made visible here, but setchange in init hides it again while the link is not yet up.
		btn_close.setVisibility(View.VISIBLE);
		btn_close.setText("断开");
		Text_User = (TextView) findViewById(R.id.username);
		Text_Pwd = (TextView) findViewById(R.id.pwd);
		btn_fanhui = (ImageButton) findViewById(R.id.btn_navibar_left);
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		progressbar = (ProgressBar) findViewById(R.id.bluetooth_progressbar);
		txtView = (TextView) findViewById(R.id.Text1);
		txt_Net = (TextView) findViewById(R.id.nettype);
		mLayoutPSD =(RelativeLayout) findViewById(R.id.passward);
	}
	
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
		
    	super.onPause();
    }
	
	/**
	 * Ignores the intent's contents and only refreshes the UI from CommonData, so the display
	 * follows whatever flag value is set when the broadcast arrives.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context c, Intent in) {
    		setchange();
    	}
    };
    
    @Override
    protected void onDestroy() {
    	// Pairs with registerReceiver in init.
    	unregisterReceiver(myReceiver);
		super.onDestroy();
	}
    
    View.OnClickListener btnclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_navibar_right:
				// The hotspot is closed only if it is on, but STOP is sent to the Wi-Fi service in
				// either case.
				if(NaviAsstApp.getWifiApAdmin().isApEnabled()){					
					NaviAsstApp.getWifiApAdmin().closeWifiAp();
				}
				FunctionUtils.sendMsg2WiFiService(getApplicationContext(), Constants.STOP, null);
				// Disabled before finish so further taps are ignored while the activity closes.
				btn_close.setEnabled(false);
				finish();
				break;
			case R.id.btn_navibar_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
