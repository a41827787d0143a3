/*
 * Settings screen for switching between WiFi and Bluetooth connection. Each button stores the
 * choice in UserData, sets result code 12, adjusts the services and finishes. WiFi stops the
 * shared Bluetooth service and, when WiFi is connected or the hotspot is on, sends START to the
 * WiFi service. Bluetooth closes an enabled hotspot and sends STOP to the WiFi service. The back
 * button finishes without setting a result.
 */
package com.solritro.chevrolet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Constants;
import com.solritro.chevrolet.utils.UserData;

public class ChoseConnectTypeForSetting extends BaseActivity {
	public static int LINKTYPE_NONE = -1;
	public static int LINKTYPE_WIFI = 0;
	public static int LINKTYPE_BT = 1;

	private Button btnChoseWiFi = null;
	private Button btnChoseBT = null;
	
	private ImageButton btn_back;
	private TextView txtTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		LayoutInflater inflater = this.getLayoutInflater();
        // Inflated by hand so the buttons can be wired before setContentView; the navigation bar
        // lookups come after it, because the activity's findViewById only searches views already
        // set as content.
        View contentView = inflater.inflate(R.layout.view_setting_choseconnettype, null);
		
		btnChoseWiFi = (Button) contentView.findViewById(R.id.btn_choseWiFi);
    	btnChoseWiFi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//记录选择的设备类型
            	UserData.getInstance().saveLastConnetType(LINKTYPE_WIFI);
            	
            	// Both buttons return the same code 12, so only what saveLastConnetType stored
            	// tells which one was picked.
            	setResult(12);
            	
            	//关闭蓝牙Service
            	NaviAsstApp.getShareBTService().stop();
            	
            	//WiFi已连接或热点已开启时通知WiFi服务
        		if(NaviAsstApp.getWifiAdmin().isWifiConnected() || NaviAsstApp.getWifiApAdmin().isApEnabled()){
        			FunctionUtils.sendMsg2WiFiService(getApplicationContext(), Constants.START, null);
        		}
				
				finish();
            }
        });
    	
    	btnChoseBT = (Button) contentView.findViewById(R.id.btn_choseBT);
    	btnChoseBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//记录选择的设备类型
            	UserData.getInstance().saveLastConnetType(LINKTYPE_BT);
            	
				setResult(12);
				
				// The hotspot is closed only when it is enabled; a plain WiFi connection is left
				// as it is.
				if(NaviAsstApp.getWifiApAdmin().isApEnabled()){
					//关闭WiFi热点
					NaviAsstApp.getWifiApAdmin().closeWifiAp();
			    }
				
            	//开启蓝牙服务
            	FunctionUtils.sendMsg2WiFiService(getApplicationContext(), Constants.STOP, null);

				finish();
            }
        });
        
    	setContentView(contentView);
    	
    	setupNavigationBar();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == LINKTYPE_WIFI || requestCode == LINKTYPE_BT){			
			finish();
		}
	}

	private void setupNavigationBar() {
		btn_back = (ImageButton)findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Finishing without setResult reports RESULT_CANCELED to the caller.
				finish();
			}
		});
		
		txtTitleView = (TextView)findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.txt_setting_connectType));
	}
	
}
