/*
 * Keeps the app's user settings in one lazily created instance. The constructor loads favorites,
 * shared places, traffic-info text, flags, last location and connect type from NaviAsstApp.mPref,
 * after first telling CommonData to load. Most setters change memory only until saveToPreference
 * writes them in one commit. Last location, connect type, first-use state and last device are
 * committed at once by their own methods instead.
 */
package com.solritro.chevrolet.utils;

import android.content.SharedPreferences;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.app.NaviAsstApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserData类
 *         
 */
public class UserData {
    // 用户数据
    private volatile static UserData userData;

    /** 首次安装 */
    private boolean bFirstInstall = true;
    /** 蓝牙自动连接 */
    private boolean bAutoConnect = true;
    /** 自动同步 */
    private boolean bAutoSync = true;
    
    /** 地图路况?默认true */
    private boolean bShowMapTraffic = true;
    /** 地图卫星地图?默认false */
    private boolean bShowMapSatellite = false;
    
    /** 记录收藏本地 */
    private JSONObject json_my_favorite = null;
    
    /** 记录分享本地 */
    private JSONObject json_poi_shared = null;
    /**
     * Kept as a raw string and saved as-is. It is null when nothing is stored.
     */
    private String json_tmc_info = null;    
    
    // 上次退出时设备位置
    // 默认值:
    //lat(纬度)         39 915703
    //lon(经度)         116 403595
    private GeoPoint lastLocation = null;
    /**Navi连接方式*/
    private int lastConnectType=-1;
    /**
     * Loading in the constructor means the first getInstance call reads preferences, so
     * NaviAsstApp.mPref must already be set by then.
     */
    private UserData() {
        initPreferenceData();
    }

    public static UserData getInstance() {
        if (userData == null) {
            synchronized (UserData.class) {
                // The second check inside the lock, together with the volatile field, keeps two
                // threads from each creating an instance.
                if (userData == null) {
                    userData = new UserData();
                }
            }
        }
        return userData;
    }

    /**
     * 初始化配置文件(初始化数据)<br>
     * 主要读取文件内容
     */
    public void initPreferenceData() {
        // 初始化公用配置文件
        CommonData.getInstance().initPreferenceData();

        // 我的最爱
        String my_favorite = NaviAsstApp.mPref.getString(Flag.SETTING_MY_FAVORITE, null);
        // Both a missing key and corrupt JSON leave an empty object, so the favorites field is
        // never null after loading and saveToPreference can call toString on it.
        if (my_favorite == null) {
            json_my_favorite = new JSONObject();
        } else {
            try {
                json_my_favorite = new JSONObject(my_favorite);
            } catch (JSONException e) {
                e.printStackTrace();
                json_my_favorite = new JSONObject();
            }
        }
        
        // 地点分享
        String share_poi = NaviAsstApp.mPref.getString(Flag.SETTING_SHARE_POI, null);        
        // Same rule as favorites: shared places are always a JSONObject, empty when absent or
        // unreadable.
        if (share_poi == null) {
            json_poi_shared = new JSONObject();
        } else {
            try {
                json_poi_shared = new JSONObject(share_poi);
            } catch (JSONException e) {
                e.printStackTrace();
                json_poi_shared = new JSONObject();
            }
        }
        
        // TMC信息
        setTmcInfo(NaviAsstApp.mPref.getString(Flag.SETTING_TMC_INFO, null));
        
        // 首次安装
        bFirstInstall = (NaviAsstApp.mPref.getInt(Flag.FIRST_TIME_USE, 0) == 0);
        // 蓝牙自动连接
        setAutoConnect(NaviAsstApp.mPref.getBoolean(Flag.SETTING_AUTO_CONNECT, true));
        // 自动同步
        setAutoSync(NaviAsstApp.mPref.getBoolean(Flag.SETTING_AUTO_SYNC, true));
        // 地图卫星/路况
        bShowMapSatellite = NaviAsstApp.mPref.getBoolean(Flag.SETTING_SATELLITE, false);
        bShowMapTraffic = NaviAsstApp.mPref.getBoolean(Flag.SETTING_TRAFFIC, true);
        
        // 上次退出位置
        lastLocation = new GeoPoint(NaviAsstApp.mPref.getInt(Flag.SETTING_LAST_LAT, 39915703),
                                    NaviAsstApp.mPref.getInt(Flag.SETTING_LAST_LON, 116403595));        
        // Stays -1 until saveLastConnetType has stored a value.
        lastConnectType=NaviAsstApp.mPref.getInt(Flag.GUIDE_CONNECTTYPE, -1);
    }

    public void saveLastConnetType(int connectType){
    	this.lastConnectType=connectType;
    	NaviAsstApp.mPref.edit().putInt(Flag.GUIDE_CONNECTTYPE, connectType);
    	// Committed immediately, so it does not wait for saveToPreference, which does not write
    	// this key.
    	NaviAsstApp.mPref.edit().putInt(Flag.GUIDE_CONNECTTYPE, connectType).commit();
    }
    
    public int getLastConnectType(){
    	return this.lastConnectType;
    }
    
    /**
     * 设置上次位置
     * @param gp
     */
    public void saveLastLocation(GeoPoint gp) {    	
    	// A null point is ignored and the previous location is kept.
    	if(gp != null) {
    		lastLocation = gp;
    		// Latitude and longitude are committed separately as microdegree ints.
    		NaviAsstApp.mPref.edit().putInt(Flag.SETTING_LAST_LAT, gp.getLatitudeE6()).commit();
    		NaviAsstApp.mPref.edit().putInt(Flag.SETTING_LAST_LON, gp.getLongitudeE6()).commit();
    	}
    }
    
