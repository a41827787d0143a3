/*
 * Extends the map SDK's my-location overlay so the app supplies positions itself. locationChanged
 * stores a copy of each fix, getMyLocationPoint converts it to the SDK's integer microdegree
 * point, and setMyMarker sizes the location icon by screen density before setting it and
 * refreshing the map.
 */
package com.solritro.chevrolet.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;

/**
 * 代理实现MyLocationOverlay类
 */
public class MyLocationOverlayProxy extends MyLocationOverlay {

	private static final int location_icon_width = 10;
	
	private Location mLocation;
	private Location mLastLocation;
	private MapView mMapView;
	/**
	 * Read once in the constructor and used only to scale the marker size.
	 */
	private float mCurDensity = 0;
	
	private Drawable drawable;
	
	public MyLocationOverlayProxy(Context context, MapView mapview) {
		super(mapview);
		mMapView = mapview;
		
		DisplayMetrics dm = new DisplayMetrics();
		Display curDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		curDisplay.getMetrics(dm);
		
		mCurDensity = dm.density;
		
		drawable = mapview.getResources().getDrawable(R.drawable.icon_location);
	}
	
	/**
	 * 当定位改变时调用，将定位对象传入
	 * @param location
	 */
	public void locationChanged(Location location) {
		// Copies the fix so later changes to the caller's object do not alter the stored one. Both
		// fields point to this same copy.
		mLastLocation = new Location(location);
		mLocation = mLastLocation;
	}
	
	public GeoPoint getMyLocationPoint() {
		if (mLocation != null) {
			// Multiplies degrees by one million and truncates, so a latitude of 39.9157035 becomes
			// 39915703. Returns null until a first fix arrives.
			return new GeoPoint((int)(mLocation.getLatitude() * 1e6), (int)(mLocation.getLongitude() * 1e6));
		}
		return null;
	}
	
	public Location getLastFix() {
		return mLastLocation;
	}
	
	/**
	 * 重新设置我的位置图标
	 */
	public void setMyMarker() {
		if (drawable != null 
				&& (drawable instanceof BitmapDrawable)
				&& (((BitmapDrawable) drawable).getBitmap() != null)) {
			// 设置图标四个参数，横纵坐标，横纵宽度
			drawable.setBounds(0, 0, (int) (mCurDensity * location_icon_width) * 2, (int) (mCurDensity * location_icon_width) * 2);
		}
		
		super.setMarker(drawable);
		// Refreshes the map so the new marker is drawn right away.
		mMapView.refresh();
	}
}
