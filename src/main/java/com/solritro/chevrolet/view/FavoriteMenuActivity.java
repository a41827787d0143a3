/*
 * Shows a two-button page picker for FavoriteActivity, with the button for the incoming page
 * marked selected. Tapping a button returns RESULT_OK with "page" set to 0 for favorites or 1 for
 * shared places. Any other touch closes the picker with RESULT_CANCELED.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.solritro.chevrolet.R;

public class FavoriteMenuActivity extends Activity implements View.OnClickListener {
	
	private Button btnFav;
	private Button btnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_menu);
		findViews();
		init();
	}

	private void findViews() {
		btnFav = (Button) findViewById(R.id.btn_fav);
		btnShare = (Button) findViewById(R.id.btn_share);
		
		btnFav.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	private void init() {
		// Defaults to 0 when no page extra arrives, so the favorites button is selected.
		int page = getIntent().getIntExtra("page", 0);
		
		btnFav.setSelected(page==0);
		
		btnShare.setSelected(page==1);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_fav:

			Intent intent_fav = new Intent();
			intent_fav.putExtra("page", 0);
			setResult(RESULT_OK, intent_fav);
			finish();
			break;

		case R.id.btn_share:

			Intent intent_share = new Intent();
			intent_share.putExtra("page", 1);
			setIntent(intent_share);
			setResult(RESULT_OK, intent_share);
			finish();
			break;

		default:

			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches outside the buttons arrive here and cancel, and FavoriteActivity ignores a
		// cancelled result.
		setResult(RESULT_CANCELED);
		finish();
		return true;
	}
}
