/*
 * Static helpers for a navigation app that mixes Baidu and Amap map types. They read text assets,
 * measure distance and bearing between points in micro-degrees (E6), convert points and POI
 * objects between the two map APIs, and convert screen units. They also show prompts for missing
 * network or speech support, and turn a scheme URL into a MyPoiInfo by way of splitUrl and
 * BaiduToBaiduOffset. A POI goes to the navigator along sendDest, requestBTService and
 * postPoiToNavi, and reservation sets an alarm. State is read from NaviAsstApp, CommonData and
 * UserData.
 */
package com.solritro.chevrolet.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.safetrip.u.ll;

import com.amap.api.services.core.LatLonPoint;
import com.amap.mapapi.core.PoiItem;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.view.BaseActivity;
import com.solritro.chevrolet.view.InsertFindBTDeviceActivity;
import com.solritro.chevrolet.view.InsertWifiApActivity;
import com.solritro.chevrolet.view.InsertWifiApWaitForLinkActivity;
import com.solritro.chevrolet.widget.AlarmReceiver;
import com.solritro.chevrolet.widget.DateTimeWheel;
import com.solritro.chevrolet.widget.DialogUtils;
import com.solritro.chevrolet.widget.MyLatLng;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.ProgressDialogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	private static final String TAG = "CommonUtils";
	//地图级别（从3级开始）对应的距离，单位：米
	public static int[] level2Meter= new int[]{ 
		 1000000,
         500000,
		 200000,
         100000,
         50000,
         30000,
         20000,
         10000,
         5000,
         2000,
         1000,
         500,
         200,
         100,
          50,
          25,
		  10,
		  5
		};

	/**
	 * Reads a text asset line by line and returns the lines joined with no separators between
	 * them, so a multi-line file comes back as one line.
	 */
	public static String getFromAssets(Context context, String fileName){
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			Reader reader = new InputStreamReader(in);   
			BufferedReader bufferReader = new BufferedReader(reader);  
			String line = bufferReader.readLine();
			while(line != null){
				result += line;
				line = bufferReader.readLine();
				LOG.d(line);
			}
			reader.close();
		} catch (Exception e) {
			// On any failure the text read so far is returned, so a missing asset yields an empty
			// string rather than an exception.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Below 1000 m the metres are truncated to an int, for example 999.9 gives "999 米"; otherwise
	 * two decimals of kilometres are used, for example 1234.5 gives "1.23 千米".
	 */
	public static String stringDistanceBetween(GeoPoint from, GeoPoint to){
		String stringDistance="";
		float distance = distanceBetween(from, to);
		if(distance < 1000){		
			stringDistance = (int)distance + " 米"; 
		}else{
			stringDistance = String.format("%.2f", distance/1000F) + " 千米";
		}

		return stringDistance;
	}
	/**
	 * 计算两点间的距离   单位：米
	 */
	@SuppressWarnings("deprecation")
	public static float distanceBetween(GeoPoint from, GeoPoint to){
		// Stays 0 when either point is null, so callers cannot tell a missing point from two equal
		// points.
		float distance = 0;
		if(from != null && to!= null){
			Location loc_from = new Location("gps");
			// E6 values are integer micro-degrees, so dividing by 1E6 gives decimal degrees, for
			// example 39152500 becomes 39.1525.
			loc_from.setLatitude(from.getLatitudeE6()/1E6);
			loc_from.setLongitude(from.getLongitudeE6()/1E6);

			Location loc_to = new Location("gps");
			loc_to.setLatitude(to.getLatitudeE6()/1E6);
			loc_to.setLongitude(to.getLongitudeE6()/1E6);

			// Location.distanceTo returns the distance in metres on the WGS84 ellipsoid.
			distance = loc_from.distanceTo(loc_to);
		}

		return distance;
	}
	
	/**
	 * Needs a non-null point, since a null converted point would be dereferenced; the point goes
	 * through baiduToAmapOffset and is then scaled from E6 to degrees.
	 */
	public static LatLonPoint convertToLatLonPoint(GeoPoint point){
		//转化坐标为国标
		com.amap.mapapi.core.GeoPoint pt = CommonUtils.baiduToAmapOffset(point);	
		return new LatLonPoint(pt.getLatitudeE6() / 1E6, pt.getLongitudeE6()/1E6);
	}

	/**
	 * 计算两点间的距离   单位：米
	 */
	@SuppressWarnings("deprecation")
	public static float distanceBetween(com.amap.mapapi.core.GeoPoint from, com.amap.mapapi.core.GeoPoint to){
		// Same calculation as the Baidu overload, for Amap points; 0 when either point is null.
		float distance = 0;
		if(from != null && to!= null){
			Location loc_from = new Location("gps");
			loc_from.setLatitude(from.getLatitudeE6()/1E6);
			loc_from.setLongitude(from.getLongitudeE6()/1E6);

			Location loc_to = new Location("gps");
			loc_to.setLatitude(to.getLatitudeE6()/1E6);
			loc_to.setLongitude(to.getLongitudeE6()/1E6);

			distance = loc_from.distanceTo(loc_to);
		}

		return distance;
	}
	/**
	 * Copies the E6 values unchanged and applies no offset, unlike baiduToAmapOffset.
	 */
	public static com.amap.mapapi.core.GeoPoint baiduGeoPointToAmap(GeoPoint point){
		if(point == null)
			return null;
		return new com.amap.mapapi.core.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
	}	
	/**
	 * 将百度的GeoPoint 转化为高德地图的GeoPoint，同时将偏移量去掉
	 * @param point 经度纬度为 * 1000000;
	 * @return
	 */
	public static com.amap.mapapi.core.GeoPoint baiduToAmapOffset(GeoPoint point){
		if(point == null)
			return null;
		// The result is built from the first two entries of the array ll.d returns, taken as
		// latitude then longitude in E6.
		int tmp[] = ll.d(point.getLatitudeE6(), point.getLongitudeE6());
		return new com.amap.mapapi.core.GeoPoint(tmp[0], tmp[1]);
	}	
	/**
	 * 将百度的GeoPoint 加上百度坐标偏移，返回百度地图的GeoPoint
	 * @param point 经度纬度为 * 1000000;
	 * @return
	 */
	public static GeoPoint BaiduToBaiduOffset(GeoPoint point){
		if(point == null)
			return null;
		// Uses ll.e, the same call as AmapToBaiduOffset, so the result depends only on the E6
		// values and not on the source type.
		int tmp[] = ll.e(point.getLatitudeE6(), point.getLongitudeE6());
		return new GeoPoint(tmp[0], tmp[1]);
	}	
	/**
	 * 将高德地图的GeoPoint 转化为百度地图的GeoPoint，同时加上百度坐标偏移
	 * @param point 经度纬度为 * 1000000;
	 * @return
	 */
	public static GeoPoint AmapToBaiduOffset(com.amap.mapapi.core.GeoPoint point){
		if(point == null)
			return null;
		int tmp[] = ll.e(point.getLatitudeE6(), point.getLongitudeE6());
		return new GeoPoint(tmp[0], tmp[1]);
	}
	/**
	 * 将高德地图的GeoPoint 直接转化为百度地图的GeoPoint，不处理偏移量
	 * @param point 经度纬度为 * 1000000;
	 * @return
	 */
	public static GeoPoint AmapGeoPointToBaidu(com.amap.mapapi.core.GeoPoint point){
		if(point == null)
			return null;
		return new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
	}
	/**
	 * 将百度的GeoPoint 转化百度地图坐标系，同时将偏移量去掉
	 * @param point 经度纬度为 * 1000000;
	 * @return
	 */
	public static GeoPoint DecodeBaiduGeoPoint(GeoPoint point){
		if(point == null)
			return null;
		int tmp[] = ll.d(point.getLatitudeE6(), point.getLongitudeE6());
		return new GeoPoint(tmp[0], tmp[1]);
	}	
	public static PoiItem MkPoiInfoToPoiItem(MKPoiInfo info){
		// Only the point is converted, through baiduToAmapOffset; uid, name and address are copied
		// as they are, and a null info throws.
		return new PoiItem(info.uid, baiduToAmapOffset(info.pt),info.name, info.address);
	}

	/**
	 * The point is copied with no offset handling, and uid is set to an empty string because an
	 * overlay item carries none.
	 */
	public static MKPoiInfo PoiItemToMKPoiInfo(OverlayItem item){
		MKPoiInfo info = new MKPoiInfo();
		info.pt = item.getPoint();
		info.name = item.getTitle();
		info.address = item.getSnippet();
		info.uid = "";
		return info;
	}
	
	/**
	 * Returns the argument unchanged.
	 */
	public static MyPoiInfo MkPoiInfoDecode(MyPoiInfo info){
		return info;
	}
	/** 
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; at density 1.5, 11 dp gives
		// 16.5 + 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse of dip2px with the same rounding; at density 1.5, 17 px gives 11.33 + 0.5,
		// which is 11 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取屏幕高度 像素
	 */
	public static int getScreenHeightPixels(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	/**
	 * 获取屏幕宽度 像素
	 */
	public static int getScreenWidthPixels(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	/**
	 * 获取屏幕密度
	 */
	public static int getScreenDPI(Context context){
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static String getStringByResId(int ResId){
		// Reads through the application's static context, so NaviAsstApp.mContext must be set
		// before this is called.
		return NaviAsstApp.mContext.getResources().getString(ResId);
	}
	
	public static Drawable getDrawableByResId(Context context, int ResId){
		return context.getResources().getDrawable(ResId);
	}

	public static void call(Activity activity,String phoneNumber) {
		String tel = "tel://" + phoneNumber.trim();
		// ACTION_DIAL only opens the dialer with the number filled in and places no call; the
		// number is trimmed first and must not be null.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
		activity.startActivity(intent);
	}
	/**将图片转向,角度为正表示顺时针旋转,负值表示逆时针旋转
	 * @param src
	 * @param degree
	 * @return
	 */
	public static Bitmap rotate(Bitmap src, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),src.getHeight(), matrix, true);
	} 
	//计算两点间的夹角     
	public static  int calcAngle(GeoPoint pt1,GeoPoint pt2){
		int Angle = 0;    
		int deltaY = pt2.getLatitudeE6() - pt1.getLatitudeE6();    
		int deltaX = pt2.getLongitudeE6() - pt1.getLongitudeE6();    
		if (deltaX == 0 && deltaY == 0 ){
			//在同一个点，角度为指北针方向
		}
		else if (deltaX == 0) {
			//正北或者正南方向
			if(deltaY > 0){
				Angle = 0;
			}else{
				Angle = 1800;
			}      
		}else if(deltaY == 0){//正东或者正西方向        

			if(deltaX > 0 ){
				Angle = 900;
			}else{                
				Angle = 2700;            
			}        
		}else{
			double Angle_tmp = Math.atan2(deltaY,deltaX);    
			// atan2 gives the math angle counter-clockwise from east, and 900 minus it turns that
			// into a bearing from north; for deltaX equal to deltaY, both positive, atan2 is π/4,
			// which gives 450 and then 900 − 450 = 450.
			Angle =900 - (int) (Angle_tmp * 1800 / Math.PI + 0.5);     
			if(Angle < 0 )
			{           
				// Bearings west of north come out negative and wrap into range here, for example
				// −450 becomes 3150.
				Angle = Angle + 3600;    
			}        
		}    
		return Angle; 

	}     

	/**
	 * Check the network(WiFi, GPRS or Edge) statues.
	 * @param activity
	 * @return
	 */
	public static boolean networkStatus(final Activity activity) {   
		boolean networkAvaileble;
		ConnectivityManager conManager = (ConnectivityManager) activity		
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo(); 
		// Only an active network that reports itself available counts; anything else shows the
		// prompt.
		if(activeNetInfo != null && activeNetInfo.isAvailable()){ 
			networkAvaileble = true;
		}else{ 
			AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle("没有可用的网络")
					.setMessage("是否对网络进行设置？");
			b.setPositiveButton("设置", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) {  
					// Above API 13 the general settings screen opens; older releases open the
					// wireless settings screen.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
						activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS)); 
					}else {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				} 
			}).setNeutralButton("跳过", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					dialog.cancel();
				} 
			}).show();  
			// Returns false at once while the dialog is still shown, so callers should not wait
			// for the user's choice.
			networkAvaileble = false;
		}  
		return networkAvaileble; 
	}

	public static boolean isSupportVoiceRecognizer(Context context){
		boolean ret = false;
		
		PackageManager pm=context.getPackageManager();
		// Asks the package manager which activities handle the speech recognition intent; an empty
		// list means no recognizer is installed and an info dialog is shown.
		List<ResolveInfo> activities = pm.queryIntentActivities(  
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);   
		if (activities.size() == 0)   {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("此设备不支持语音检索！");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();

		}
		else   
		{
			ret = true;
		}
		return ret;
	}
    public static GeoPoint getPntFromIntent(Intent intent){
    	GeoPoint pt = CommonData.getInstance().getLocalLoc();
    	int lat = intent.getIntExtra("lat", 0);
    	int lon = intent.getIntExtra("lon", 0);
    	// Either extra missing or zero falls back to the stored local location, so a real point on
    	// the equator or the prime meridian is also replaced.
    	if(lat == 0 || lon == 0)
    		return pt;
    	return new GeoPoint(lat, lon);
    }
    public static void setPntToIntent(Intent intent, GeoPoint pt){
    	// Writes E6 values under the same "lat" and "lon" keys that getPntFromIntent reads; pt
    	// must not be null.
    	intent.putExtra("lat", pt.getLatitudeE6());
    	intent.putExtra("lon", pt.getLongitudeE6());   
    }
    
	/**
	 * level2Meter is indexed by level − 3, so level 3 gives 1000000 and level 13 gives index 10,
	 * which is 1000; levels above 17 are pinned to 50, the entry for level 17.
	 */
	public static int mapLevelToMeter(int level){
		if(level < 3){
			return 1000000;
		}else if(level > 17){
			return 50;
		}else{
			Log.d(TAG, "level " + level + " " + level2Meter[level - 3]);
			return level2Meter[level -3];
		}
	}
	/**
	 * Same as mapLevelToMeter, but covers all 18 entries up to level 20 (index 17, which is 5).
	 */
	public static int mapLevelToMeterEX(int level){
		if(level < 3){
			return 1000000;
		}else if(level > 20){
			return 5;
		}else{
			Log.d(TAG, "level " + level + " " + level2Meter[level - 3]);
			return level2Meter[level -3];
		}
	}
	public static void hideKeyboard(Activity activity, EditText editor) {
		LOG.d("hidden keyboard");
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null editor skips the hide, since no window token is available.
		if (editor != null) {
			imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Activity activity){
		LOG.d("show keyboard ");
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(null != imm){
			// toggleSoftInput shows the keyboard when it is hidden and may hide it when it is
			// already shown.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public static HashMap<String, String> splitUrl(String url) {
		// Takes the text after the first '?'; with no '?' indexOf returns −1, so the whole string
		// is parsed as the query.
		String str = url.substring(url.indexOf("?") + 1, url.length());
		String[] strs = str.split("&");
		HashMap<String, String> map = new HashMap<String, String>();
		for(int x = 0; x < strs.length; x ++){
			String[] keyValue = strs[x].split("=");
			// A pair with no '=' or more than one '=' is dropped, values are not URL-decoded here,
			// and a repeated key keeps its last value.
			if (keyValue.length == 2) {// 只允许使用有“赋值号”的参数项
				LOG.d("split url " + keyValue[0] + 
						" " + keyValue[1]);
				map.put(keyValue[0], keyValue[1]);
			}
		}
		return map;
	}

	/**
	 * Returns null for null or empty text, and null when the text names neither scheme or lacks a
	 * two-part "ll" parameter.
	 */
	public static MyPoiInfo getPoiItemFromScheme(String text) {
		MyPoiInfo poiItem = null;

		LOG.d("get Poi Item from scheme " + text);
		if (text != null && text.length() >= 1) {
			if (text.contains("chevrolet")
					|| text.contains("chevyasst")) {
				HashMap<String, String> map = splitUrl(text);
				
				if(map.get("lat") != null && map.get("lng") == null) {
				}				
				// "ll" carries "latitude,longitude" in decimal degrees and is required.
				String ll = map.get("ll");
				if (ll == null) {
					return null;
				}
				final String[] latLonParts = ll.split(",");
				if(latLonParts != null && latLonParts.length == 2){
					//latitude=39.1525,longitude=116.234
					GeoPoint point = new GeoPoint(Double.valueOf(Float.valueOf(latLonParts[0]) * 1E6).intValue(), 
							Double.valueOf(Float.valueOf(latLonParts[1]) * 1E6).intValue());
					String tmp = map.get("title");
					if(tmp != null){
						try {
							tmp = URLDecoder.decode(tmp, "UTF-8");
						} catch (Exception e) {
							tmp = null;
						}
					}
					// A missing title, or one that fails to decode, becomes "未命名", while a missing
					// or undecodable address stays null.
					if(tmp == null){
						tmp = "未命名";
					}
					final String poi_name = tmp;
					tmp= map.get("addr");
					if(tmp != null){
						try {
							tmp = URLDecoder.decode(tmp, "UTF-8");
						} catch (Exception e) {
							tmp = null;
						}
					}
					final String poi_addr = tmp;
					
					LOG.d("get Poi Item from scheme " + poi_name + "addr: " + poi_addr);
					// Math.random makes a new id on every call, so parsing the same URL twice
					// gives different ids.
					final String poi_id = "NAVIASST_"+String.valueOf(Math.random()*1000);

					poiItem = new MyPoiInfo();
					poiItem.setId(poi_id);
					poiItem.setTitle(poi_name);
					poiItem.setAdress(poi_addr);
					// Ordinary POIs keep the point after BaiduToBaiduOffset; the MYCHEVY branch
					// below swaps it back to the raw parsed point.
					MyLatLng latlng = new MyLatLng(BaiduToBaiduOffset(point));
					poiItem.setMyLatLng(latlng);
					String from =map.get("from");
					// 类型：1 来自MYCHEVY，0 普通POI
					if (from != null){
						if (from.equalsIgnoreCase("MYCHEVY")){
							poiItem.setePoiType(1);
							latlng = new MyLatLng(point);
							poiItem.setMyLatLng(latlng);
						} else {
							poiItem.setePoiType(0);
						}
					} else
						poiItem.setePoiType(0);
					if (map.get("tel") != null)
						poiItem.setTelephone(map.get("tel"));
					return poiItem;
				}
			}
		} else {
			return null;
		}
		return poiItem;
	}
	
	public static boolean isPhoneNumberValid(String phoneNumber)
	{
		boolean isValid = false;
		// Three digit groups with an optional parenthesised area code and an optional '-' or space
		// between groups; for example "010-1234-56789" matches as 3, 4 and 5 digits.
		String expression = "^\\(?(\\d{3,4})\\)?[- ]?(\\d{3,4})[- ]?(\\d{5,8})$";
		String expression2 = "^\\(?(\\d{3,4})\\)?[- ]?(\\d{3,6})[- ]?(\\d{4,6})$";
		/*创建Pattern*/
		Pattern pattern = Pattern.compile(expression);
		/*将Pattern 以参数传入Matcher作Regular expression*/
		Matcher matcher = pattern.matcher(phoneNumber);
		Pattern pattern2 = Pattern.compile(expression2);
		pattern2.matcher(phoneNumber);
		// The result depends only on the first expression.
		if(matcher.matches())
		{
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Sends the POI over Bluetooth when the last connection type was 1 and over the Wi-Fi hotspot
	 * otherwise; when no link is ready, a dialog offers to open the matching pairing or hotspot
	 * screen.
	 */
	public static void sendDest(final Activity activity, final MyPoiInfo item){		

		// 1: 蓝牙连接，3: 蓝牙已连接状态
		if (1 == UserData.getInstance().getLastConnectType()){
			// With Bluetooth off this only requests enabling it and sends nothing, so the user
			// must try again once it is on.
			if (requestBTService()){
				if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED) {
					postPoiToNavi(activity, item);
				}else {
					DialogUtils.showDialog(activity, 
							activity.getString(R.string.dialog_title_not_connect_device), 
							activity.getString(R.string.dialog_content_pair_device),
							activity.getString(R.string.app_ok), 
							activity.getString(R.string.app_cancel),
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtils.dismissDialog();
							Intent serverIntent = new Intent(activity, InsertFindBTDeviceActivity.class);
							// The result comes back to the activity's onActivityResult under
							// REQUEST_CONNECT_DEVICE.
							activity.startActivityForResult(serverIntent, BaseActivity.REQUEST_CONNECT_DEVICE);
						}
					}, null);

				}
			}
		} else {
			if (CommonData.getInstance().getWifiApUseFul()){
				postPoiToNavi(activity, item);
			}else {
				DialogUtils.showDialog(activity, 
						activity.getString(R.string.dialog_title_not_connect_device), 
						activity.getString(R.string.dialog_content_pair_device),
						activity.getString(R.string.app_ok), 
						activity.getString(R.string.app_cancel),
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog();
						// An enabled hotspot goes straight to waiting for the navigator to join;
						// otherwise the hotspot setup screen opens.
						if (NaviAsstApp.getWifiApAdmin().isApEnabled()){
							Intent serverIntent = new Intent(activity, InsertWifiApWaitForLinkActivity.class);
							activity.startActivity(serverIntent);
						} else{
							Intent serverIntent = new Intent(activity, InsertWifiApActivity.class);
							activity.startActivity(serverIntent);
						}
					}
				}, null);

			}
		}
	}

	/**
	 * Returns true only when Bluetooth was already enabled, after asking the service to check the
	 * device; otherwise it asks to enable Bluetooth and returns false.
	 */
	public static boolean requestBTService(){
		if (!NaviAsstApp.getShareBTService().isBluetoothEnabled()){
			NaviAsstApp.getShareBTService().enableBluetooth();		
		} else {
			NaviAsstApp.getShareBTService().checkBTDeviceReady();
			return true;
		}
		return false;
	}
	public static void postPoiToNavi(Context activity, MyPoiInfo item){
		// Posts the POI with argument 0, then shows the success icon and message for 1000 ms.
		NaviAsstApp.getAPI().PostPlaceInfo(item,0);
		ProgressDialogUtils.showProgressDialog(activity, getStringByResId(R.string.toast_send_succ), 
				activity.getResources().getDrawable(R.drawable.icon_succ), 1000);
	}
	//字符串化路程距离显示
	public static String stringDistance(int distance){
		String s = "";
		if(distance < 1000){
			s = distance + "米";
		}else{
			// The pattern gives one decimal and the unit, so 1500 becomes "1.5千米", and exactly
			// 1000 becomes "1.0千米".
			DecimalFormat df = new DecimalFormat("#.0千米");
			s = df.format(distance/1000D);
		}		
		return s;
	}
	
	//字符串化时间显示
	public static String stringTime(int min){
		// Whole days come first; for example 1500 minutes is 1 day with 60 left, which gives "1天
		// 1小时".
		int day = min/(24 * 60);
		String ret = "";
		if(day == 0){
			int hour = min/(60);
			if(hour == 0){
				ret = min + "分钟";
			}else{
				// Under a day, zero minutes are left out, so 120 gives "2小时" and 125 gives
				// "2小时5分钟"; 0 gives "0分钟".
				int m = min % 60;
				if(m > 0){
					ret = hour + "小时" + min % 60 + "分钟";
				}else{
					ret = hour + "小时";
				}
			}
		}else{
			ret = day + "天 ";
			int hour = (min % (24 * 60))/60;
			if(hour > 0){
				ret += hour + "小时";
			}
			int m = (min % (24 * 60))%60;
			if(m > 0){
				ret += m + "分钟";
			}
		}		
		
		return ret;
	}
	
	/**
	 * Shows a date-time wheel; on OK, an alarm to AlarmReceiver is set for `time` minutes before
	 * the chosen moment, carrying the POI as a string.
	 */
	public static void reservation(final Context activity, final PoiItem poiItem, final int time){
		
		final DateTimeWheel wheel = new DateTimeWheel(activity, null);
		DialogUtils.showViewDialog(activity, 
				activity.getString(R.string.title_date_picker), 
				wheel,
				activity.getString(R.string.app_ok), 
				activity.getString(R.string.app_cancel), 
				new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						Calendar alert = wheel.getDateTimeWheel();
						Calendar now = Calendar.getInstance(Locale.CHINESE);
						// The chosen moment, not the earlier alarm time, is checked against now,
						// so a choice in the past shows the failure icon for 2000 ms.
						if (alert.getTimeInMillis() < now.getTimeInMillis()){
							ProgressDialogUtils.showProgressDialog(activity, 
									CommonUtils.getStringByResId(R.string.toast_send_delay_failed), 
									activity.getResources().getDrawable(R.drawable.icon_failed),
									2000);
							
						} else {
							Intent intent = new Intent(activity, AlarmReceiver.class);
							intent.putExtra("poi_item", 
									(CommonData.getInstance().PoiItemToObject(poiItem)).toString());
							// Every reservation uses request code 0 and the same receiver, so
							// set() replaces any earlier pending reservation alarm, and the
							// PendingIntent takes this reservation's place.
							PendingIntent pi = PendingIntent.getBroadcast(activity,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
							am.set(AlarmManager.RTC,
									alert.getTimeInMillis()-time*60*1000,pi); 
							
							SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH时mm分");
							ToastUtil.showToast("已经成功预约，将在"+ sdf.format(alert.getTimeInMillis()-time*60*1000)+
									"提示发送"+poiItem.getTitle()+"到您的导航仪。", 3000);
						}
						// The dialog is dismissed in both branches.
						DialogUtils.dismissDialog();
					}
			
		},
		new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				DialogUtils.dismissDialog();
			}
		});	
	}
}
