package com.solritro.chevrolet.view;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;

/**
 * 开启蓝牙
 * 
 */
public class OpenBlueToothActivity extends BaseActivity {
	// 请求开启蓝牙的请求标志
	public static int ONPEN_FLAG = 103;

	private Button btn_continue;

	private Handler handler;

	private boolean openBT = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_bluetooth);

		btn_continue = (Button) findViewById(R.id.btn_l);

		handler = new Handler();

		btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 开启蓝牙 */
				OpenBT();
			}
		});
	}

	/**
	 * Sets the flag before requesting Bluetooth so the back key is swallowed until Bluetooth is on
	 * or has failed to turn on. The button is disabled meanwhile so the request is made once.
	 */
	private void OpenBT() {
		openBT = true;

		// 打开蓝牙，监听广播
		requestBTService();

		NaviAsstApp.app.showNotification("正在打开蓝牙,请稍等", -1);

		btn_continue.setEnabled(false); // 点击后不能再点击了
	}

	/**
	 * Only STATE_ON ends the screen, returning RESULT_OK. STATE_OFF (turning on failed) lets the
	 * user try again or go back; the other states leave it open and waiting.
	 */
	@Override
	public void onBTStateChanged(int state) {
		LOG.d("onBTStateChanged "+state);
		switch (state) {
		case BluetoothAdapter.STATE_OFF: // 蓝牙没有打开
			openBT = false;
			btn_continue.setEnabled(true);
			break;

		case BluetoothAdapter.STATE_TURNING_ON: // 蓝牙开启中
			
			break;
		case BluetoothAdapter.STATE_TURNING_OFF: // 蓝牙关闭中
			break;
		case BluetoothAdapter.STATE_ON: // 蓝牙开启完成
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		UserData.getInstance().saveToPreference();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 不允许返回
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// While opening, super is skipped, so the default back action never runs.
			if (openBT) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