    /**
     * 获取上次位置
     * @return
     */
    public GeoPoint getLastLocation() {
        return lastLocation;
    }
    
    /**
     * 获取上次位置（高德）
     * @return
     */
    public com.amap.mapapi.core.GeoPoint getAmapLastLocation() {
    	return CommonUtils.baiduGeoPointToAmap(lastLocation);
    }

    /**
     * 获取我的最爱<br>
     * 返回JSONObject对象
     * @return
     */
    public JSONObject getMyFavorite() {
        // Returns the live object, so callers' changes are what the next saveToPreference writes.
        return json_my_favorite;
    }
    
    /**
     * 设置地图路况显示
     * @param bShowMapTraffic
     */
    public void setbShowMapTraffic(boolean bShowMapTraffic) {
        // Changes only memory until saveToPreference is called.
        this.bShowMapTraffic = bShowMapTraffic;
    }
    
    /**
     * 设置地图卫星显示
     * @param bShowMapSatellite
     */
    public void setbShowMapSatellite(boolean bShowMapSatellite) {
        this.bShowMapSatellite = bShowMapSatellite;
    }
    
    /**
     * 设置TMC信息
     * 
     * @param tmc_info
     */
    public void setTmcInfo(String tmc_info) {
        json_tmc_info = tmc_info;
    }
    
    /**
     * 获取TMC信息
     */
    public String getTmcInfo() {
        return json_tmc_info;
    }

    /**
     * 获取是否显示地图-卫星模式，默认为false
     * @return the bShowMapSatellite
     */
    public boolean isShowMapSatellite() {
        return bShowMapSatellite;
    }
   
    /**
     * 获取是否显示地图-交通路况，默认为true
     * @return the bShowMapTraffic
     */
    public boolean isShowMapTraffic() {
        return bShowMapTraffic;
    }
    
    /**
     * 移除我的最爱
     */
    public void removeMyFavorite() {
        // Persists at once, and that call also writes every other field saveToPreference covers.
        json_my_favorite = new JSONObject();
        saveToPreference();
    }

    /**
     * 移除分享
     */
    public void removeAllShare() {
        json_poi_shared = new JSONObject();
        saveToPreference();
    }
    
    public JSONObject getPoiShare() {
        return json_poi_shared;
    }
    
    /**
     * 移除TMC信息???
     */
    public void removeTMCInfo() {
        // After saving, the key holds no string, so the next load gives null traffic info again.
        json_tmc_info = null;
        saveToPreference();
    }
    
    /**
     * 获取TMC信息???
     * @return
     */
    public String getTMCInfo() {
        return json_tmc_info;
    }
    
    /**
     * 保存UserData
     */
    public void saveToPreference() {
        // Writes the favorites, shares, traffic-info text and four boolean settings in one commit,
        // then has CommonData save its own data. It does not write first-use state, last location,
        // connect type or the last device.
        SharedPreferences.Editor editor = NaviAsstApp.mPref.edit();
        
        editor.putString(Flag.SETTING_MY_FAVORITE, json_my_favorite.toString());
        editor.putString(Flag.SETTING_SHARE_POI, json_poi_shared.toString());
        editor.putString(Flag.SETTING_TMC_INFO, json_tmc_info);
        
        editor.putBoolean(Flag.SETTING_AUTO_CONNECT, bAutoConnect);
        editor.putBoolean(Flag.SETTING_AUTO_SYNC, bAutoSync);
        editor.putBoolean(Flag.SETTING_SATELLITE, bShowMapSatellite);
        
        editor.putBoolean(Flag.SETTING_TRAFFIC, bShowMapTraffic);
        
        //提交
        editor.commit();
        
        // 保存公用配置
        CommonData.getInstance().saveToPerference();
    }
    
    /**
     * 蓝牙自动连接
     * @return
     * @see #bAutoConnect
     */
    public boolean isAutoConnect() {
        return bAutoConnect;
    }

    /**
     * 蓝牙自动连接
     * @param bAutoConnect
     * @see #bAutoConnect
     */
    public void setAutoConnect(boolean bAutoConnect) {
        // Memory only until saveToPreference runs.
        this.bAutoConnect = bAutoConnect;
    }

    /**
     * 数据自动同步
     * @return
     */
    public boolean isAutoSync() {
        return bAutoSync;
    }

    /**
     * 数据自动同步
     * @param bAutoSync
     */
    public void setAutoSync(boolean bAutoSync) {
        this.bAutoSync = bAutoSync;
    }
    
    /**
     * 获取是否首次安装<br>
     * 默认值为true
     * @return
     */
    public boolean isFirstTimeUse() {
        return bFirstInstall;
    }
    
    /**
     * 设置是否首次安装<br>
     * 将值置为false
     */ 
    public void setFirstTimeUsed() {
        bFirstInstall = false;
      
        // 立刻更新配置文件 
        NaviAsstApp.mPref.edit().putInt(Flag.FIRST_TIME_USE,1).commit();
    }
    
    public void saveLastConnectDevice(String deviceAddress) {        
        // Committed immediately. initPreferenceData does not read this key back.
        NaviAsstApp.mPref.edit().putString(Flag.BLUETOOTH_LAST_CONNECT,  deviceAddress).commit();
    }
}
