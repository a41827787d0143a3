/*
 * First-run screen that records the chosen connection type through UserData and then hands control
 * back to its caller. The WiFi and Bluetooth buttons open GuideLineActivity with request code 0 or
 * 1, which is the LINKTYPE value itself. onActivityResult relays the guide's result code and
 * finishes. The skip button stores LINKTYPE_NONE and returns RESULT_OK directly.
 */
package com.solritro.chevrolet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.UserData;

public class ChoseConnectTypeForGuide extends BaseActivity {
	
	public static int REQUEST_CODE = 301;
	
	public static int LINKTYPE_NONE = -1;
	public static int LINKTYPE_WIFI = 0;
	public static int LINKTYPE_BT = 1;

	private Button btnGo = null;

	private Button btnChoseWiFi = null;
	private Button btnChoseBT = null;
	
	private long lastExitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_guide_choseconnettype);		
		
		btnChoseWiFi = (Button) findViewById(R.id.btn_choseWiFi);
    	btnChoseWiFi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//记录选择的设备类型
            	UserData.getInstance().saveLastConnetType(LINKTYPE_WIFI);
				Intent intent = new Intent(ChoseConnectTypeForGuide.this, GuideLineActivity.class);
				// Using the type as the request code lets onActivityResult recognise both guide
				// launches with one check.
				startActivityForResult(intent, LINKTYPE_WIFI);
            }
        });
    	
    	btnChoseBT = (Button) findViewById(R.id.btn_choseBT);
    	btnChoseBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//记录选择的设备类型
            	UserData.getInstance().saveLastConnetType(LINKTYPE_BT);
				Intent intent = new Intent(ChoseConnectTypeForGuide.this, GuideLineActivity.class);
				startActivityForResult(intent, LINKTYPE_BT);
            }
        });
    	
    	btnGo = (Button) findViewById(R.id.btn_tiaoguo);
    	btnGo.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			//记录选择的设备类型
    			UserData.getInstance().saveLastConnetType(LINKTYPE_NONE);
    			onHome();
    		}
    	});
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This screen closes once the guide finishes and passes the guide's result on.
		if(requestCode == LINKTYPE_WIFI || requestCode == LINKTYPE_BT){			
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * Also reached from the skip button; the caller gets RESULT_OK with no data.
	 */
	public void onHome() {
		setResult(RESULT_OK);
		finish();
	}
	
}
