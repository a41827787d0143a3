/*
 * Acts as the AMap location source: once the map activates it, it asks LocationManagerProxy for
 * periodic fixes and receives them in onLocationChanged(AMapLocation). Each handled fix goes to
 * the map's own listener to draw the location layer and moves a marker. It is then converted to
 * microdegree GeoPoints, offset through CommonUtils and stored in the CommonData singleton for the
 * rest of the app. The first fix also sends a LOCATION_ACTION broadcast, saves the position
 * through UserData and centres the camera on it. Fixes are handled only between activate and
 * deactivate, which set and clear the map's listener.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.UserData;

import java.util.ArrayList;

public class MyLocationOverlayProxt  implements  LocationSource,AMapLocationListener{

	public static final String LOCATION_ACTION = "com.solritro.citroen.location_action";
	
	private static final int location_icon_width=10;
	
	private Context mContext;
	
	private Location mLocation;

	private Location mLastLocation;
	
	private AMap aMap;
	
	/**
	 * Set on the first handled fix and never cleared, so the broadcast, the UserData save and the
	 * camera move happen once per instance.
	 */
	private boolean bFirstFix =false;
	
	private LocationSource.OnLocationChangedListener mListener;
	
	//定位管理对象
	private LocationManagerProxy mAMapLocationManager;


	private float mCurDensity = 0;
	
	private MyLocationStyle myLocationStyle;
    private Marker marker;
	
	/**
	 * Copies the fix and points both fields at that one copy, which getMyLocationPoint and
	 * getLastFix read; fixes arriving in onLocationChanged(AMapLocation) never update these
	 * fields.
	 */
	public void locationChanged(Location location) {
		mLastLocation = new Location(location);
		mLocation = mLastLocation;
	}

	
	
	
	
	public MyLocationOverlayProxt(Context context,AMap aMap){
		super();
		this.aMap = aMap;
		this.mContext = context;
		DisplayMetrics dm = new DisplayMetrics();  
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
        display.getMetrics(dm);
        this.mCurDensity = dm.density;
        
		myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
        myLocationStyle.strokeColor(Color.BLACK);
        // The fill colour is derived from screen density: with density 2.0, (int)(2.0*10)*2 gives
        // 40, so the fill is argb(25, 0, 40, 40), mostly transparent.
        myLocationStyle.radiusFillColor(Color.argb(25, 0,  (int)(mCurDensity*location_icon_width)*2,  (int)(mCurDensity*location_icon_width)*2));
        myLocationStyle.strokeWidth(0.1f);   

		//marker
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
        marker = aMap.addMarker(new MarkerOptions()
        .anchor(0.5f, 0.5f).icons(giflist)
        .period(50));
        
        this.aMap.setMyLocationStyle(myLocationStyle);
		
		//带方向
        this.aMap.setMyLocationRotateAngle(180);
		// The source is registered before the layer is enabled, so the map has this object to
		// activate with its listener.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(1);
	}
	
	
	public GeoPoint getMyLocationPoint(){
		// Scales degrees by 1E6 and truncates to int, so latitude 31.5 gives 31500000; returns
		// null until locationChanged has been called.
		return (mLocation != null) ? new GeoPoint((int)(mLocation.getLatitude()*1E6), (int)(mLocation.getLongitude()*1E6)) : null;
	}
	
	public Location getLastFix() {
		return mLastLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}
	
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
		    mListener.onLocationChanged(aLocation);
		    //marker
		    marker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
		    
		    GeoPoint point = new GeoPoint((int)(aLocation.getLatitude() * 1E6),(int)(aLocation.getLongitude() * 1E6));
		    //坐标偏移转换
            GeoPoint tmp_loc = CommonUtils.BaiduToBaiduOffset(point);
		    BDLocation location = new BDLocation();
		    location.setLatitude(tmp_loc.getLatitudeE6()/1E6);
		    location.setLongitude(tmp_loc.getLongitudeE6()/1E6);
			// The offset position is stored as the app-wide local location, and the block below
			// runs only when CommonData then reports one.
			CommonData.getInstance().setLocalLoc(new GeoPoint((int) (location.getLatitude()*1E6),(int) (location.getLongitude()*1E6)));
			if(CommonData.getInstance().getLocalLoc()!=null){
				LocationData locData = new LocationData();
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = aLocation.getAccuracy();
				locData.direction = -1;
				CommonData.getInstance().setLocData(locData);

				if(!bFirstFix){
	        		Intent intent = new Intent();
	        		intent.setAction(LOCATION_ACTION);
	        		mContext.sendBroadcast(intent);
					bFirstFix = true;
					
					//存储第一次定位的位置
					UserData.getInstance().saveLastLocation(new GeoPoint((int) (location.getLatitude()*1E6),(int) (location.getLongitude()*1E6)));
					//第一次定位移动地图到中心位置
					if(aMap != null){
						// The stored position is converted back with baiduToAmapOffset before the
						// camera moves, at one zoom level below the map's maximum.
						com.amap.mapapi.core.GeoPoint amapPoint = CommonUtils.baiduToAmapOffset(CommonData.getInstance().getLocalLoc());
						LatLng mLatLng = new LatLng(amapPoint.getLatitudeE6()/1E6, amapPoint.getLongitudeE6()/1E6);
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, aMap.getMaxZoomLevel()-1));
					}
				}
			}
		}
	}


	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Repeated calls only replace the listener and keep the running manager; updates are
		// requested only on the first activation after construction or after deactivate.
		mListener = listener;
		if (mAMapLocationManager == null) {
			// 50*40, that is 2000, and 10 are passed as the interval and distance arguments, and
			// the results come back to this object as its AMapLocationListener.
			mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
			//此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
			//注意设置合适的定位时间的间隔，并且在合适时间调用removeUpdates()方法来取消定位请求
			//在定位结束后，在合适的生命周期调用destroy()方法     
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 50*40, 10, this);
		}				
	}




	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the listener first turns any late fix into a no-op; the manager is released and
		// nulled so the next activate builds a fresh request.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	
}
