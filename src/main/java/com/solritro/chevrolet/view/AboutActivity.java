/*
 * Shows the about screen: a back button and title in the navigation bar, two tappable HTML links,
 * and the app version. The version name is read from the package manager and shown with a leading
 * "v". onCreate sets the layout first, because the later steps look up views in it.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonUtils;

public class AboutActivity extends Activity{

	private ImageButton btn_back;
	private TextView txtTitleView;
	private TextView tv_content_web;
	private TextView tv_content_sina;
	private TextView tv_title_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_about);
		setupNavigationBar();
		findViews();
		init();
	}

	/**
	 * 设置导航栏
	 */
	private void setupNavigationBar() {

		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();

			}
		});
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.txt_setting_about));

	}

	private void findViews() {
		tv_content_web = (TextView) findViewById(R.id.tv_content_web);
		tv_content_web.setText(Html.fromHtml("<font color=\"#417FB8\"><a href=\"http://sw.vendor.example\">sw.vendor.example</a></color></font>"));
		// LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the
		// link is only drawn.
		tv_content_web.setMovementMethod(LinkMovementMethod.getInstance());
		tv_content_sina = (TextView) findViewById(R.id.tv_content_weibo);
		tv_content_sina.setText(Html.fromHtml("<font color=\"#417FB8\"><a href=\"http://www.weibo.com/examplenavi\">示例软件</a></color></font>"));
		tv_content_sina.setMovementMethod(LinkMovementMethod.getInstance());
		tv_title_version = (TextView) findViewById(R.id.tv_title_version);
		
	}

	private void init() {
		// findViewById returns null when the id is not in the layout, so the version text is set
		// only when the view was found.
		if (tv_title_version != null) {
			StringBuffer verName = new StringBuffer();
			String name = getAppVersionName(this);
			verName.append("v");
			verName.append(name);
			verName.append("");
			tv_title_version.setText(verName);
		}
	}
	
	/**
	 * [获取应用程序版本名称信息]
	 * 
	 * @param context
	 * @return 当前应用的版本名称
	 */
	public String getAppVersionName(Context context) {
		// The empty string is the fallback. Any exception, or a null or empty versionName, yields
		// "", and init then shows just "v".
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// Flags 0 asks for no extra package details; the basic PackageInfo already carries
			// versionName.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

}
