/*
 * Shows one point of interest on an AMap map. onCreate parses the "poi_item" extra into a
 * MyPoiInfo, converts its coordinates with CommonUtils.baiduToAmapOffset and centres the camera
 * there. Once the map has loaded, a delayed task places a MapPopupMarker whose button passes the
 * item to sendToNavi. Camera changes update the zoom buttons at once. The new centre and zoom are
 * reported to NaviAsstApp.getAPI().setMapCenter only after 300 ms with no further finished change,
 * using the shared handler and lookatRunnable.
 */
package com.solritro.chevrolet.view;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.mapapi.core.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.widget.MapPopupMarker;
import com.solritro.chevrolet.widget.MyPoiInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiMapViewActivity extends BaseMapActivity{
	
	private MapView mapView;
	private AMap aMap;
	private TextView txtTitleView;
	private ImageButton btn_back;
	private UiSettings mUiSettings;
	private Button btn_zoom_up;
	private Button btn_zoom_down;
	private Button btn_location;
	
	private MapPopupMarker mPopupMarker = null;
	private MyPoiInfo current_poi_item = null;
	
	/**
	 * Created on the main thread and shared by the centre-reporting, zoom-refresh and marker
	 * tasks, so all of them run on the UI thread; onDestroy clears every pending one.
	 */
	private Handler handler = new Handler();
	private boolean bMapMoved = false; 
	private Point lastClickPoint = null;//上次的触摸点
	private final float xtolerance = 10.0f;//最大容许误差
	private final float ytolerance = 10.0f;//最大容许误差
	 
	private int nmarkHeight = 0; //mark图层高度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_poi_map);
		setupNavigationBar();
		 
		String poiItemString = getIntent().getStringExtra("poi_item");
		try {
			// A malformed string makes onCreate return before mapView is assigned. The lifecycle
			// overrides and the zoom and location buttons null-check mapView for that case.
			JSONObject obj = new JSONObject(poiItemString);
			current_poi_item = CommonData.ObjectToMKPoiInfo(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		mapView = (MapView) findViewById(R.id.mapView);
		
		// 必须要写
		mapView.onCreate(savedInstanceState); 
		
		init();
		
		
		// 获取UI管理器插件
		mUiSettings = aMap.getUiSettings();
		//隐藏自带的缩放控件
		mUiSettings.setZoomControlsEnabled(false);
		//隐藏自带的定位按钮
		mUiSettings.setMyLocationButtonEnabled(false);
		//关闭定位图层
		aMap.setMyLocationEnabled(false);
		//隐藏自带的指南针
		mUiSettings.setCompassEnabled(false);
		//禁止自带的旋转手势
		mUiSettings.setRotateGesturesEnabled(false);
		
		// Degrees are scaled to integer microdegrees and truncated, e.g. latitude 31.2304 becomes
		// 31230400, then the converted point is divided back into degrees for LatLng.
		com.baidu.platform.comapi.basestruct.GeoPoint loc = new com.baidu.platform.comapi.basestruct.GeoPoint((int) (current_poi_item.getMyLatLng().lat * 1E6),
	                (int) (current_poi_item.getMyLatLng().lng * 1E6));
		GeoPoint location = CommonUtils.baiduToAmapOffset(loc);
		LatLng mLatLng = new LatLng(location.getLatitudeE6() / 1E6,
		        location.getLongitudeE6() / 1E6);
		
		// Starts two levels below the map's maximum zoom, e.g. a maximum of 20 gives 18.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, aMap.getMaxZoomLevel() - 2));
		
		mPopupMarker = new MapPopupMarker(this, aMap);
		// Reports the starting centre even if the camera never moves.
		setLookAt();
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				// Removing before posting means a burst of finished camera moves within 300 ms
				// produces a single report, from the last one.
				handler.removeCallbacks(lookatRunnable);
				handler.postDelayed(lookatRunnable, 300);
			}
			
			@Override
			public void onCameraChange(CameraPosition arg0) {
				// Zoom is truncated, so 3.9 counts as 3 and already disables zoom-out.
				setZoomBtnState((int)aMap.getCameraPosition().zoom);
			}
		});
		
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener(){

			@Override
			public void onMapLoaded() {
				// The marker is added 500 ms after the map reports loaded; onDestroy cancels this
				// if the screen closes first.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						addPoiOverlay();
					}
				}, 500);
			}
		});
		
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}
	
	/**
	 * Reads the current camera target, converts it to a microdegree GeoPoint and sends it with the
	 * truncated zoom level; any exception from the call is printed and swallowed.
	 */
	private Runnable lookatRunnable = new Runnable(){

		@Override
		public void run() {
			if ( mapView != null ) {
				try {
					com.baidu.platform.comapi.basestruct.GeoPoint pt = new com.baidu.platform.comapi.basestruct.GeoPoint(
							(int) (aMap.getCameraPosition().target.latitude * 1E6),
							(int) (aMap.getCameraPosition().target.longitude * 1E6));
					NaviAsstApp.getAPI().setMapCenter(pt, (int)aMap.getCameraPosition().zoom);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	private void setupNavigationBar(){
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PoiMapViewActivity.this.finish();
			}

		});
		
		Button btnCloseSearch = (Button) findViewById(R.id.btn_navibar_right);
		btnCloseSearch.setVisibility(View.VISIBLE);
		btnCloseSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupToRootView();
			}
		});
		txtTitleView = (TextView)findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_poi_detail));
		
		btn_zoom_up = (Button)findViewById(R.id.img_btn_zoom_up);
		btn_zoom_down = (Button)findViewById(R.id.img_btn_zoom_down);
		
		btn_zoom_down.setOnClickListener(btnClickListener);
		btn_zoom_up.setOnClickListener(btnClickListener);
		
		btn_location = (Button)findViewById(R.id.btn_location);
		btn_location.setOnClickListener(btnClickListener);
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			if (mapView == null) {
				return;
			}
			int nID = view.getId();
			switch(nID){
			case R.id.img_btn_zoom_up:
				aMap.moveCamera(CameraUpdateFactory.zoomIn());
				// The button state is read again 300 ms after the zoom step instead of immediately
				// after moveCamera.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						setZoomBtnState((int)aMap.getCameraPosition().zoom);
					}
					
				}, 300);
				break;
			case R.id.img_btn_zoom_down:
				aMap.moveCamera(CameraUpdateFactory.zoomOut());
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						setZoomBtnState((int)aMap.getCameraPosition().zoom);
					}
					
				}, 300);
				break;
			case R.id.btn_location:
				// Converts the stored local position the same way as the POI and pans to it with
				// animateCamera.
				GeoPoint gcj02LatLng = CommonUtils.baiduToAmapOffset(CommonData.getInstance().getLocalLoc());
				LatLng mLatLng = new LatLng(gcj02LatLng.getLatitudeE6() / 1E6, gcj02LatLng.getLongitudeE6() / 1E6);
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(mLatLng));
				break;
			}
		}
	};
	
	/**
	 * Level 3 or below disables zoom-out, 20 or above disables zoom-in, and anything between
	 * enables both.
	 */
	private void setZoomBtnState(int nLevel){
		if ( nLevel <= 3){
			btn_zoom_down.setEnabled(false);
			btn_zoom_up.setEnabled(true);
		}else if ( nLevel >= 20 ){
			btn_zoom_down.setEnabled(true);
			btn_zoom_up.setEnabled(false);
		}else{
			btn_zoom_down.setEnabled(true);
			btn_zoom_up.setEnabled(true);
		}
		
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomeActivity and finishes the activities
	 * above it; the explicit finish also ends this screen.
	 */
	public void popupToRootView() {
		Intent intent = new Intent();
		intent.setClass(PoiMapViewActivity.this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	public void setLookAt(){
		handler.removeCallbacks(lookatRunnable);
		handler.postDelayed(lookatRunnable, 300);
	}
	
	/**
	 * Gives the camera centre in microdegrees, or the stored local position when aMap was never
	 * set, as after a failed parse.
	 */
	public com.baidu.platform.comapi.basestruct.GeoPoint poiSearchCenter() {
		return aMap != null ? new com.baidu.platform.comapi.basestruct.GeoPoint((int) (aMap.getCameraPosition().target.latitude * 1E6),
				(int) (aMap.getCameraPosition().target.longitude * 1E6)) : CommonData
				.getInstance().getLocalLoc();
	}
	
	/**
	 * 向地图添加POI覆盖物
	 */
	private void addPoiOverlay() {
		showPopupMarker();
	}
	
	public void sendPoiToNavi(int resultindex) {
		// Only indexes of 1 or lower are forwarded; onSendAction always passes 1.
		if (resultindex <= 1) {
			sendToNavi(current_poi_item, resultindex);
		}

	}
	
	public void onSendAction() {
		sendPoiToNavi(1);
	}
	
	private void showPopupMarker() {
		if (mPopupMarker != null) {
			mPopupMarker.addMarkerToMap(current_poi_item);
			mPopupMarker.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSendAction();
				}
			}, false);

		}
	}
	
	private void clearPopupMarker(){
		// Only the reference is dropped, so later calls to showPopupMarker add nothing.
		if(mPopupMarker!= null){
			mPopupMarker = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// 必须要写
		if(mapView != null){
			mapView.onDestroy();
		}
		// Cancels the delayed centre report, zoom refresh and marker task so none of them touches
		// the destroyed map.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// 必须要写
		if(mapView != null){
			mapView.onResume();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// 必须要写
		if(mapView != null){
			mapView.onPause();
		}
		super.onPause();
	}
	
}
