/*
 * Shows one web page full-screen under a navigation bar whose back button closes the screen. The
 * title and url come from intent extras, and each falls back to its help default on its own, so a
 * caller may pass only one of them. A loading view covers the page until the WebView reports that
 * the page has finished.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;

/**
 * Shows the web page at the "url" extra under the "title" extra. Without them it shows the help
 * page (CommonData.url_help) under the help title.
 */
public class HelpActivity extends Activity {

	private ImageButton btn_back;
	private TextView txtTitleView;
	private WebView webView;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_webview);

		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		if (title == null) {
			title = getString(R.string.title_help);
		}
		if (url == null) {
			url = CommonData.url_help;
		}

		setupNavigationBar(title);

		loadingView = findViewById(R.id.loading_web_layout);
		webView = (WebView) findViewById(R.id.webview);
		// Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
		// a browser. onPageFinished hides the loading view, and later pages only hide it again.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingView.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}

	private void setupNavigationBar(String title) {
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(title);
	}
}
