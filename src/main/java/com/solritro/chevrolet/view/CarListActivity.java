/*
 * Lists six car makes and, on a tap, stores the matching name in CommonData through setCars, then
 * opens SettingActivity and closes itself. The back button also opens SettingActivity instead of
 * only finishing. onPause saves UserData to preferences whenever the screen is left.
 */
package com.solritro.chevrolet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.UITableView;

public class CarListActivity extends BaseActivity {
	private UITableView tableView;
	private ImageButton btn_back;
	private TextView txtTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_list);

		setupNavigationBar();
		createList();
	}

	private void setupNavigationBar() {
		btn_back = (ImageButton)findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		// Starts SettingActivity before finishing, so leaving through this button opens a new
		// settings screen instead of only closing this one.
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent (CarListActivity.this, SettingActivity.class);
				startActivity(intent);
				finish();

			}
		});

		txtTitleView = (TextView)findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.setting_car));
	}

	private void createList() {

		tableView = (UITableView) findViewById(R.id.tableview_setting);

		final TableViewClickListener listener = new TableViewClickListener();

		tableView.setClickListener(listener);

		// Six items are added here, and TableViewClickListener has one branch for each index from
		// 0 to 5.
		tableView.addBasicItem(
				R.drawable.ic_category_xue,
				getString(R.string.car_xuefulan),
				null);
		
		tableView.addBasicItem(
				R.drawable.ic_category_bieke,
				getString(R.string.car_bieke),
				null);

		tableView.addBasicItem(
				R.drawable.ic_category_kaidilake,
				getString(R.string.car_kaidilake),
				null);

		tableView.addBasicItem(
				R.drawable.ic_category_dazhong,
				getString(R.string.car_shanghaidazhong),
				null);

		tableView.addBasicItem(
				R.drawable.ic_category_toyota,
				getString(R.string.car_fengtian),
				null);

		tableView.addBasicItem(
				R.drawable.ic_category_yiqi,
				getString(R.string.car_yiqidazhong),
				null);

		tableView.commit();

	}

	@Override
	protected void onPause() {
		// Saves before super.onPause, so the write happens each time the screen goes to the
		// background or closes.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// INTERNAL CLICK LISTENER CLASS
	// a class to handle the table click events

	private class TableViewClickListener implements
	UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			String temp = "";
			// Indexes 0 to 5 each set a fixed name; any other index leaves CommonData unchanged.
			if (index == 0) {
				temp = "雪佛兰";
				CommonData.getInstance().setCars(temp);
			} else if (index == 1) {
				temp = "别克";
				CommonData.getInstance().setCars(temp);
			} else if (index == 2) {
				temp = "凯迪拉克";
				CommonData.getInstance().setCars(temp);
			} else if (index == 3) {
				temp = "上海大众";
				CommonData.getInstance().setCars(temp);
			} else if (index == 4) {
				temp = "丰田";
				CommonData.getInstance().setCars(temp);
			} else if (index == 5) {
				temp = "一汽大众";
				CommonData.getInstance().setCars(temp);
			}

			// Settings are reopened after every tap, even one whose index matched no branch.
			Intent intent = new Intent (CarListActivity.this, SettingActivity.class);
			
			
			startActivity(intent);
			finish();
		}
	}

}
