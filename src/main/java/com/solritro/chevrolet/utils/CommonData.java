/*
 * Holds application-wide state as a lazily created singleton: the current location and address,
 * search history and recent searches, route inputs, device connection details and cached search
 * and review results. Creating it reads the two search lists from NaviAsstApp preferences as JSON.
 * It also binds one Baidu MKSearch, whose listener forwards each result to the single listener an
 * activity registers. Helpers convert POIs between JSON and the Baidu, AMap and app types, and
 * manage favorites and shared POIs kept in UserData's JSON objects. Search list changes stay in
 * memory until saveToPerference writes them back.
 */
package com.solritro.chevrolet.utils;

import android.content.Context;

import com.amap.api.services.poisearch.PoiResult;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.route.Route;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solritro.chevrolet.api.ShopReviewData;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.model.CityList;
import com.solritro.chevrolet.model.PoiShareItem;
import com.solritro.chevrolet.model.SearchHistoryItem;
import com.solritro.chevrolet.model.Shop;
import com.solritro.chevrolet.widget.MyLatLng;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.MySearch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Application 级数据 和 工具函数  适用于 各 Activity  Fragment  Service 等需要  改类用单实例模式
 */
public class CommonData {
	public final static String url_help = "http://help.example/na.htm";
	
	
	/**
	 * Offline map name; getCityId compares it case-insensitively with the keys of cid.txt, so it
	 * must be spelled like those keys.
	 */
	private String locality = "全国基础地图包";//当前离线地图名称
	/**
	 * Null until setLocalLoc or getLocalLoc runs. getCityCode and getCityName read this field
	 * directly, so their fallbacks apply only during that window.
	 */
	private GeoPoint localLoc;//用来数值实时定位的结果
	private String address="";
	private String cars="";
	private String dest_lon_lat = null;//目的地
	
	private boolean isUpdate = false;
	
	/**
	 * Space-separated lines supplied through SetCityDetailInfo; getTMCCityId takes the third token
	 * of the first matching line.
	 */
	private String[] CityDetailInfo; 

	/**
	 * -1 means getCityId has not found an id yet; 0 is stored when cid.txt cannot be parsed.
	 */
	private int cur_city_id = -1;
	/**
	 * Parsed contents of cid.txt, filled by getCityId on each lookup it performs.
	 */
	private JSONObject baiduCityIds = null; 
		
	/**
	 * Last Baidu POI search result, kept separately from the AMap result below.
	 */
	private MKPoiResult poi_result = null; 
	private PoiResult amap_poi_result = null;
	private ArrayList<SearchHistoryItem> array_history = null;//搜索历史记录
	private ArrayList<String> array_recent_search = null;//最近搜索
	private String mConnectedDeviceName = null;
	private String mConnectedDeviceAddress = null;
	
	private Shop mSharedShop = null;
	
	private Route mRoute = null;
	private int routeMode;
	private String routeCalStart;
	private String routeCalEnd;
	private  com.amap.mapapi.core.GeoPoint routeCalStartPt;
	private  com.amap.mapapi.core.GeoPoint routeCalEndPt;
	
	private ShopReviewData mReviewResult = null;
	
	private LocationData mLocData = null;
	

	private MKSearch mSearch = null;	// 搜索模块
	/**
	 * Receives every forwarded Baidu callback; only one is held at a time, and registering another
	 * replaces it.
	 */
	private MKSearchListener mActivitySearchListener = null;
	private MySearch mysearch = null;
	private ArrayList<Map<String, String>> busChildList;
	private MyPoiInfo reservationPoi;
	
	private boolean isRuning = false;
	
	private boolean iswifiuseful = false;
	private String xuhao=null;
	private String xuliehao=null;
	private boolean inputflag = true;
	
	/**
	 * 单实例模式
	 */
	private volatile static CommonData commonData=null;
	
	private CommonData(){
		//初始化自动保存的内容
		
		
		initPreferenceData();//读取首选数据
	}
	/**
	 * 单实例获得方法
	 * @return
	 */
	public static CommonData getInstance(){
		// Double-checked locking relies on the volatile field, which is set only once the instance
		// is ready. The constructor reads preferences through NaviAsstApp.mPref, and initSearchApi
		// needs NaviAsstApp.app, so both must exist before the first call.
		if(commonData==null){
			synchronized (CommonData.class) {
				if(commonData==null){
					CommonData data=new CommonData();
					data.initSearchApi();
					commonData=data;
				}
			}
		}
		
		return commonData;
	}
	
