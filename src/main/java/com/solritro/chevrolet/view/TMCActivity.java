/*
 * Edits and activates a model and serial number pair, stored in UserData as "model;serial" and
 * mirrored in CommonData. onCreate loads the saved pair, fills the two fields and locks or unlocks
 * them, registers the sent receiver, and only then attaches the checkbox listener. Checking the
 * box saves the values, requires a live Bluetooth or Wi-Fi link depending on the last connect
 * type, locks the fields and calls StartHttp. Unchecking, when NaviAsstApp.isCheck allows it,
 * clears the values, unlocks the fields and stops the TMCService timer. Hint text is written into
 * the fields as real gray text and mapped back to empty strings.
 */
package com.solritro.chevrolet.view;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.SearchAPI;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.service.TMCService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TMCActivity extends BaseActivity {
	private ImageButton btn_back;
	public static final String ACTION_TMC_SENT = "com.example.action1";
	/**
	 * Shows a toast when ACTION_TMC_SENT is broadcast; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_TMC_SENT)) {
				Toast.makeText(TMCActivity.this, "数据发送成功！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * These views are static so the static SetNoCheckState can reach them. init reassigns them to
	 * the newest activity's views, so that method needs init to have run.
	 */
	private static CheckBox checkbox;
	public static EditText edit_xh;
	public static EditText edit_xlh;
	private TextView txtTitleView;

	/**
	 * Set true by StartHttp; nothing in this class resets it.
	 */
	public static boolean starthttp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmc_setting);
		getdata();
		init();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_TMC_SENT);
		registerReceiver(receiver, intentFilter);
		SetButtonClick();
	}

	private void getdata() {
		// 读取保存的 "型号;序列号"
		if (UserData.getInstance().getTmcInfo() != null) {
			String str = UserData.getInstance().getTmcInfo();
			if (str != null) {
				String[] strArr = str.split(";");
				// Both parts must be non-empty. "A;B" sets both; "A;" splits into one part and
				// ";B" has an empty first part, so either leaves CommonData unchanged.
				if (strArr.length == 2) {
					if (strArr[0].length() != 0 && strArr[1].length() != 0) {
						CommonData.getInstance().setxuhao(strArr[0]);
						CommonData.getInstance().setxuliehao(strArr[1]);
					}
				}
			}

		}

	}

	private void SetCheckState() {
		// When called from init this runs before SetButtonClick attaches the listener, so this
		// setChecked does not trigger StartHttp.
		checkbox.setChecked(true);
		// 锁定输入框
		edit_xh.setFocusable(false);
		edit_xlh.setFocusable(false);
		edit_xh.setFocusableInTouchMode(false);
		edit_xlh.setFocusableInTouchMode(false);
		edit_xh.setTextColor(Color.LTGRAY);
		edit_xlh.setTextColor(Color.LTGRAY);
	}

	public static void SetNoCheckState() {
		// 允许输入
		edit_xh.setFocusable(true);
		edit_xlh.setFocusable(true);
		checkbox.setChecked(false);
		edit_xh.setFocusableInTouchMode(true);
		edit_xlh.setFocusableInTouchMode(true);
		edit_xh.setTextColor(Color.BLACK);
		edit_xlh.setTextColor(Color.BLACK);

	}

	private void init() {
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		checkbox = (CheckBox) findViewById(R.id.checkBox1);

		edit_xh = (EditText) findViewById(R.id.EditTextXinHao);
		edit_xlh = (EditText) findViewById(R.id.EditTextXuLieHao);
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils
				.getStringByResId(R.string.title_tmc_inf));
		edit_xh.setText(CommonData.getInstance().getxuhao());
		edit_xlh.setText(CommonData.getInstance().getxuliehao());

		// Places the cursor after the stored model; skipped when none is stored.
		if(CommonData.getInstance().getxuhao()!=null)
			edit_xh.setSelection(CommonData.getInstance().getxuhao().length());
		
		// The fields are editable only when the TMC service is not started and NaviAsstApp.isCheck
		// is true; otherwise the box shows checked and the fields are locked.
		if (!TMCService.GetisStart() && NaviAsstApp.isCheck) {
			CommonData.getInstance().SetInputFlag(true);
		} else {
			CommonData.getInstance().SetInputFlag(false);

		}

		if (CommonData.getInstance().GetInputFlag()) {
			SetNoCheckState();
		} else {
			SetCheckState();

		}

		// 空值时显示提示文字
		if (CommonData.getInstance().getxuhao() == null) {
			edit_xh.setText("请输入型号");
			edit_xh.setTextColor(Color.GRAY);
		} else {
			if (CommonData.getInstance().getxuhao().equals("")) {
				edit_xh.setText("请输入型号");
				edit_xh.setTextColor(Color.GRAY);
			}
		}
		if (CommonData.getInstance().getxuliehao() == null) {
			edit_xlh.setText("请输入序列号");
			edit_xlh.setTextColor(Color.GRAY);
		} else {
			if (CommonData.getInstance().getxuliehao().equals("")) {
				edit_xlh.setText("请输入序列号");
				edit_xlh.setTextColor(Color.GRAY);
			}
		}
		// Clears the hint on focus and restores it in gray when the field is left empty, so the
		// hint never mixes with typed text.
		edit_xh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					if (edit_xh.getText().toString().equals("请输入型号"))
					{
						edit_xh.setText("");
					}
					edit_xh.setTextColor(Color.BLACK);
				} else
				{
					if (edit_xh.getText().toString().equals(""))
					{
						edit_xh.setText("请输入型号");
						edit_xh.setTextColor(Color.GRAY);
					}
				}

			}

		});
		edit_xlh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					if (edit_xlh.getText().toString().equals("请输入序列号"))
					{
						edit_xlh.setText("");
					}
					edit_xlh.setTextColor(Color.BLACK);
				} else
				{
					if (edit_xlh.getText().toString().equals(""))
					{
						edit_xlh.setText("请输入序列号");
						edit_xlh.setTextColor(Color.GRAY);
					}
				}
			}
		});

	}

	/**
	 * Shows only the Bluetooth-not-connected toast.
	 */
	private void SendBTMessage() {
		Toast.makeText(this, "蓝牙未连接，请连接蓝牙！", Toast.LENGTH_SHORT).show();
	}

	private void SetButtonClick() {

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Hint text counts as empty. The pair is stored before the link check, so a failed
				// check still keeps what was typed.
				if (isChecked) {

					String str_xh;
					if (edit_xh.getText().toString().equals("请输入型号"))
					{
						str_xh = "";
					} else {
						str_xh = edit_xh.getText().toString();
					}
					String str_xlh;
					if (edit_xlh.getText().toString().equals("请输入序列号"))
					{
						str_xlh = "";
					} else {
						str_xlh = edit_xlh.getText().toString();
					}
					CommonData.getInstance().setxuhao(str_xh);
					CommonData.getInstance().setxuliehao(str_xlh);
					String temp = str_xh + ";" + str_xlh;
					UserData.getInstance().setTmcInfo(temp);
					
					// Type 1 needs a connected Bluetooth service and other types need a usable
					// Wi-Fi AP; on failure the box is unchecked and nothing is started.
					if (1 == UserData.getInstance()
							.getLastConnectType()) {
						if (BluetoothService.STATE_CONNECTED != NaviAsstApp
								.getShareBTService().getState())
						{
							SendBTMessage();
							checkbox.setChecked(false);
							return;
						}
					} else //WIFI
					{
						if(!CommonData.getInstance().getWifiApUseFul())
						{
							Toast.makeText(TMCActivity.this, "WiFi未连接，请连接WiFi！", Toast.LENGTH_SHORT).show();
							checkbox.setChecked(false);
							return;
						}
					}
					MobclickAgent.onEvent(TMCActivity.this, "OpenTMC");
					CommonData.getInstance().SetInputFlag(false);
					SetCheckState();
					// Hides the keyboard for both fields now that they are locked.
					InputMethodManager imm = (InputMethodManager) getSystemService(TMCActivity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_xh.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(edit_xlh.getWindowToken(), 0);
					StartHttp();
				} else {
					// When NaviAsstApp.isCheck is false the box cannot be unchecked and is set
					// back to checked.
					if (!NaviAsstApp.isCheck) {
						checkbox.setChecked(true);
					} else {
						CommonData.getInstance().setxuhao(null);
						CommonData.getInstance().setxuliehao(null);
						SetNoCheckState();
						CommonData.getInstance().SetInputFlag(true);
						StopHttp();
					}

				}
			}
		});

	}

	/**
	 * Asks for at most 30 running services and matches the full class name; an empty list gives
	 * false.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {

			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Static so it can run without this screen. It sends the model and serial currently in
	 * CommonData, which may be null after an uncheck, together with the application's handler.
	 */
	public static void StartHttp() {
		LOG.d("start http");

		starthttp = true;

		String xuhao = CommonData.getInstance().getxuhao();
		String seriaNum = CommonData.getInstance().getxuliehao();
		SearchAPI.getInstance().Tmc_Check(xuhao, seriaNum, NaviAsstApp.handler);
	}

	private void StopHttp() {
		Log.e("Tmc Stop!", "Stop Service Timer!");
		TMCService.StopTimer();
	}

	@Override
	protected void onPause() {
		// Persists UserData, including the pair stored by the checkbox listener, whenever the
		// screen is left.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
