/*
 * Holds shared constants: distinct int result codes for voice recognition, network and location
 * outcomes, and string keys, most of which name the preference entries that UserData reads and
 * writes.
 */
package com.solritro.chevrolet.utils;

/**
 * flag
 */
public class Flag {
	/**
	 * The eleven int codes use every value from 89129 to 89139 exactly once, so a new code must
	 * not reuse any of them.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 89134;
	public static final int VOICE_RECOGNITION_START_SUCCESS = 89133;
	public static final int VOICE_RECOGNITION_NOT_SUPPORT = 89135;
	
	public static final int NETWORK_FALSE = 89129;
	
	public static final int LOCATION_SET_SUCCESS = 89131;
	/** 未开启GPS以及NetWork定位 */
	public static final int LOCATION_NETWORK_GPS_NOT_OPEN = 89130;
	public static final int LOCATION_SET_FAILURE = 89132;
	public static final int LOCATION_MANAGERR_NULL = 89136;
	public static final int LOCATION_GPS_OPEN = 89137;
	public static final int LOCATION_NETWORK_OPEN = 89138;
	public static final int LOCATION_GPS_NETWORK_NOT_OPEN = 89139;
	
	public static final String ADD_VIEW = "ADD_VIEW"; 
	public static final String ADD_VIEW_ID = "ADD_VIEW_ID"; 
	public static final String LAST_VIEW_ID = "LAST_VIEW_ID"; 
	
	public static final String SEARCH_STR = "SEARCH_STR";
	public static final String SEARCH_ICON_NAME = "SEARCH_ICON_NAME";
	
	/**
	 * The stored key is the string value, not the constant's name, so changing the value of any
	 * key kept in preferences orphans data saved under the old value.
	 */
	public static final String SETTING = "SETTING";
	public static final String SETTING_TRAFFIC = "SETTING_TRAFFIC";
	/** 是否显示卫星地图 */
	public static final String SETTING_SATELLITE = "SETTING_SATELLITE";
	/** 是否首次安装 */
	public static final String IS_FIRST_RUN_APP = "IS_FIRST_RUN_APP";
	public static final String SETTING_SEARCH_HISTORY = "SETTING_SEARCH_HISTORY";
	public static final String SETTING_LAST_LAT = "SETTING_LAST_LAT";
	public static final String SETTING_LAST_LON = "SETTING_LAST_LON";
	/**
	 * The string stored here is FIRST_TIME_USED, not the constant's name. UserData reads an absent
	 * key or 0 as a first install and writes 1 once setFirstTimeUsed runs.
	 */
	public static final String FIRST_TIME_USE = "FIRST_TIME_USED";
	public static final String SETTING_AUTO_CONNECT = "SETTING_AUTO_CONNECT";
	public static final String SETTING_AUTO_SYNC = "SETTING_AUTO_SYNC";
	public static final String SETTING_LAST_UPDATE_FAV = "SETTING_LAST_UPDATE_FAV";
	public static final String SETTING_MY_FAVORITE = "SETTING_MY_FAVORITE";
	public static final String SETTING_SHARE_POI = "SETTING_SHARE_POI";
	/**
	 * UserData stores this raw string as-is, with no JSON parsing.
	 */
	public static final String SETTING_TMC_INFO = "SETTING_TMC_INFO";
	
	public final static String SETING_SEARCH_RECENTLY = "SETING_SEARCH_RECENTLY";
	
	public final static String APP_ID = "YOUR_APP_ID";
	/** 记录上次连接的GPS的地址 */
	public final static String  BLUETOOTH_LAST_CONNECT="BLUETOOTH_LAST_CONNECT";
	/**
	 * UserData reads this as an int and uses -1 when nothing has been saved yet.
	 */
	public final static String GUIDE_CONNECTTYPE="GUIDE_CONNECTTYPE";
	
	public final static String UPDATE_URL = "http://192.168.1.100:8080/SolritroGPS_update";
}
