/*
 * Lets the user pick a stored favorite as the start or end of a route. The launching intent's
 * flags choose which: 0 for start and 1 for end. Tapping a row builds a GeoPoint from the favorite
 * and stores the point and title through CommonData's route setters. It then returns the matching
 * RouteCalActivity result code and closes.
 */
package com.solritro.chevrolet.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.FavoriteListAdapter;
import com.solritro.chevrolet.widget.MyPoiInfo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteSelectActivity extends BaseActivity {

	private ListView listview_favorite;

	private FavoriteListAdapter favorite_list_adapter;

	private ImageButton btn_back;
	private ArrayList<MyPoiInfo> array_favorite_poi;
	private RelativeLayout layout_empty_favorite;

	/**
	 * Defaults to true, so flags other than 0 or 1 still select a start point, though the title
	 * text is then left unset.
	 */
	private boolean bStart = true;
	private TextView txtTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_favorite_select);

		setupNavigationBar();
		setupView();
	}

	private void setupNavigationBar() {
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		// The start-or-end choice travels in the intent flags rather than an extra, and the value
		// must be exactly 0 or 1.
		if (this.getIntent() != null && this.getIntent().getFlags() == 0) {
			bStart = true;
			txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_select_start));
		} else if (this.getIntent() != null && this.getIntent().getFlags() == 1) {
			bStart = false;
			txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_select_end));
		}
	}

	private void setupView() {
		listview_favorite = (ListView) findViewById(R.id.list_fav);
		array_favorite_poi = new ArrayList<MyPoiInfo>();

		layout_empty_favorite = (RelativeLayout) findViewById(R.id.layout_empty_favorite_bg);
		favorite_list_adapter = new FavoriteListAdapter(this, new FavoriteListAdapter.OnItemButtonClickListener() {

			@Override
			public void onItemNavigationClick(int position) {
				// A row's navigation button starts navigation directly, without setting a route
				// point.
				sendToNavi(array_favorite_poi.get(position), 1);
			}
			
		});

		loadFromJSON();
		favorite_list_adapter.refresh(array_favorite_poi);
		favorite_list_adapter.hiddenMarker();

		listview_favorite.setAdapter(favorite_list_adapter);
		listview_favorite.setOnItemClickListener(favoriteItemClick);
		listview_favorite.setDividerHeight(0);
		listview_favorite.setHeaderDividersEnabled(false);
		listview_favorite.setCacheColorHint(Color.TRANSPARENT);
	}

	private AdapterView.OnItemClickListener favoriteItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

			// GeoPoint takes integer microdegrees, so each coordinate is scaled by 1E6 and
			// truncated; a latitude of 31.2345678 becomes 31234567.
			GeoPoint pt = new GeoPoint((int) (array_favorite_poi.get(pos).getMyLatLng().lat * 1E6),
					(int) (array_favorite_poi.get(pos).getMyLatLng().lng * 1E6));
			String title = array_favorite_poi.get(pos).getTitle();

			if (bStart) {
				// The point is converted from Baidu coordinates, offset removed, before being stored
				// for route calculation.
				CommonData.getInstance().setRouteCalStartPt(CommonUtils.baiduToAmapOffset(pt));
				CommonData.getInstance().setRouteCalStart(title);

				// result code for a selected start point
				setResult(RouteCalActivity.FAV_SELECT_START);
			} else {
				CommonData.getInstance().setRouteCalEndPt(CommonUtils.baiduToAmapOffset(pt));
				CommonData.getInstance().setRouteCalEnd(title);

				// result code for a selected end point
				setResult(RouteCalActivity.FAV_SELECT_END);
			}

			// The chosen point is already stored in CommonData when the result reaches the caller;
			// only the result code tells which end was set.
			finish();
		}
	};

	private void loadFromJSON() {
		// A null result leaves the list as it was and only shows the empty-state layout. Because
		// the list starts empty, it stays empty on first load.
		List<MyPoiInfo> fav_my = CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
		if (fav_my != null) {
			array_favorite_poi.clear();
			array_favorite_poi.addAll(fav_my);
			layout_empty_favorite.setVisibility(View.GONE);
		} else {
			layout_empty_favorite.setVisibility(View.VISIBLE);
		}
	}
}
