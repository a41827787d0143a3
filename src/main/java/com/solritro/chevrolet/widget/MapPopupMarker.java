/*
 * Places point-of-interest markers on an AMap map and supplies their info window. addMarkerToMap
 * converts a MyPoiInfo's Baidu coordinates to AMap coordinates, fills the one shared
 * MarkerOptions, and registers this object as the map's info window adapter and marker click
 * listener. The one-argument form also keeps the new marker in trackedMarker and opens its window.
 * getInfoWindow and getInfoContents inflate popup_marker and fill it through render. Marker clicks
 * are reported to the rest of the app as broadcasts with the action POPUPMARKER_ACTION and a type
 * extra.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonUtils;

public class MapPopupMarker implements  AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter{

	private Context          mContext    = null;
	private RelativeLayout   mPopupMarkerContainer = null;
	private MyPoiInfo        mPoiInfo    = null;
	private ImageButton      mLeftButton = null;
	private ImageButton      mRightButton= null;
	private TextView         mTitleText = null;
	private TextView         mAddressText = null;
	private RelativeLayout   mAddressLayout = null;
	
	private Integer          mPoiIndex   = 0;
	private AMap aMap = null;
	private LayoutInflater mInflater;
	// add variable for amap
	private MarkerOptions markerOption;
	/**
	 * The single marker owned by the one-argument addMarkerToMap; clear and the next such call
	 * destroy it, and onMarkerClick tells it apart from other markers.
	 */
	private Marker trackedMarker = null;
	
	public final static String POPUPMARKER_ACTION = "com.solritro.citroen.popupmarker_action";

	/**
	 * Values of the "type" extra: HOME for a click on the tracked marker while its window is
	 * closed, RESULT for a click on any other marker.
	 */
	public final static int POPUPMARKER_ACTION_HOME = 0;
	public final static int POPUPMARKER_ACTION_RESULT = 1;
	
	/**
	 * Leaves mContext and aMap null, so methods that use them need an instance built with the
	 * other constructor.
	 */
	public MapPopupMarker(Context context, AttributeSet attrs) {
	}
	
	public MapPopupMarker(Context context, AMap map) {
		mContext = context;
		aMap = map;
		// One MarkerOptions is reused by every addMarkerToMap call, and each call overwrites all
		// the fields it sets.
		markerOption = new MarkerOptions();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Both window callbacks inflate a new popup_marker view on each call and fill it the same
		// way.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customerInfoWindow = (RelativeLayout)mInflater.inflate(R.layout.popup_marker, null);
		render(marker, customerInfoWindow); 
		return customerInfoWindow;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customerInfoWindow = (RelativeLayout)mInflater.inflate(R.layout.popup_marker, null);
		render(marker, customerInfoWindow); 
		return customerInfoWindow;
	}
	
	/**
	 * Removes the tracked marker from the map if one has been added.
	 */
	public void clear() {
		if (trackedMarker != null) {
			trackedMarker.destroy();
		}
	}
	
	/**
	 * 控件初始化工作
	 */
	public void render(Marker marker, View view) {
		// These fields are overwritten on each render, so the listener setters below act on the
		// most recently rendered window.
		mRightButton = (ImageButton) view.findViewById(R.id.ImageButtonRight);
		mTitleText = (TextView) view.findViewById(R.id.PoiName);
		mAddressText = (TextView) view.findViewById(R.id.PoiAddress);
		mAddressLayout = (RelativeLayout) view.findViewById(R.id.LinearLayoutPopup);
		String titile = marker.getTitle();
        // A null title or snippet is shown as empty text.
        if(titile!=null){
        	mTitleText.setText(titile);
        }else{
        	mTitleText.setText("");
        }
        String snippet = marker.getSnippet();
        if(snippet!=null){
        	mAddressText.setText(snippet);
        }else{
        	mAddressText.setText("");
        }

	}
	
	/**
	 * 添加Marker到地图中
	 */
	public Marker addMarkerToMap(final MyPoiInfo item, int resId) {
		mPoiInfo  = item;
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		// Converts the same way as the one-argument overload: degrees to Baidu microdegrees, then
		// an offset to AMap coordinates, then back to degrees.
		GeoPoint loc = new GeoPoint((int)(item.getMyLatLng().lat*1E6), (int)(item.getMyLatLng().lng*1E6));
		com.amap.mapapi.core.GeoPoint mgeoPoint = CommonUtils.baiduToAmapOffset(loc);
		LatLng mLatLng = new LatLng(mgeoPoint.getLatitudeE6()/1E6, mgeoPoint.getLongitudeE6()/1E6);
		markerOption.position(mLatLng);// 设置marker的坐标
		markerOption.title(item.getTitle());// 标题
		markerOption.snippet(item.getAdress()); // 详情
		markerOption.perspective(true);// 设置近大远小
		markerOption.draggable(false);// 不可拖拽
		markerOption.setFlat(false);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId)));
		// The field trackedMarker is not replaced, so clear() leaves this marker, and clicks on it
		// broadcast the RESULT type.
		return aMap.addMarker(markerOption);
	}



	/**
	 * 添加Marker到地图中
	 */
	public void addMarkerToMap(final MyPoiInfo item) {
		mPoiInfo  = item;
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		// baidu to gaode coordinate offset
		GeoPoint loc = new GeoPoint((int)(item.getMyLatLng().lat*1E6), (int)(item.getMyLatLng().lng*1E6));
		com.amap.mapapi.core.GeoPoint mgeoPoint = CommonUtils.baiduToAmapOffset(loc);
		// Microdegrees are divided back into degrees, e.g. 31230456 gives 31.230456.
		LatLng mLatLng = new LatLng(mgeoPoint.getLatitudeE6()/1E6, mgeoPoint.getLongitudeE6()/1E6);
		markerOption.position(mLatLng);// 设置marker的坐标
		markerOption.title(item.getTitle());// 标题
		markerOption.snippet(item.getAdress()); // 详情
		markerOption.perspective(true);// 设置近大远小
		markerOption.draggable(false);// 不可拖拽
		markerOption.setFlat(false);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mark_map)));
		// Only one tracked marker exists at a time, because the previous one is destroyed before
		// the new one is added.
		if(trackedMarker!=null){
			trackedMarker.destroy();
		}
		trackedMarker = aMap.addMarker(markerOption);
		// Opens the window at once; the window is built through this adapter, so render runs.
		trackedMarker.showInfoWindow();
	}

	/**
	 * Does nothing for a button whose field is still null; mRightButton is set only by render.
	 */
	public void setButtonClickListener(View.OnClickListener l, boolean bLeftButton) {
		if(bLeftButton) {
			if (mLeftButton != null) {
				mLeftButton.setOnClickListener(l);
			}
		} else {
			if (mRightButton != null) {
				mRightButton.setOnClickListener(l);
			}
		}
	}
	
	/**
	 * 给名称添加点击事件
	 * @param l
	 */
	public void setOnNameClickListener(View.OnClickListener l) {
		// Needs render to have run first, because mAddressLayout is set only there.
		mAddressLayout.setOnClickListener(l);		
	}

	/**
	 * onClick, onMapLoaded, the drag callbacks and onInfoWindowClick do nothing; addMarkerToMap
	 * registers only the info window adapter and the marker click listener.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onMapLoaded() {
		
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		
		
		
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
		
		
	}

	/**
	 * 点击InfoWindow处理
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A click on the tracked marker closes its open window, or broadcasts HOME if the window
		// is closed; a click on any other marker broadcasts RESULT with the marker id, so the
		// receiver can tell which marker it was.
		if(marker.equals(trackedMarker)){
			if(trackedMarker.isInfoWindowShown()){
				trackedMarker.hideInfoWindow();
			}else{
				Intent i = new Intent();
				i.putExtra("type", POPUPMARKER_ACTION_HOME);
				i.setAction(MapPopupMarker.POPUPMARKER_ACTION);
				mContext.sendBroadcast(i);
			}
		}else{
			Intent i = new Intent();
			i.putExtra("type", POPUPMARKER_ACTION_RESULT);
			i.putExtra("id", marker.getId());
			i.setAction(MapPopupMarker.POPUPMARKER_ACTION);
			mContext.sendBroadcast(i);
		}
		// Returning false does not mark the click as consumed by this listener.
		return false;
	}
	
	
	
}