	//初始化百度搜索
	public void initSearchApi(){
		// Binds a new MKSearch to the app's map manager with searchListener. Calling this again
		// replaces mSearch, and the old object is no longer reachable from here.
		mSearch = new MKSearch();
		mSearch.init(NaviAsstApp.app.getMapMgr(), searchListener);
		
	}
	
	public void regiestSearchListener(MKSearchListener listener){
		mActivitySearchListener = listener;
	}
	
	/**
	 * When a preference key is absent, an empty list is installed so that later add calls have a
	 * list to work on. History is sorted after loading with SearchHistoryItem.createCompare, so
	 * its order follows that comparator rather than the stored order.
	 */
	public void initPreferenceData(){
		String search_history = NaviAsstApp.mPref
				.getString("SETTING_SEARCH_HISTORY", null);		
		if(search_history == null){
			setGsonHistory(new ArrayList<SearchHistoryItem>());
		}else{
			// The TypeToken keeps the element type, so items come back as SearchHistoryItem
			// objects rather than generic maps.
			Gson gson = new GsonBuilder().serializeNulls().create();		
			Type historyType = new TypeToken<ArrayList<SearchHistoryItem>>() {
			}.getType();
			setGsonHistory((ArrayList<SearchHistoryItem>) gson
					.fromJson(search_history, historyType));
			Collections.sort(array_history, SearchHistoryItem.createCompare());
		}
		
		String search_recent = NaviAsstApp.mPref
				.getString("SETING_SEARCH_RECENTLY", null);
		
		if(search_recent == null){
			setGsonRecent(new ArrayList<String>());
		}else{
			Gson gson = new GsonBuilder().serializeNulls().create();			
			Type recent_search_Type = new TypeToken<ArrayList<String>>() {
			}.getType();
			setGsonRecent((ArrayList<String>) gson.fromJson(
					search_recent, recent_search_Type));
		}		
	}
	
	/**
	 * Writes both lists under the same keys initPreferenceData reads, including the spelling
	 * SETING_SEARCH_RECENTLY. A null list skips its key and leaves the previously stored value in
	 * place.
	 */
	public void saveToPerference(){
		if(array_history != null){
			Gson gson = new GsonBuilder().serializeNulls().create();		
			Type historyType = new TypeToken<ArrayList<SearchHistoryItem>>() {
			}.getType();
			String history_string = gson.toJson(array_history, historyType);
			NaviAsstApp.mPref.edit().putString(
					"SETTING_SEARCH_HISTORY", history_string).commit();
		}
		
		if(array_recent_search != null){
			Gson gson = new GsonBuilder().serializeNulls().create();			
			Type recent_search_Type = new TypeToken<ArrayList<String>>() {
				}.getType();
			String recent_string = gson.toJson(array_recent_search,
					recent_search_Type);
			NaviAsstApp.mPref.edit().putString(
					"SETING_SEARCH_RECENTLY", recent_string).commit();
		}
		
	}
	
	/**
	 * Puts keyword at the front of the history. The case-insensitive match replaces an existing
	 * entry instead of adding a duplicate, and the new entry starts from that entry's stored
	 * search count.
	 */
	public void addToHistory(String keyword){
		
		long times = 1;
		int index = -1;
		if(array_history == null){
			array_history = new ArrayList<SearchHistoryItem>();
		}
		
		for (int i = 0; i < array_history.size(); ++i) {
			if (array_history.get(i).getKeyword().equalsIgnoreCase(keyword)) {
				index = i;
				times = array_history.get(i).getSearchTimes();
				break;
			}
		}
		
		if (index != -1) {
			array_history.remove(index);
		}
		
		// 列表为空时先放入“清空历史”条目
		if(array_history.size() == 0){
			// Every later entry is inserted at index 0, so this placeholder stays at the end.
			// Example: on an empty list, adding "a" then "b" gives b, a, placeholder.
			array_history.add(0, new SearchHistoryItem("清空历史搜索记录", times++, "icon_history"));
		}
		
		array_history.add(0, new SearchHistoryItem(keyword, times++,
				"icon_history"));
	}
	
	public com.amap.mapapi.core.GeoPoint getAmapLocalLoc(){
		
		// Converts the Baidu point through CommonUtils, so it inherits the default position from
		// getLocalLoc.
		return CommonUtils.baiduGeoPointToAmap(getLocalLoc());
		
	}
	
