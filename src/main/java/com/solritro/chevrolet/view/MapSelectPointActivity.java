/*
 * Lets the user pick a route start or end point by panning a map, then takes the point under the
 * map centre when the right navigation button is pressed. The intent's flags choose the role, 0
 * for start and 1 for end. That choice sets the title and decides which CommonData setter and
 * result code are used. The map opens centred on the stored local location at zoom 18, with a
 * compass-enabled location overlay. The MapView's lifecycle calls are forwarded from onResume,
 * onPause and onDestroy.
 */
package com.solritro.chevrolet.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;

public class MapSelectPointActivity extends BaseActivity {
	private MapView mMapView = null;
	private MapController mMapController;
	private MyLocationOverlay mLocationOverlay = null;
	private Button btnCloseSearch;

	private ImageButton btn_back;
	private TextView txtTitleView;

	private PopupOverlay pop;

	private boolean bStart = true;// true 地图中心原点代表起点，false，终点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_map_select);
		setupNavigationBar();
		findViews();
		init();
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

		// Flags are compared as whole values, so only exactly 0 marks a start pick and only
		// exactly 1 an end pick. Any other value leaves bStart at its default true and the title
		// unset.
		if (getIntent() != null && getIntent().getFlags() == 0) {
			bStart = true;
			txtTitleView.setText(CommonUtils
					.getStringByResId(R.string.title_select_start));
		} else if (getIntent() != null && getIntent().getFlags() == 1) {
			bStart = false;
			txtTitleView.setText(CommonUtils
					.getStringByResId(R.string.title_select_end));
		}
		btnCloseSearch = (Button) findViewById(R.id.btn_navibar_right);
		btnCloseSearch.setVisibility(View.VISIBLE);
		btnCloseSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the map centre, not a tapped point, so the user must place the target
				// under the centre before confirming.
				GeoPoint pt = mMapView.getMapCenter();
				if (bStart) {
					// The point passes through CommonUtils.baiduToAmapOffset before it is stored.
					// The matching RouteCalActivity result code is then set so the caller can tell
					// which endpoint was stored.
					CommonData.getInstance().setRouteCalStartPt(
							CommonUtils.baiduToAmapOffset(pt));
					setResult(RouteCalActivity.MAP_SELECT_START);
				} else {
					CommonData.getInstance().setRouteCalEndPt(
							CommonUtils.baiduToAmapOffset(pt));
					setResult(RouteCalActivity.MAP_SELECT_END);
				}
				finish();
			}
		});
	}

	private void findViews() {
		mMapView = (MapView) findViewById(R.id.mapView);
		// The controller is taken from the view once and reused in init for centring and zoom.
		mMapController = mMapView.getController();
	}

	private void init() {
		mMapView.setDoubleClickZooming(true);
		// Opens at the stored local location, not at any previously selected point, using zoom
		// level 18.
		mMapController.setCenter(CommonData.getInstance().getLocalLoc());
		mMapController.setZoom(18.0f);
		mLocationOverlay = new MyLocationOverlay(mMapView);
		LOG.d("get loc data "
				+ CommonData.getInstance().getLocData().direction);
		// The overlay gets the stored location data once, including the direction logged above; it
		// is not updated again in this class.
		mLocationOverlay.setData(CommonData.getInstance().getLocData());
		mLocationOverlay.enableCompass();
		// 添加定位图层
		mMapView.getOverlays().add(mLocationOverlay);


		// Redraws the map so the newly added location overlay appears.
		mMapView.refresh();
	}

	private void showPop() {
		Drawable marker = getResources().getDrawable(R.drawable.ic_add_pos);  //得到需要标在地图上的资源
		BitmapDrawable bd = (BitmapDrawable) marker;              //得到该图片的信息
		Bitmap popbitmap = bd.getBitmap();
		GeoPoint ptTAM = new GeoPoint(39915000, 116404000);
		pop.showPopup(popbitmap, ptTAM, 32);
	}

	/**
	 * Keeps only the first MyLocationOverlay found and drops every other overlay. Failures while
	 * clearing or refreshing are only printed, so teardown continues and the map view is then
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		// super.onDestroy runs before the map cleanup, so the base class finishes its teardown
		// first.
		super.onDestroy();
		if (mMapView != null) {
			MyLocationOverlay reserveOverlay = null;
			for (Overlay overlay : mMapView.getOverlays()) {
				if (overlay instanceof MyLocationOverlay) {
					reserveOverlay = (MyLocationOverlay) overlay;
					break;
				}
			}
			try {
				mMapView.getOverlays().clear();
				// If no MyLocationOverlay was found in the loop, reserveOverlay is still null and
				// that value is what gets added.
				mMapView.getOverlays().add(reserveOverlay);
				mMapView.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMapView.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view receives the same resume and pause calls as the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
