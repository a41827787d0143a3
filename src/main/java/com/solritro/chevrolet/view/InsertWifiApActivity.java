/*
 * Lets the user set a hotspot name and password, start the hotspot through WifiApAdmin, and then
 * go on to wait for the unit to link. The start button is enabled only by the length rules of the
 * text watcher. Starting is asynchronous: the screen waits for the ACTION_OPEN_SUCCESS broadcast,
 * registered in onCreate and unregistered in onDestroy. Only then does it tell the Wi-Fi service
 * to start and open the wait screen. When the hotspot is already on, the start button goes
 * straight to that step.
 */
package com.solritro.chevrolet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.Constants;
import com.solritro.chevrolet.wifi.WifiApAdmin;

/**
 * The hotspot screen opened from settings and the send dialogs. It is OpneWifiApActivity's screen
 * without the guide's ending: it waits on InsertWifiApWaitForLinkActivity, and once the unit links
 * MyActivity only closes it (a subclass of OpneWifiApActivity would be sent home there).
 */
public class InsertWifiApActivity extends BaseMapActivity {

	private EditText Edit_User;
	private EditText Edit_Pwd;
	private RelativeLayout btn_fanhui;
	private Button btn_quxiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_wifiap);

		Edit_User = (EditText) findViewById(R.id.username);
		Edit_Pwd = (EditText) findViewById(R.id.pwd);
		btn_fanhui = (RelativeLayout) findViewById(R.id.btn_fanhui);
		btn_quxiao = (Button) findViewById(R.id.btn_quxiao);
		// The watchers are attached before the saved values are filled in, so those setText calls
		// already run afterTextChanged and set the button's first enabled state.
		Edit_User.addTextChangedListener(mTextWatcher);
		Edit_Pwd.addTextChangedListener(mTextWatcher);
		Edit_User.setText(NaviAsstApp.getWifiApAdmin().getSavedSSID());
		Edit_Pwd.setText(NaviAsstApp.getWifiApAdmin().getSavedpreSharedKey());
		Edit_User.setSelection(Edit_User.getText().length());
		btn_fanhui.setOnClickListener(btnclicklistener);
		btn_quxiao.setOnClickListener(btnclicklistener);

		registerReceiver(myReceiver, new IntentFilter(WifiApAdmin.ACTION_OPEN_SUCCESS));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/** The button needs a name and a password of at least 8 characters. */
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Example: with a name set, a 7-character password leaves the button disabled and the
			// 8th character enables it; WPA2 passphrases need at least 8 characters.
			btn_quxiao.setEnabled(Edit_Pwd.getText().length() >= 8
					&& Edit_User.getText().length() != 0);
		}
	};

	private View.OnClickListener btnclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_quxiao:
				if (NaviAsstApp.getWifiApAdmin().isApEnabled()) {
					waitForLink();
				} else {
					// The back control is disabled while the hotspot starts and is enabled again
					// by the success broadcast.
					btn_fanhui.setEnabled(false);
					NaviAsstApp.getWifiApAdmin().startWifiAp(Edit_User.getText().toString(),
							Edit_Pwd.getText().toString());
				}
				break;
			case R.id.btn_fanhui:
				if (NaviAsstApp.getWifiApAdmin().isApEnabled()) {
					// Leaving this screen turns off a hotspot that is on.
					NaviAsstApp.getWifiApAdmin().closeWifiAp();
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			btn_fanhui.setEnabled(true);
			waitForLink();
		}
	};

	private void waitForLink() {
		// The service is told to start before the wait screen opens, and this screen stays open
		// below it.
		FunctionUtils.sendMsg2WiFiService(getApplicationContext(), Constants.START, null);
		startActivity(new Intent(this, InsertWifiApWaitForLinkActivity.class));
	}
}
