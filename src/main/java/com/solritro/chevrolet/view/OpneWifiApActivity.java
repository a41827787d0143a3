/*
 * Lets the user enter a hotspot name and password, prefilled from saved values, and start a Wi-Fi
 * access point. The confirm button is enabled only while the name is non-empty and the password
 * has at least 8 characters. If the access point is already on, confirming tells the Wi-Fi service
 * to start and opens the waiting screen at once. Otherwise it starts the access point, and the
 * success broadcast later runs the same two steps. The receiver is registered in init and
 * unregistered in onDestroy.
 */
package com.solritro.chevrolet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.Constants;

public class OpneWifiApActivity extends BaseMapActivity {

	private EditText Edit_User;

	private EditText Edit_Pwd;

	private RelativeLayout btn_fanhui;

	private Button btn_quxiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.open_wifiap);

		init();
	}

	private void init() {
		// Listeners are attached before the saved values are set, so the setText calls below
		// already run the watcher and give the button its first enabled state.
		findView();
		Edit_User.setText(NaviAsstApp.getWifiApAdmin().getSavedSSID());
		Edit_Pwd.setText(NaviAsstApp.getWifiApAdmin().getSavedpreSharedKey());
		// Puts the cursor after the prefilled name.
		Edit_User.setSelection(NaviAsstApp.getWifiApAdmin().getSavedSSID()
				.length());

		btn_fanhui.setOnClickListener(btnclicklistener);
		btn_quxiao.setOnClickListener(btnclicklistener);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.solritro.WifiApAdmin.opensuccess");
		// Registered on the application context, so onDestroy must unregister it from that same
		// context.
		this.getApplicationContext().registerReceiver(myReceiver, intentfilter);
	}

	/**
	 * 重写的Activity中可用于存储状态和数据的方法；
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	private void findView() {

		Edit_User = (EditText) findViewById(R.id.username);
		Edit_Pwd = (EditText) findViewById(R.id.pwd);
		btn_fanhui = (RelativeLayout) findViewById(R.id.btn_fanhui);
		btn_quxiao = (Button) findViewById(R.id.btn_quxiao);

		Edit_User.addTextChangedListener(mTextWatcher);
		Edit_Pwd.addTextChangedListener(mTextWatcher);
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			// For example, a 7-character password or an empty name keeps the button disabled, and
			// an 8-character password with any name enables it.
			if ((Edit_Pwd.getText().toString().length() >= 8)
					&& (Edit_User.getText().toString().length() != 0))
				btn_quxiao.setEnabled(true);
			else
				btn_quxiao.setEnabled(false);
		}
	};

	View.OnClickListener btnclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.btn_quxiao:
				// 已经打开wifi热点成功
				if (NaviAsstApp.getWifiApAdmin().isApEnabled()) {
					FunctionUtils.sendMsg2WiFiService(getApplicationContext(),
							Constants.START, null);
					Intent wifiapwaitforlinkAct = new Intent(
							OpneWifiApActivity.this,
							WifiApWaitForLinkActivity.class);
					startActivity(wifiapwaitforlinkAct);
				} else {
					// 禁止返回按钮
					btn_fanhui.setEnabled(false);
					// Back stays disabled until the success broadcast re-enables it.
					NaviAsstApp
							.getWifiApAdmin()
							.startWifiAp(
									Edit_User.getText().toString(),
									Edit_Pwd.getText().toString());
				}
				break;
			case R.id.btn_fanhui:
				// Leaving the screen turns the access point off if it is running.
				if (NaviAsstApp.getWifiApAdmin().isApEnabled()) {
					NaviAsstApp.getWifiApAdmin().closeWifiAp();
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init.
		this.getApplicationContext().unregisterReceiver(myReceiver);
		super.onDestroy();
	}


	/* 广播接收 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same steps as confirming with the access point already on, plus re-enabling back.
			if (intent.getAction().equals(
					"com.solritro.WifiApAdmin.opensuccess")) {
				// 打开WifiAp成功
				Intent wifiapwaitforlinkAct = new Intent(
						OpneWifiApActivity.this,
						WifiApWaitForLinkActivity.class);
				startActivity(wifiapwaitforlinkAct);
				btn_fanhui.setEnabled(true);
				// 通知WiFi服务
				FunctionUtils.sendMsg2WiFiService(getApplicationContext(),
						Constants.START, null);
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen without turning the access point off, unlike the on-screen
			// back button.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
