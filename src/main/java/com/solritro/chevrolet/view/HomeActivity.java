/*
 * Runs the app's home map screen: an AMap map shows the device position from a Baidu location
 * client and lets the user pick places, then hands them to navigation, route or detail screens.
 * Positions are stored as Baidu-style E6 GeoPoints and go through CommonUtils conversions before
 * they are drawn as AMap LatLngs, while the map centre is converted the other way for searches. A
 * long press, an incoming link or a "poi_item" extra fills long_click_item, which the
 * reverse-geocode callback, the broadcast receiver and the popup buttons all read later. onCreate
 * must build the map before setupView and the location client run, since both use aMap and marker.
 */
package com.solritro.chevrolet.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.service.TMCService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Constants;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.ToastUtil;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.DialogUtils;
import com.solritro.chevrolet.widget.MapPopupMarker;
import com.solritro.chevrolet.widget.MyLatLng;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeActivity extends BaseMapActivity implements RouteSearch.OnRouteSearchListener,
        GeocodeSearch.OnGeocodeSearchListener {

    public static final int ERROR = 1001;
    public static final int SHOW_POI_DETAIL = 903;
    public static final int CHANGE_LOCATION = 902; // update location
    public static final int CHANGE_POI_FOCUS = 901; // update poi focus
    public static final int POISEARCH = 1000;
    public static final int FIRST_LOCATION = 1002;
    public static final int GEOCODER_RESULT = 3000;

    /**
     * Hosts the AMap map; onCreate, onResume, onPause, onSaveInstanceState and onDestroy each
     * forward to the matching method on this view.
     */
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;

    private RelativeLayout btn_location_me;
    private Button btn_zoom_up, btn_zoom_down;
    private Button btn_stopoffline_navi;
    /**
     * long_click_item is the place that the popup marker, its buttons and the reverse-geocode
     * callback act on. A long press sets it, and so does onLaunchFromNotication, which also keeps
     * the parsed place in shared_poi_item.
     */
    private MyPoiInfo shared_poi_item = null, long_click_item = null;
    /**
     * Time of the last back press that showed the exit hint. It stays 0 until then, so the first
     * press always falls outside the 10000 ms window.
     */
    private long lastExitTime = 0;

    private RouteSearch routeSearch;
    private WalkRouteResult walkRouteResult;
    private WalkRouteOverlay walkRouteOverlay;

    private EditText edit_search_input; // 输入查询字符
    private Button btn_search; // 进入查询页面按钮
    private ImageButton btn_voice; // 语言查询
    /**
     * Device-position marker. setupView leaves it pointing at the last marker it adds, and
     * onReceiveLocationAction moves that marker on each accepted fix.
     */
    private Marker marker;
    private MapPopupMarker mPopupMarker = null;
    public LocationClient mLocationClient = null;
    /**
     * mGPSOpen makes getLocation create the client only once. bFirstFix lets only the first
     * accepted fix move the camera.
     */
    public boolean mGPSOpen = false;
    private boolean bFirstFix = false;
    private GeocodeSearch geocoderSearch;

    /**
     * Runs the delayed map-centre sync and popup tasks. onDestroy clears every pending callback on
     * it.
     */
    private Handler handler = new Handler();
    private ProgressDialog progDialog = null;// 搜索时进度条
    private LatLonPoint startPoint = null, endPoint = null;
    /**
     * Passed as the route mode to every walk query; nothing in this class changes it from 0.
     */
    private int walkMode = 0;
    public static Location mUnFixedLocation = null;
    /**
     * Static, so other classes can read it without an instance. It becomes true for each non-null
     * location and false again when that location's type is 162 or above.
     */
    public static boolean Loc_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NaviAsstApp app = (NaviAsstApp) this.getApplication();
        if (app.getMapMgr() == null) {
            LOG.e("mapmgr is null");
        } else {
            LOG.e("mgr not null");
        }
        setContentView(R.layout.view_home);
        mapView = (MapView) findViewById(R.id.mapView);
        // The map view must receive onCreate with the saved state before init asks it for the
        // AMap.
        mapView.onCreate(savedInstanceState);
        init();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.solritro.citroen.popupmarker_action");
        // The receiver is registered on the application context, so onDestroy must unregister it
        // on that same context.
        getApplicationContext().registerReceiver(myReceiver, intentfilter);

        setupView();

        // Runs after setupView because the popup task it schedules needs mPopupMarker and aMap to
        // exist.
        onLaunchFromNotication(getIntent());
        openGPSSettings();
        // Location starts last, so the first fix already finds the marker that setupView created.
        getLocation();
    }

    /**
     * Plans a walking route from the current Baidu fix to the stored destination, a
     * "longitude,latitude" string. For example "120.5,30.2" splits into str[0] = "120.5" and
     * str[1] = "30.2", which gives LatLonPoint(30.2, 120.5). A string with no comma throws
     * ArrayIndexOutOfBoundsException at str[1].
     */
    private void goNavi() {
        startPoint = CommonUtils.convertToLatLonPoint(CommonData.getInstance().getLocalLoc());

        String[] str = CommonData.getInstance().getdest().split(",");
        endPoint = new LatLonPoint(Double.valueOf(str[1]), Double.valueOf(str[0]));

        searchRouteResult(startPoint, endPoint);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // The link or extra is handled before the intent goes to super.
        onLaunchFromNotication(newIntent);
        super.onNewIntent(newIntent);
    }

    /**
     * 通过广播接收弹出marker的消息
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.solritro.citroen.popupmarker_action")) {

                // A missing "type" extra reads as 0, so it also shows the popup; any other type is
                // ignored.
                int type = intent.getIntExtra("type", 0);

                switch (type) {
                case 0:
                    showPopupMarker(long_click_item);
                    break;

                default:
                    break;
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        LOG.d("HOME Activity onDestory");
        // Drops pending lookatRunnable and popup tasks, so none of them touches the map after
        // mapView.onDestroy below.
        handler.removeCallbacksAndMessages(null);
        // The listener is unregistered before the client stops, so no late fix reaches
        // onReceiveLocationAction.
        mLocationClient.unRegisterLocationListener(baiduLocationListener);
        mLocationClient.stop();

        getApplicationContext().unregisterReceiver(myReceiver);

        mapView.onDestroy();
        super.onDestroy();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Private functions
    // //////////////////////////////////////////////////////////////////////
    private void init() {
        // The AMap is fetched once; later calls keep the first instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Reverse-geocode results come back to onRegeocodeSearched on this activity.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    private void setupView() {
        // 隐藏地图默认UI
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);// true 设置用户位置按钮点击是否显示小蓝点,默认false
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);

        // set popup marker manager， depend on map
        mPopupMarker = new MapPopupMarker(this, aMap);

        // 初始化路径规划服务
        routeSearch = new RouteSearch(this);
        // Walk route results come back to onWalkRouteSearched.
        routeSearch.setRouteSearchListener(this);

        // 地图移动事件
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The zoom is truncated to int before the buttons are checked, so 15.9 counts as
                // 15.
                setZoomBtnState((int) aMap.getCameraPosition().zoom);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The 300 ms delay restarts on each finished move, so a burst of moves reports the
                // centre only once, 300 ms after the last move.
                handler.removeCallbacks(lookatRunnable);
                handler.postDelayed(lookatRunnable, 300);
            }
        });

        // 地图长按响应事件
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng amaplatlng) {
                // 地图长按
                GeoPoint geoPoint = CommonUtils.BaiduToBaiduOffset(new GeoPoint((int) (amaplatlng.latitude * 1e6),
                        (int) (amaplatlng.longitude * 1e6)));
                // The item stores the point after BaiduToBaiduOffset, while the reverse-geocode
                // query below uses the raw AMap coordinates of the press.
                MyPoiInfo item = new MyPoiInfo();
                item.setTitle("地图选点");
                // 正在获取地址
                item.setAdress(getString(R.string.loading_address));
                // 转换反向编码查询经纬度
                MyLatLng laglng = new MyLatLng(geoPoint);
                LatLonPoint latLonPoint = new LatLonPoint(amaplatlng.latitude, amaplatlng.longitude);
                // Asks for an address within radius 200 in AMAP coordinates. The answer arrives
                // later in onRegeocodeSearched, which fills in the address and shows the popup.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                        com.amap.api.services.geocoder.GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);

                item.setMyLatLng(laglng);
                // The id is "LONG_CLICK" plus a random double; for example 0.4237 * 1000 gives
                // "LONG_CLICK423.7".
                item.setId("LONG_CLICK" + String.valueOf(Math.random() * 1000));
                item.setePoiType(0);
                // The geocode callback reads this field when it fires, so it fills in whichever
                // item was stored last.
                long_click_item = item;
            }
        });

        // First centres on the saved location when the conversion returns a point. The check below
        // then sets the camera again.
        com.amap.mapapi.core.GeoPoint lastLocation = CommonUtils.baiduToAmapOffset(UserData.getInstance()
                .getLastLocation());
        if (lastLocation != null) {
            LatLng mLatLng = new LatLng(lastLocation.getLatitudeE6() / 1E6, lastLocation.getLongitudeE6() / 1E6);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
        }

        // The layer state comes from the SETTING_TRAFFIC and SETTING_SATELLITE preferences;
        // traffic defaults to on and satellite to off.
        showLayers(NaviAsstApp.mPref.getBoolean("SETTING_TRAFFIC", true), NaviAsstApp.mPref.getBoolean("SETTING_SATELLITE", false));

        // A saved latitude or longitude of exactly 0 counts as no saved location. In that case the
        // camera goes to a fixed fallback point at one level below max zoom; otherwise it pans to
        // the converted saved point and keeps the current zoom.
        if (UserData.getInstance().getLastLocation().getLatitudeE6() == 0
                || UserData.getInstance().getLastLocation().getLongitudeE6() == 0) {

            LatLng mLatLng = new LatLng(39.915703, 116.403595);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, aMap.getMaxZoomLevel() - 1));

        } else {

            com.amap.mapapi.core.GeoPoint location = CommonUtils.baiduToAmapOffset(UserData.getInstance()
                    .getLastLocation());
            LatLng mLatLng = new LatLng(location.getLatitudeE6() / 1E6, location.getLongitudeE6() / 1E6);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
        }

        btn_location_me = (RelativeLayout) findViewById(R.id.btn_location_me);
        btn_zoom_up = (Button) findViewById(R.id.img_btn_zoom_up);
        btn_zoom_down = (Button) findViewById(R.id.img_btn_zoom_down);
        btn_stopoffline_navi = (Button) findViewById(R.id.btn_stopoffline_navi);

        btn_zoom_down.setOnClickListener(btnClickListener);
        btn_zoom_up.setOnClickListener(btnClickListener);
        btn_stopoffline_navi.setOnClickListener(btnClickListener);

        // 设置，收藏夹，附近查询按钮
        RelativeLayout btn_my_favorite = (RelativeLayout) findViewById(R.id.btn_favorite);
        btn_my_favorite.setOnClickListener(btnClickListener);

        RelativeLayout btn_nearby = (RelativeLayout) findViewById(R.id.btn_nearby);
        btn_nearby.setOnClickListener(btnClickListener);

        RelativeLayout btn_setting = (RelativeLayout) findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(btnClickListener);
        findViewById(R.id.btn_ditu).setOnClickListener(btnClickListener);

        edit_search_input = (EditText) findViewById(R.id.edittext_poi_search);
        // The search box never takes focus or shows a keyboard; a tap only opens the search screen
        // through btnClickListener.
        edit_search_input.setFocusable(false);
        edit_search_input.setFocusableInTouchMode(false);
        edit_search_input.setOnClickListener(btnClickListener);
        btn_voice = (ImageButton) findViewById(R.id.btn_voice_search);
        btn_voice.setOnClickListener(btnClickListener);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setVisibility(View.GONE);

        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any drawn walk route before recentring.
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
                GeoPoint geo = new GeoPoint((int) (aMap.getCameraPosition().target.latitude * 1e6),
                        (int) (aMap.getCameraPosition().target.longitude * 1e6));
                // The camera target is converted with BaiduToBaiduOffset so it is in the same form
                // as the Baidu fix it is compared with.
                geo = CommonUtils.BaiduToBaiduOffset(geo);

                float distance = CommonUtils.distanceBetween(geo, CommonData.getInstance().getLocalLoc());
                // Below 10000 from distanceBetween, the map animates to the fix and keeps its
                // zoom. Farther away, it jumps there and zooms to one level below max.
                if (distance < 10000) {
                    com.amap.mapapi.core.GeoPoint location = CommonUtils.baiduToAmapOffset(CommonData.getInstance()
                            .getLocalLoc());
                    LatLng mLatLng = new LatLng(location.getLatitudeE6() / 1E6, location.getLongitudeE6() / 1E6);
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(mLatLng));

                } else {
                    com.amap.mapapi.core.GeoPoint location = CommonUtils.baiduToAmapOffset(CommonData.getInstance()
                            .getLocalLoc());
                    LatLng mLatLng = new LatLng(location.getLatitudeE6() / 1E6, location.getLongitudeE6() / 1E6);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, aMap.getMaxZoomLevel() - 1));
                }

                // The debounced sync is scheduled 500 ms after the tap and then waits its own 300
                // ms, so it runs about 800 ms after the tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(lookatRunnable);
                        handler.postDelayed(lookatRunnable, 300);
                    }
                }, 500);
            }
        });
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
        marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));
        com.amap.mapapi.core.GeoPoint location = CommonUtils.baiduToAmapOffset(UserData.getInstance().getLastLocation());
        LatLng mLatLng = new LatLng(location.getLatitudeE6() / 1E6, location.getLongitudeE6() / 1E6);

        // The position marker starts at the saved location converted to AMap coordinates. It lies
        // flat on the map and cannot be dragged.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(mLatLng);
        markerOption.draggable(false);// 设置Marker不可拖动
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_location)));
        markerOption.setFlat(true);// 设置marker平贴地图效果
        marker = aMap.addMarker(markerOption);
    }

    private void openGPSSettings() {
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        try {
            // With the GPS provider on, no dialog appears. If this check throws, the dialog is
            // still shown.
            if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        DialogUtils.showDialog(this, getString(R.string.dialog_title_open_gps),
                getString(R.string.dialog_content_open_gps), getString(R.string.app_setting),
                getString(R.string.app_skip), new View.OnClickListener() { // left
                                                                           // button

                    @Override
                    public void onClick(View v) {
                        // The left button opens the system location settings; the right button has
                        // no listener of its own.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);
                        DialogUtils.dismissDialog();
                    }
                }, null /* right button */);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Location API
    // //////////////////////////////////////////////////////////////////////
    private void getLocation() {
        // The guard turns repeat calls into no-ops, so only one client and one listener exist.
        if (mGPSOpen == false) {
            mGPSOpen = true;
            mLocationClient = new LocationClient(NaviAsstApp.app);
            mLocationClient.registerLocationListener(baiduLocationListener);
            setLocationOption();
            mLocationClient.start();
            try {
                // The last known fix is applied at once, so the map can centre before the first
                // scheduled fix arrives. Any exception is printed and ignored.
                onReceiveLocationAction(mLocationClient.getLastKnownLocation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setLocationOption() {
        if (mLocationClient != null) {
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            // "bd09ll" asks for Baidu coordinates, which onReceiveLocationAction stores and then
            // converts for the map. The client repeats requests every 10000 ms.
            option.setCoorType("bd09ll");
            option.setScanSpan(10000);
            option.setProdName("chevrolet");
            mLocationClient.setLocOption(option);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Location Listener
    // ///////////////////////////////////////////////////////////////////////////
    private BDLocationListener baiduLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Logs "longitude,latitude,speed," with a trailing comma.
            StringBuffer sb = new StringBuffer();
            sb.append(location.getLongitude());
            sb.append(",");
            sb.append(location.getLatitude());
            sb.append(",");
            sb.append(location.getSpeed());
            sb.append(",");
            LOG.print(sb.toString(), true);
            // Errors while handling a fix are printed and swallowed, so the listener keeps
            // receiving later fixes.
            try {
                onReceiveLocationAction(location);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void onReceiveLocationAction(BDLocation location) {
        // A null location changes nothing, not even Loc_flag.
        if (location != null) {
            Loc_flag = true;
            // Location types of 162 or more count as failures. The flag clears and a toast shows,
            // while the stored position, the marker and the camera stay as they were.
            if (location.getLocType() >= 162) {
                Loc_flag = false;
                ToastUtil.showToast("GPS定位失败", Toast.LENGTH_LONG);
            } else {
                LocationData locData = new LocationData();
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                locData.accuracy = location.getRadius();
                locData.direction = -1;
                CommonData.getInstance().setLocData(locData);
                // E6 scaling truncates: a latitude of 30.1234567 becomes (int) 30123456.7 =
                // 30123456.
                GeoPoint lastLocation = new GeoPoint((int) (location.getLatitude() * 1e6),
                        (int) (location.getLongitude() * 1e6));
                CommonData.getInstance().setLocalLoc(lastLocation);
                if (CommonData.getInstance().getLocalLoc() != null) {
                    // 百度转高德
                    com.amap.mapapi.core.GeoPoint lastAMAPLocation = CommonUtils.baiduToAmapOffset(lastLocation);
                    LatLng mAMAPLatLng = new LatLng(lastAMAPLocation.getLatitudeE6() / 1E6,
                            lastAMAPLocation.getLongitudeE6() / 1E6);
                    // Saved in Baidu coordinates, the form that setupView converts on the next
                    // start.
                    UserData.getInstance().saveLastLocation(lastLocation);
                    // move center
                    if (!bFirstFix) {
                        // Only the first accepted fix moves the camera, at one level below max
                        // zoom. Later fixes move the marker but leave the view where the user put
                        // it.
                        bFirstFix = true;
                        if (lastAMAPLocation != null) {
                            aMap.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(mAMAPLatLng, aMap.getMaxZoomLevel() - 1));
                        }
                    }
                    marker.setPosition(mAMAPLatLng);

                }
            }

        }

    }

    // 从创建快捷调用过来时调用
    private void onLaunchFromNotication(Intent intent) {
        // The place comes as a link URI or, from the SMS notification, as the "poi_item" extra.
        // Neither, a null parse result, or a parse exception leaves the map untouched. The
        // popup is shown 500 ms later, and POI type 1 is also sent to navigation immediately.
        if (intent != null) {
            Uri uri = intent.getData();
            String poiItem = intent.getStringExtra("poi_item");
            if (uri != null || poiItem != null) {
                LOG.d("on Launch From Notification " + uri + " " + poiItem);
                try {
                    MyPoiInfo sharedInfo = uri != null ? CommonUtils.getPoiItemFromScheme(uri.toString())
                            : CommonData.ObjectToMKPoiInfo(new JSONObject(poiItem));
                    if (sharedInfo == null) {
                        return;
                    }
                    shared_poi_item = sharedInfo;
                } catch (Exception e) {
                    return;
                }
                // The popup task and its buttons read long_click_item, so the shared place becomes
                // the current one.
                long_click_item = shared_poi_item;
                handler.removeCallbacks(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addPoiOverlay(long_click_item, 1);
                    }

                }, 500);
                if (shared_poi_item.getePoiType() == 1) {
                    sendPoiToNavi(shared_poi_item, 1);
                }
            }
        }
    }

    // 跳转到landmark并marker
    private void addPoiOverlay(MyPoiInfo poiItem, int viewType) {
        if (mapView != null) {
            // Centres on the item's point, converted from Baidu to AMap offset, at one level below
            // max zoom, and then shows the popup. viewType does not change what happens.
            GeoPoint geo = new GeoPoint((int) (poiItem.getMyLatLng().lat * 1e6), (int) (poiItem.getMyLatLng().lng * 1e6));
            com.amap.mapapi.core.GeoPoint location = CommonUtils.baiduToAmapOffset(geo);
            LatLng mLatLng = new LatLng(location.getLatitudeE6() / 1E6, location.getLongitudeE6() / 1E6);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, aMap.getMaxZoomLevel() - 1));

            showPopupMarker(poiItem);
        }
    }

    /** Shows the map with or without traffic, as a satellite or a normal map. */
    private void showLayers(boolean traffic, boolean satellite) {
        // Both settings are applied together: traffic on or off, and satellite or normal map type.
        aMap.setTrafficEnabled(traffic);
        aMap.setMapType(satellite ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
    }

    /**
     * Builds the layer dialog. Taps on a row only toggle its check icon between VISIBLE and
     * INVISIBLE. Nothing reaches the map until OK, and Cancel discards the toggles.
     */
    private void layer() {
        final LinearLayout dlg_content = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_select_layer, null);
        final View layout_satellite = dlg_content.findViewById(R.id.layout_satellite);
        final View layout_traffic = dlg_content.findViewById(R.id.layout_traffic);
        final View iv_statellite = dlg_content.findViewById(R.id.iv_atellite);
        final View iv_traffic = dlg_content.findViewById(R.id.iv_traffic);

        // The check icons start from the flags saved in UserData.
        if (UserData.getInstance().isShowMapSatellite()) {
            iv_statellite.setVisibility(View.VISIBLE);
        } else {
            iv_statellite.setVisibility(View.INVISIBLE);
        }

        if (UserData.getInstance().isShowMapTraffic()) {
            iv_traffic.setVisibility(View.VISIBLE);
        } else {
            iv_traffic.setVisibility(View.INVISIBLE);
        }

        layout_satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_statellite.getVisibility() == View.INVISIBLE)
                    iv_statellite.setVisibility(View.VISIBLE);
                else
                    iv_statellite.setVisibility(View.INVISIBLE);
            }
        });

        layout_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_traffic.getVisibility() == View.INVISIBLE)
                    iv_traffic.setVisibility(View.VISIBLE);
                else
                    iv_traffic.setVisibility(View.INVISIBLE);
            }
        });
        // The content height is set before the dialog is shown.
        DialogUtils.setDlgContentHeight(120);
        DialogUtils.showViewDialog(this, getString(R.string.dialog_title_layer), dlg_content, getString(R.string.app_ok),
                getString(R.string.app_cancel), new View.OnClickListener() { // left
                                                                             // button

                    @Override
                    public void onClick(View v) {
                        // OK reads the icons back as booleans, applies them to the map and saves
                        // both flags through UserData.
                        boolean bShowSatellite = (iv_statellite.getVisibility() == View.VISIBLE ? true : false);
                        boolean bShowTraffic = (iv_traffic.getVisibility() == View.VISIBLE ? true : false);

                        // save map status
                        showLayers(bShowTraffic, bShowSatellite);

                        UserData.getInstance().setbShowMapSatellite(bShowSatellite);
                        UserData.getInstance().setbShowMapTraffic(bShowTraffic);
                        UserData.getInstance().saveToPreference();

                        mapView.postInvalidate();
                        DialogUtils.dismissDialog();
                    }
                }, new View.OnClickListener() { // right button

                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                    }
                });
    }

    // 地图/卫星 选择
    @Override
    public void onMultiChoiceItems(int which, boolean isChecked) {
        // Only which == 0, traffic, is applied here. It is written to UserData and to the
        // SETTING_TRAFFIC preference, and commit writes it synchronously. Any other value only
        // redraws.
        if (mapView != null) {
            if (which == 0) {
                aMap.setTrafficEnabled(isChecked);
                UserData.getInstance().setbShowMapTraffic(isChecked);
                NaviAsstApp.mPref.edit().putBoolean("SETTING_TRAFFIC", isChecked).commit();
            }

            mapView.postInvalidate();
        }
    }

    @Override
    public void receiveExMode() {
        // Uses the same 300 ms debounced centre sync as a finished camera move.
        handler.removeCallbacks(lookatRunnable);
        handler.postDelayed(lookatRunnable, 300);
    }

    private void setZoomBtnState(int zoomLevel) {

        // At or below min zoom only zoom-out is disabled; at or above max zoom only zoom-in is
        // disabled; between them both buttons work.
        if (zoomLevel <= aMap.getMinZoomLevel()) {
            btn_zoom_down.setEnabled(false);
            btn_zoom_up.setEnabled(true);
        } else if (zoomLevel >= aMap.getMaxZoomLevel()) {
            btn_zoom_down.setEnabled(true);
            btn_zoom_up.setEnabled(false);
        } else {
            btn_zoom_down.setEnabled(true);
            btn_zoom_up.setEnabled(true);
        }
    }

    private void clearPopupMarker() {
        if (mPopupMarker != null) {
            mPopupMarker.clear();
        }
    }

    /**
     * 关闭进度框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // One dialog is reused across searches and set up again on each show. onWalkRouteSearched
        // dismisses it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }

    /**
     * 开始进行路线搜索
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        showProgressDialog();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // The route is calculated off the calling thread and returns through onWalkRouteSearched.
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
        routeSearch.calculateWalkRouteAsyn(query);

    }

    private void showPopupMarker(MyPoiInfo current_poi_item) {
        if (mPopupMarker != null) {
            // The marker and both click handlers read long_click_item at the moment each one runs.
            mPopupMarker.addMarkerToMap(long_click_item);

            mPopupMarker.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records an analytics event, then sends the place to navigation with type 1.
                    MobclickAgent.onEvent(HomeActivity.this, "destfromviewcontroller");
                    onSendAction(long_click_item);
                }
            }, false);

            mPopupMarker.setOnNameClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDetail(long_click_item);

                }
            });
        }

    }

    // 发送到导航
    public void sendPoiToNavi(MyPoiInfo info, int sendType) {
        // 发送类型不大于1时直接发送
        if (sendType <= 1) {
            sendToNavi(info, sendType);
        }
    }

    public void onSendAction(MyPoiInfo info) {
        // Always sends with type 1, so sendPoiToNavi always passes it on.
        sendPoiToNavi(info, 1);
    }

    public GeoPoint poiSearchCenter() {
        {
            // Returns the camera centre after BaiduToBaiduOffset. Before the map exists it returns
            // the current Baidu fix instead.
            if (aMap != null)
                return CommonUtils.BaiduToBaiduOffset(new GeoPoint((int) (aMap.getCameraPosition().target.latitude * 1e6),
                        (int) (aMap.getCameraPosition().target.longitude * 1e6)));
            else
                return CommonData.getInstance().getLocalLoc();
        }
    }

    @Override
    protected void onPause() {
        // User data is saved before the pause goes on.
        UserData.getInstance().saveToPreference();
        super.onPause();

        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            // Layers are read again from preferences on every resume, so settings changed on other
            // screens take effect here.
            showLayers(NaviAsstApp.mPref.getBoolean("SETTING_TRAFFIC", true), NaviAsstApp.mPref.getBoolean("SETTING_SATELLITE", false));
        }
        mapView.onResume();

        // A pending destination starts one route search and is then cleared, so the next resume
        // does not repeat it.
        if (CommonData.getInstance().getdest() != null) {
            goNavi();

            CommonData.getInstance().setdest(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN of a back press counts; key-ups and auto-repeats go to
            // super below.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                long currentExitTime = System.currentTimeMillis() - lastExitTime;
                LOG.d("Exit Navi Asset " + currentExitTime + " " + System.currentTimeMillis() + " " + lastExitTime);
                // For example, a hint at t = 1000000 sets lastExitTime. A press at 1004000 gives
                // 4000, which is under 10000, so the app exits. A press at 1012000 gives 12000, so
                // the hint shows again and the window restarts.
                if (currentExitTime < 10000) {
                    // Before finishing, it cancels POI sync, stops the TMC timer and service, and
                    // sends STOP to the WiFi service and then stops it.
                    NaviAsstApp.app.cancelSyncPoi();

                    // Stop TMC service
                    TMCService.StopTimer();
                    Intent tmc_intent = new Intent("com.shincogps.naviasst.service.TMCService");
                    // The TMC service is stopped only when it is reported as running.
                    if (TMCActivity.isServiceRunning(NaviAsstApp.mContext, "com.shincogps.naviasst.service.TMCService"))
                        stopService(tmc_intent);

                    FunctionUtils.sendMsg2WiFiService(this.getApplicationContext(), Constants.STOP, null);
                    FunctionUtils.stopWiFiService(NaviAsstApp.mContext);

                    finish();
                } else {// 第一次按下返回键或间隔已超过10秒
                    ToastUtil.showToast("再按一次退出", Toast.LENGTH_LONG);
                    lastExitTime = System.currentTimeMillis();
                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void showDetail(MyPoiInfo info) {
        Intent intent = new Intent(this, PoiDetailActivity.class);
        // Passes the place as the same JSON "poi_item" extra that onLaunchFromNotication parses,
        // along with this activity's own launch intent.
        intent.putExtra("poi_item", CommonData.getInstance().MyPoiInfoToObject(info).toString());
        intent.putExtra("intent", getIntent());
        startActivity(intent);

    }

    // 刷新缩放按钮状态并同步地图中心
    private Runnable lookatRunnable = new Runnable() {
        // Refreshes the zoom buttons and reports the camera target to the app API as an E6
        // GeoPoint with the truncated zoom. Unlike poiSearchCenter, it does not convert the target
        // first.
        public void run() {
            if (mapView != null) {
                setZoomBtnState((int) aMap.getCameraPosition().zoom);

                GeoPoint geo = new GeoPoint((int) (aMap.getCameraPosition().target.latitude * 1e6),
                        (int) (aMap.getCameraPosition().target.longitude * 1e6));
                NaviAsstApp.getAPI().setMapCenter(geo, (int) aMap.getCameraPosition().zoom);
            }
        }
    };

    private Button.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.btn_stopoffline_navi:

                // Removes the drawn route and hides the button; onWalkRouteSearched shows it again
                // after the next route.
                walkRouteOverlay.removeFromMap();
                btn_stopoffline_navi.setVisibility(View.GONE);

                break;
            case R.id.img_btn_zoom_up:
                // Zooms by one step, then schedules the debounced centre sync.
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
                handler.removeCallbacks(lookatRunnable);
                handler.postDelayed(lookatRunnable, 300);
                break;
            case R.id.img_btn_zoom_down:
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
                handler.removeCallbacks(lookatRunnable);
                handler.postDelayed(lookatRunnable, 300);
                break;
            case R.id.btn_voice_search:
            case R.id.edittext_poi_search:
                // Voice and text search open the same screen. "voice_search" is true only for the
                // voice button, and "nearby" is always false in this case.
                Intent i = new Intent(HomeActivity.this, NewPoiSearchBar.class);
                GeoPoint geo = HomeActivity.this.poiSearchCenter();
                i.putExtra("lat", geo.getLatitudeE6());
                i.putExtra("lon", geo.getLongitudeE6());
                i.putExtra("voice_search", id == R.id.btn_voice_search);
                i.putExtra("nearby", id == R.id.btn_nearby);
                // "extra" carries a Bundle of the extras put so far: lat, lon, voice_search and
                // nearby.
                i.putExtra("extra", i.getExtras());
                i.putExtra("intent", getIntent());
                startActivity(i);
                break;
            case R.id.btn_nearby:
                // Same extras as the search screen, but "nearby" is true here.
                i = new Intent(HomeActivity.this, NearbyPoiSearchBar.class);
                geo = HomeActivity.this.poiSearchCenter();
                i.putExtra("lat", geo.getLatitudeE6());
                i.putExtra("lon", geo.getLongitudeE6());
                i.putExtra("voice_search", id == R.id.btn_voice_search);
                i.putExtra("nearby", id == R.id.btn_nearby);
                i.putExtra("extra", i.getExtras());
                i.putExtra("intent", getIntent());
                startActivity(i);
                break;
            case R.id.btn_favorite:
                i = new Intent(HomeActivity.this, FavoriteActivity.class);
                i.putExtra("intent", getIntent());
                startActivity(i);
                break;
            case R.id.btn_setting:
                i = new Intent(HomeActivity.this, SettingActivity.class);
                startActivity(i);
                break;
            case R.id.btn_ditu:
                layer();
                break;
            default:
                break;
            }

        }
    };

    /**
     * 保存activity状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map view's state is saved into the activity's state bundle.
        super.onSaveInstanceState(outState);
        // 保存地图视图数据
        mapView.onSaveInstanceState(outState);

    }

    /**
     * 恢复activity状态
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * 路线计算结果回调
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // The progress dialog closes for every result code.
        dissmissProgressDialog();
        // Only errorCode 0 draws a route; other codes close the dialog with no message. Code 0
        // with no paths shows the failure toast instead.
        if (errorCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                walkRouteResult = result;
                // Only the first path is drawn.
                WalkPath walkPath = walkRouteResult.getPaths().get(0);
                // The old route is removed first, so at most one route overlay stays on the map.
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
                walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(),
                        walkRouteResult.getTargetPos());
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                // Fits the camera to the route and shows the stop button, which clears the route
                // again.
                walkRouteOverlay.zoomToSpan();
                btn_stopoffline_navi.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(HomeActivity.this, "算路失败，请重置算路信息！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode is not checked. A non-null result puts the formatted address on the current
        // long_click_item, then centres on it and shows the popup.
        if (result != null) {
            String addressName = result.getRegeocodeAddress().getFormatAddress();

            long_click_item.setAdress(addressName);

            addPoiOverlay(long_click_item, 0);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

}
