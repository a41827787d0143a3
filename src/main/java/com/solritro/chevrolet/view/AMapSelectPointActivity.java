/*
 * Lets the user pick a route start or end point by panning a map. The intent flags decide which
 * point is being picked. The map opens centred on the stored current location at zoom 18. The
 * right navigation button saves the map centre into CommonData as the start or end point, sets the
 * matching RouteCalActivity result code and finishes.
 */
package com.solritro.chevrolet.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;

public class AMapSelectPointActivity  extends BaseMapActivity{
	private MapView mMapView; 
	private MapController  mMapController;
	private MyLocationOverlay mLocationOverlay = null;
	// 左侧返回按钮
	private ImageButton btn_back;
	// 导航栏文本标题
	private TextView txtTitleView;
	private Button btnCloseSearch;
	
	/**
	 * True means the picked point becomes the route start; it stays true unless the intent flags
	 * equal 1.
	 */
	private boolean bStart = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_amap_select);
		setupNavigationBar();
		findViews();
		// findViews must run before init, because init uses mMapView and mMapController. The
		// button listeners read mMapView only when tapped, after both have run.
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
				AMapSelectPointActivity.this.finish();

			}
		});
		
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		// Flags 0 selects the start point and 1 the end point. Any other value keeps bStart true
		// and leaves the title text unchanged.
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
				// The chosen point is whatever lies at the map centre when the button is pressed.
				// The result code tells the caller which CommonData point was just updated.
				GeoPoint pt = mMapView.getMapCenter();
				if (bStart) {
					CommonData.getInstance().setRouteCalStartPt(pt);
					setResult(RouteCalActivity.MAP_SELECT_START);
				} else {
					CommonData.getInstance().setRouteCalEndPt(pt);
					setResult(RouteCalActivity.MAP_SELECT_END);
				}
				AMapSelectPointActivity.this.finish();
			}
		});
	}
	
	private void findViews() {
		mMapView = (MapView)findViewById(R.id.mapView); 
		mMapController = mMapView.getController();
	}
	private void init(){
		mMapView.setDoubleClickZooming(true);
        // The stored location goes through CommonUtils.baiduToAmapOffset before it is used as the
        // map centre.
        mMapController.setCenter(CommonUtils.baiduToAmapOffset(CommonData.getInstance().getLocalLoc())); 
        mMapController.setZoom(18); 
        
      //显示当前位置的图标
     	mLocationOverlay = new MyLocationOverlay(this, mMapView);
     	mMapView.getOverlays().add(mLocationOverlay); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