	/**
	 * Falls back to a fixed point given in microdegrees, latitude first, and stores it. Later
	 * getCityCode and getCityName calls then resolve against it too.
	 */
	public GeoPoint getLocalLoc(){
		if(localLoc==null)
			localLoc=new GeoPoint(39908703, 116397395);//默认位置
		return localLoc;
	}
	public void setLocalLoc(GeoPoint localLoc){
		this.localLoc=localLoc;
	}	
	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}
	//当前定位地址信息
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCars() {
		return cars;
	}
	public void setCars(String cars) {
		this.cars = cars;
	}
	
	public void setLocData(LocationData locData){
		mLocData = locData;
	}
	
	public LocationData getLocData(){
		return mLocData;
	}
	
	public String getCityCode(){
		// Returns an empty string only while localLoc is unset; otherwise CityList resolves the
		// code from the coordinates.
		return localLoc == null ? "" : CityList.getInstance().getCityCodeByGeoPoint(localLoc);
	}
	
	public String getCityName(){
		return localLoc == null ? "常州" : CityList.getInstance().getCityNameByGeoPoint(localLoc);
	}
	
	public String getCityName(int flag){
		return localLoc == null ? null : CityList.getInstance().getCityNameByGeoPoint(localLoc, 1);
	}
	
	/**
	 * Builds one MyPoiInfo per key, in key order. Each value must be a JSON object of the shape
	 * MyPoiInfoToObject writes. A null or empty object yields null, not an empty list, because
	 * names() returns null when there are no keys.
	 */
	public static List<MyPoiInfo>ObjectListFrom(JSONObject obj){
		if(obj==null || obj.names()==null){
			return null;
		}
		JSONArray keys=obj.names();
		int len=keys.length();
		List<MyPoiInfo> items = new ArrayList<MyPoiInfo>();
		for (int i = 0; i < len; i++) {
			
			MyPoiInfo mpi = ObjectToMKPoiInfo(obj.optJSONObject(keys.optString(i)));

			items.add(mpi);
		}

		return items;
	}
	/**
	 * 获得poi信息集合
	 */
	public static List<PoiShareItem>  PoiShareListFrom(JSONObject obj){
		// Each value is a string parsed by the PoiShareItem constructor. An entry that throws is
		// logged and skipped, so the list can be shorter than the key count. A null or empty
		// object yields null, which addPoiShareItem treats as under its limit.
		if(obj==null || obj.names()==null){
			return null;
		}
		JSONArray keys=obj.names();
		int len=keys.length();
		List<PoiShareItem> items = new ArrayList<PoiShareItem>();
		
		for (int i = 0; i < len; i++) {
			try{
				items.add(new PoiShareItem(obj.optString(keys.getString(i))));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		LOG.d("poi shared "+items.size());
		return items;
	}
	public static MyPoiInfo ObjectToMKPoiInfo(JSONObject obj){
  		// Reads lat and lon as degrees and scales them to microdegrees, so lat 31.5 becomes
  		// 31500000. A missing field gives NaN from optDouble, and the int cast turns NaN into 0.
  		GeoPoint pt= new GeoPoint((int) (obj.optDouble("lat")* 1E6), (int) (obj.optDouble("lon")* 1E6));
  		MyLatLng mLatLng = new MyLatLng(pt);
  		MyPoiInfo data = new MyPoiInfo();
  		data.setTitle(obj.optString("title"));
  		data.setAdress(obj.optString("snippet"));
  		data.setTelephone(obj.optString("tel"));
  		data.setId(obj.optString("id"));
  		data.setMyLatLng(mLatLng);
  		return data;
	}
	/**
	 * Stores coordinates as integer microdegrees from the AMap point, unlike MyPoiInfoToObject, so
	 * this output must be read back with ObjectToPoiItem. On a JSON error the partly filled object
	 * is still returned.
	 */
	public JSONObject PoiItemToObject(PoiItem item) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", item.getTitle());
			obj.put("snippet", item.getSnippet());
			obj.put("lat", item.getPoint().getLatitudeE6());
			obj.put("lon", item.getPoint().getLongitudeE6());
			obj.put("id", item.getPoiId());
			obj.put("tel", item.getTel());
			obj.put("type_code", item.getTypeCode());
			obj.put("tyle_des", item.getTypeDes());
			obj.put("ad_code", item.getAdCode());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}

	/**
	 * Writes the title, snippet, lat, lon, id and tel keys that ObjectToMKPoiInfo reads. That
	 * reader multiplies the coordinates by 1E6, so MyLatLng must hold degrees here.
	 */
	public JSONObject MyPoiInfoToObject(MyPoiInfo item) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", item.getTitle());
			obj.put("snippet", item.getAdress());
			obj.put("lat", item.getMyLatLng().lat);
			obj.put("lon", item.getMyLatLng().lng);
			obj.put("id", item.getId());
			obj.put("tel", item.getTelephone());
			obj.put("city", item.getCity());
			obj.put("ad_code", item.getAdCode());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}

	public static PoiItem ObjectToPoiItem(JSONObject obj){
		// Expects lat and lon already in microdegrees, as PoiItemToObject writes them, and
		// converts the Baidu point to AMap coordinates through CommonUtils. Missing fields become
		// 0 or empty strings.
		GeoPoint pt = new GeoPoint(obj.optInt("lat"), obj.optInt("lon"));
		com.amap.mapapi.core.GeoPoint apt = CommonUtils.baiduGeoPointToAmap(pt);
		PoiItem data = new PoiItem(obj.optString("id"), apt, obj.optString("title"), obj.optString("snippet"));
		data.setAdCode(obj.optString("ad_code"));
		data.setTel(obj.optString("tel"));
		return data;
	}
	
	public void setPoiPageResultA(MKPoiResult result) {
		poi_result = result;
	}
	
	public MySearch getMySearchObject(){
		return mysearch;
	}
	
	public void setMySearchObject(MySearch mysearch){
		this.mysearch= mysearch;
	}
	
	public MKSearch getSearchObject(){
		return mSearch;
	}
	
	public void setPoiPageResult(PoiResult result){
		amap_poi_result= result; 
	}
	
	public PoiResult getPoiPageResult(){
		return amap_poi_result;
	}
	
	public MKPoiResult getSearchResultObject(){
		return poi_result;
	}
	
	// 百度搜索 服务 监听
	private MKSearchListener searchListener = new MKSearchListener(){

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
			if (mActivitySearchListener != null){
				mActivitySearchListener.onGetWalkingRouteResult(result, iError);
			}
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
			if (mActivitySearchListener != null){
				mActivitySearchListener.onGetTransitRouteResult(result, iError);
			}
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result,
				int iError) {
			if (mActivitySearchListener != null){
				mActivitySearchListener.onGetSuggestionResult(result, iError);
			}
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int iError) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			if (mActivitySearchListener != null){
				mActivitySearchListener.onGetPoiResult(result, type, iError);
			}
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
			if (mActivitySearchListener != null){
			    mActivitySearchListener.onGetDrivingRouteResult(result, iError);
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			if (mActivitySearchListener != null){
			    mActivitySearchListener.onGetBusDetailResult(result, iError);
			}
		}

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			if (mActivitySearchListener != null){
				mActivitySearchListener.onGetAddrResult(result, iError);
			}
		}
	};
	
	/**
	 * Caps shared POIs at 99. The current count comes from parsing every stored item, and a new
	 * item is ignored once 99 are present. Items are keyed by their update time string, so two
	 * items with the same time overwrite each other. UserData saves the store after each add.
	 */
	public void addPoiShareItem(PoiShareItem item){
		//设置最大 数量限制为99
		List<PoiShareItem> items = PoiShareListFrom(UserData.getInstance().getPoiShare());
		if(items!=null && items.size()>=99){
			return;
		}
		try {
			UserData.getInstance().getPoiShare().put(item.getUpdateTime().toString(), item.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserData.getInstance().saveToPreference();
		
	}
	
	public void replacePoiShareItem(PoiShareItem item){
		// Stores the item under its update-time key without the 99 limit, overwriting any item
		// with the same time, and then saves through UserData.
		UserData.getInstance().getPoiShare();
		try {
			UserData.getInstance().getPoiShare().put(item.getUpdateTime().toString(), item.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserData.getInstance().saveToPreference();
		
		
	}
	
	public void removePoiShareItem(String key){
		// Deletes the keyed entry from UserData's shared-POI object; a key that is not present is
		// ignored.
		JSONObject json = UserData.getInstance().getPoiShare();
		if(json.has(key)){
			json.remove(key);
			//删除
		}
		
	}
	
	public void removeHistory(String keyword){
		// Removes only the first entry that matches keyword case-insensitively. The list is
		// created empty if absent, so an unknown keyword changes nothing.
		int index = -1;
		if(array_history == null){
			array_history = new ArrayList<SearchHistoryItem>();
		}
		for (int i = 0; i < array_history.size(); ++i) {
			if (array_history.get(i).getKeyword().equalsIgnoreCase(keyword)) {
				index = i;
				array_history.get(i).getSearchTimes();
				break;
			}
		}
		if (index != -1) {
			array_history.remove(index);
		}

	}
	
	public void remoeAllHistory(){
		// Empties the list in place; preferences change only when saveToPerference runs.
		array_history.clear();
	}
	
	public void removeFavorite(String key){
		// Deletes by an already built key, the same kind of string addToMyFavrite uses; a key that
		// is not present is ignored.
		JSONObject json = UserData.getInstance().getMyFavorite();
		if(json.has(key)){
			json.remove(key);
			//删除
		}
		
	}
	
	public void removeFavrite(MyPoiInfo mpi){
		// Rebuilds the key that addToMyFavrite uses, so removal works only if the coordinates,
		// address and title still match the values used at insertion.
		JSONObject json = UserData.getInstance().getMyFavorite();
		StringBuilder key = new StringBuilder();
		key.append(String.valueOf(mpi.getMyLatLng().lat))//以经纬度、地址和标题作为唯一键
		.append(String.valueOf(mpi.getMyLatLng().lng))
		.append(mpi.getAdress().toString())
		.append(mpi.getTitle().toString());
		json.remove(key.toString());
	}

	public boolean addToMyFavrite(MyPoiInfo mpi) {
		// Returns false when an entry with the same coordinates, address and title already exists
		// or the JSON put fails. Returns true once the POI is stored under that key as the object
		// built by MyPoiInfoToObject.
		JSONObject json = UserData.getInstance().getMyFavorite();
		StringBuilder key = new StringBuilder();
		key.append(String.valueOf(mpi.getMyLatLng().lat))//以经纬度、地址和标题作为唯一键
		.append(String.valueOf(mpi.getMyLatLng().lng))
		.append(mpi.getAdress().toString())
		.append(mpi.getTitle().toString());
		
		if(json.has(key.toString())){
			return false;
		}
		try {
			json.put(key.toString(), MyPoiInfoToObject(mpi));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		};
		return true;
	}
	
	public ArrayList<SearchHistoryItem> getGsonHistory(){
		return array_history;
	}
	
	public void setGsonHistory(ArrayList<SearchHistoryItem> array_history){
		this.array_history = array_history;
	}
	
	public void setGsonRecent(ArrayList<String> array_recent_search){
		this.array_recent_search = array_recent_search;
	}
	
	//最近搜索：已存在则移到最前，最多保留5条
	public void addRecentSearch(String keyword){
		// A keyword that is already present only moves, so the size stays the same and only new
		// keywords can trigger trimming. Example: with five entries, a new keyword makes six, and
		// the last one is dropped. Matching here is case-sensitive, unlike the history list.
		for (int i = 0; i < array_recent_search.size(); ++i) {
			if (array_recent_search.get(i).equals(keyword)) {
				array_recent_search.remove(i);
				array_recent_search.add(0, keyword);
				return;
			}
		}
		array_recent_search.add(0, keyword);
		if(array_recent_search.size() > 5){
			array_recent_search.remove(array_recent_search.size() - 1);
		}
	}
	
	public ArrayList<String> getRecentSearch(){
		return array_recent_search;
	}
	
	public String getTMCCityId(String city){
		// Needs SetCityDetailInfo to have been called first. A line counts only when indexOf is
		// greater than 0, so a name at the very start of a line is not a match. Returns null when
		// no line matches.
		String cityid = null;
		for (int i = 0; i < CityDetailInfo.length; i++) {
			if (CityDetailInfo[i].indexOf(city) > 0) {
				cityid = CityDetailInfo[i].split(" ")[2];
				break;
			}
		}
		return cityid;
	}
	
	//从 assets/cid.txt 中按当前离线地图名称查找百度城市id
	public int getCityId(Context context){
		// The result is cached only after a successful match. If no key matches, the field stays
		// -1 and cid.txt is read and parsed again on the next call. A parse failure stores 0,
		// which stops further lookups. The cache is not reset when setLocality changes the map
		// name.
		if(cur_city_id == -1){
			try {
				baiduCityIds = new JSONObject(CommonUtils.getFromAssets(context, "cid.txt"));
				Iterator<String> iter = baiduCityIds.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key.equalsIgnoreCase(getLocality())) {
						cur_city_id = baiduCityIds.getInt(key);
						LOG.d(key + " id:: " + cur_city_id);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				cur_city_id = 0;
			}
		}
		return cur_city_id;
	}
	
	public void saveShopReviewData(ShopReviewData data){
		mReviewResult = data;
	}
	
	public ShopReviewData getShopReviewList(int shopId){
		// Works as a one-slot cache: the stored reviews are returned only when they belong to
		// shopId, and null is returned for any other shop.
		if(mReviewResult != null && mReviewResult.getShopId() == shopId){
			return mReviewResult;
		}
		return null;
	}
	
	public String getConnectedDeviceName() {
		return mConnectedDeviceName;
	}

	public void setConnectedDeviceName(String mConnectedDeviceName) {
		this.mConnectedDeviceName = mConnectedDeviceName;
	}

	public String getConnectedDeviceAddress() {
		return mConnectedDeviceAddress;
	}

	public void setConnectedDeviceAddress(String mConnectedDeviceAddress) {
		this.mConnectedDeviceAddress = mConnectedDeviceAddress;
	}
	
	public Shop getSharedShop() {
		return mSharedShop;
	}

	public void setSharedShop(Shop mSharedShop) {
		this.mSharedShop = mSharedShop;
	}
	
	public void setRouteCalStartPt(com.amap.mapapi.core.GeoPoint pt){
		routeCalStartPt = pt;
	}
	
	public void setRouteCalEndPt(com.amap.mapapi.core.GeoPoint pt){
		routeCalEndPt = pt;
	}
	
	public com.amap.mapapi.core.GeoPoint getRouteCalStartPt(){
		return routeCalStartPt;
	}
	
	public com.amap.mapapi.core.GeoPoint getRouteCalEndPt(){
		return routeCalEndPt;
	}
	
	public void setRouteCalStart(String str){
		routeCalStart = str;
	}
	
	public void setRouteCalEnd(String str){
		routeCalEnd = str;
	}
	
	public String getRouteCalStart(){
		return routeCalStart;
	}
	
	public String getRouteCalEnd(){
		return routeCalEnd;
	}
	
	public void setRouteMode(int mode){
		routeMode = mode;
	}
	
	public int getRouteMode(){
		return routeMode;
	}
	
	public void setRoute(Route route){
		mRoute = route;
	}
	
	public Route getRoute(){
		return mRoute;
	}
	
	public ArrayList<Map<String, String>> getBusChildList(){
		// Creates an empty list on demand, so callers get null only if setBusChildList stored
		// null.
		if(busChildList == null){
			busChildList = new ArrayList<Map<String, String>>();
		}
		return busChildList;
	}
	
	public void setBusChildList(ArrayList<Map<String, String>> list){
		busChildList = list;
	}
	
	public void setReservationPoi(MyPoiInfo item){
		reservationPoi = item;
	}
	
	public MyPoiInfo getReservationPoi(){
		return reservationPoi;
	}
	
	public void setRuning(boolean isRuning){
		this.isRuning = isRuning;
	}
	
	public boolean isRuning(){
		return isRuning;
	}
	
	public void setxuhao(String str){
		xuhao = str;
	}
	
	public String getxuhao(){
		return xuhao;
	}
	
	public void setxuliehao(String str){
		xuliehao = str;
	}
	
	public String getxuliehao(){
		return xuliehao;
	}
	
	public void SetInputFlag(boolean flag){
		inputflag = flag;
	}
	
	public boolean GetInputFlag(){
		return inputflag;
	}
	
	public void SetCityDetailInfo(String[] str){
		CityDetailInfo = str;
	}
	
	public void setUpdateFlag(boolean flag){
		isUpdate = flag;
	}
	
	public boolean getUpdateFlag(){
		return isUpdate;
	}
	
	public void setWifiApUseFul(boolean flag){
		iswifiuseful = flag;
	}
	
	public boolean getWifiApUseFul(){
		return iswifiuseful;
	}
	
	public void setdest(String str){
		dest_lon_lat = str;
	}
	
	public String getdest(){
		return dest_lon_lat;
	}

}
