/*
 * Shows a POI search result one page at a time, both as a list and as numbered map markers, with
 * the title bar's right button flipping between the two views. onCreate reads the first page and
 * the shared MySearch object from CommonData, turns each POI that has coordinates into a
 * MyPoiInfo, and caches the page in hisArrayResult. Paging forward past the cache asks MySearch
 * for the next page, and the reply comes back through refresh, the MySearch.Listener callback,
 * which converts the page, caches it and redraws it. getCurPoiPagedResult sets the footer paging
 * buttons and, after a delay, refills the list adapter and the markers. On the map,
 * cur_paged_poi_index picks whose info window is open, and the camera centres on that POI.
 */
package com.solritro.chevrolet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.mapapi.core.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.ToastUtil;
import com.solritro.chevrolet.widget.FavoriteListAdapter;
import com.solritro.chevrolet.widget.MapPopupMarker;
import com.solritro.chevrolet.widget.MyLatLng;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.MySearch;
import com.solritro.chevrolet.widget.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseMapActivity implements MySearch.Listener{
	
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;
	
	private boolean bSearchCanceled = false;

	private ImageButton btn_back;
	private Button btn_switcher;
	private Button btn_zoom_up, btn_zoom_down, btn_map_page_up,
			btn_map_page_down;

	/**
	 * POIs of the page on screen, read by the list adapter, the markers and the map arrow buttons;
	 * paging swaps in another list instead of editing this one.
	 */
	private List<MyPoiInfo> poiInfoArrayResult = new ArrayList<MyPoiInfo>();
	/**
	 * Latest PoiResult page taken from CommonData; its page count decides whether the footer
	 * paging controls are shown.
	 */
	private PoiResult amap_searchResultArray = null;
	/**
	 * Cache of converted pages: index n holds page n + 1, so the first page is at index 0.
	 */
	private List<List<MyPoiInfo>> hisArrayResult = new ArrayList<List<MyPoiInfo>>();

	private ListView listview_search_result;
	private TextView txtPageNum;

	private ViewFlipper flipper_swither;

	private Button btn_page_up;
	private Button btn_page_down;

	private Button btn_location;

	/**
	 * POI whose marker info window is open; addPoiOverlay centres the camera on it.
	 */
	private MyPoiInfo current_poi_item = null;
	
	private MySearch mysearch = null;

	private TextView txtSearchTitle;

	private int nmarkHeight = 0;

	private int last_page = 0;

	private FavoriteListAdapter search_result_adapter;
	
	private RelativeLayout btn_location_me;
	
	private MapPopupMarker mMapPopupMarker;
	
	/**
	 * Slot i holds the marker for position i of poiInfoArrayResult; myReceiver maps a tapped
	 * marker's id back to that position through this array.
	 */
	Marker[] marker_list = new Marker[10];// 最多10个
	
	/**
	 * Icon for position i, so the first POI gets mark_1 and the tenth gets mark_10.
	 */
	private int[] poi_markers = new int[] { 
			R.drawable.mark_1,
			R.drawable.mark_2,
			R.drawable.mark_3,
			R.drawable.mark_4, 
			R.drawable.mark_5,
			R.drawable.mark_6,
			R.drawable.mark_7,
			R.drawable.mark_8, 
			R.drawable.mark_9,
			R.drawable.mark_10 };

	/**
	 * 1-based page number; page 3, for example, is cached at hisArrayResult index 2.
	 */
	private int cur_page = 1;
	/**
	 * 0-based position of the selected POI within the page shown.
	 */
	private int cur_paged_poi_index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_browser_result);
		
		amap_searchResultArray = CommonData.getInstance().getPoiPageResult();
		mysearch = CommonData.getInstance().getMySearchObject();
		
		poiInfoArrayResult.clear();
		mapView = (MapView) findViewById(R.id.mapView);
		// The MapView must get onCreate before init calls getMap, and its other lifecycle calls
		// are forwarded in onResume, onPause and onDestroy.
		mapView.onCreate(savedInstanceState);
		init();
		
		IntentFilter intentfilter=new IntentFilter();
		intentfilter.addAction("com.solritro.citroen.popupmarker_action");
		// Registered on the application context, so onDestroy must unregister on that same
		// context.
		getApplicationContext().registerReceiver(myReceiver, intentfilter);	
		
		
		// Makes this screen the receiver of pages that MySearch loads.
		MySearch.mListener = this;
		if (poiInfoArrayResult != null && amap_searchResultArray != null) {
			poiInfoArrayResult.clear();
			for (int i = 0; i < amap_searchResultArray.getPois().size(); i++) {
				// Such POIs are dropped, so the list can be shorter than the result: 10 POIs with
				// 2 lacking a location give 8 entries, at positions 0 to 7.
				if (amap_searchResultArray.getPois().get(i).getLatLonPoint() == null)// 没有经纬度
					continue;
				MyPoiInfo info = new MyPoiInfo();
				// Degrees are scaled to integer microdegrees, so 39.9042 becomes 39904200, then
				// passed through BaiduToBaiduOffset before being stored.
				com.baidu.platform.comapi.basestruct.GeoPoint locGps = new com.baidu.platform.comapi.basestruct.GeoPoint(
						(int) (amap_searchResultArray.getPois().get(i).getLatLonPoint().getLatitude() * 1e6 ),
						(int) (amap_searchResultArray.getPois().get(i).getLatLonPoint().getLongitude() * 1e6 ));
				com.baidu.platform.comapi.basestruct.GeoPoint point = CommonUtils.BaiduToBaiduOffset(locGps);
				MyLatLng myLatLng = new MyLatLng (point);
				info.setAdress(amap_searchResultArray.getPois().get(i).getSnippet());
				info.setMyLatLng(myLatLng);
				info.setTelephone(amap_searchResultArray.getPois().get(i).getTel());
				info.setTitle(amap_searchResultArray.getPois().get(i).getTitle());
				info.setId(amap_searchResultArray.getPois().get(i).getPoiId());
				info.setCity(amap_searchResultArray.getPois().get(i).getCityName());
				info.setAdCode(amap_searchResultArray.getPois().get(i).getAdCode());
				poiInfoArrayResult.add(info);
			}
		}

		// A copy is cached as page 1, so after onCreate the cache holds one entry even when the
		// page is empty.
		hisArrayResult.add(new ArrayList<MyPoiInfo>(poiInfoArrayResult));

		// Must run after poiInfoArrayResult is filled, since setupView draws the first page when
		// it has POIs.
		setupView();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		LOG.d("on Save Instance State");
		// Saves which child is shown: 0 is the list, 1 is the map.
		savedInstanceState.putInt("flipper", flipper_swither.getDisplayedChild());
		super.onSaveInstanceState(savedInstanceState);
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
	 * 获取屏幕中心点坐标
	 */
	public com.baidu.platform.comapi.basestruct.GeoPoint poiSearchCenter() {
		// Returns the camera target in microdegrees, or CommonData's local location while no map
		// has been obtained.
		if (aMap != null) {
			return new com.baidu.platform.comapi.basestruct.GeoPoint((int) (aMap.getCameraPosition().target.latitude * 1e6),
					(int) (aMap.getCameraPosition().target.longitude * 1e6));
		} else {
			return CommonData.getInstance().getLocalLoc();
		}
	}

	private void addPoiToMap()
	{
		// An empty page changes nothing on the map; otherwise the selection resets to the first
		// POI and the markers are redrawn.
		if (poiInfoArrayResult != null && poiInfoArrayResult.size() > 0) {
			cur_paged_poi_index = 0;
			refreshMapPageBtnState();
			current_poi_item = poiInfoArrayResult.get(cur_paged_poi_index);
			updatePopupMarker(current_poi_item);
		}
	}
	
	private void addPoiOverlay() {
		// One marker per POI, each stored in the slot matching its list position.
		for (int i = 0; i < poiInfoArrayResult.size(); i++) {
			marker_list[i] = mMapPopupMarker.addMarkerToMap(poiInfoArrayResult.get(i), poi_markers[i]);
		}
		com.baidu.platform.comapi.basestruct.GeoPoint loc = new com.baidu.platform.comapi.basestruct.GeoPoint(
				(int) (current_poi_item.getMyLatLng().lat * 1e6),
				(int) (current_poi_item.getMyLatLng().lng * 1e6));
		GeoPoint locGps = CommonUtils.baiduToAmapOffset(loc);
		com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(locGps.getLatitudeE6() / 1e6,	locGps.getLongitudeE6() / 1e6);
		// Zooms to the map's maximum level minus 3, e.g. 16 when the maximum is 19.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getMaxZoomLevel() - 3));
	}
	
	public void sendPoiToNavi(int sendType) {
		// Only send types up to 1 reach sendToNavi; higher values are ignored.
		if (sendType <= 1) {
			sendToNavi(current_poi_item, sendType);
		}
	}

	public void onSendAction() {
		sendPoiToNavi(1);
	}

	private void clearPopupMarker() {
		// Destroys every filled slot's marker; the slots keep their references until addPoiOverlay
		// overwrites them.
		for (int i = 0; i < 10; i++) {
			if (marker_list[i] != null) {
				marker_list[i].destroy();
			}
		}
	}

	private void showPopupMarker() {
		// The listeners are set again on each redraw, and they read cur_paged_poi_index and
		// current_poi_item when clicked, so they follow the selection.
		marker_list[cur_paged_poi_index].showInfoWindow();
		mMapPopupMarker.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(SearchResultActivity.this, "destfromresultviewmap");
				onSendAction();
			}
		}, false);
		mMapPopupMarker.setOnNameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPoiDetail(cur_paged_poi_index);
			}
		});
	}

	private void routeCal() {
	}

	/**
	 * The order matters: old markers are destroyed, all markers are re-added, and only then can
	 * showPopupMarker open the info window of marker_list[cur_paged_poi_index].
	 */
	private void updatePopupMarker(MyPoiInfo info) {
		clearPopupMarker();
		addPoiOverlay();
		showPopupMarker();
	}

	private void showPoiDetail(int id) {
		// Positions at or beyond the shown page's POI count are ignored.
		if( id < poiInfoArrayResult.size()){
			Intent intent = new Intent(this, PoiDetailActivity.class);
			// The POI goes through MkPoiInfoDecode and MyPoiInfoToObject and is passed as a
			// string, along with this screen's own intent tagged with cls.
			intent.putExtra("poi_item", CommonData.getInstance().MyPoiInfoToObject(CommonUtils.MkPoiInfoDecode(poiInfoArrayResult.get(id))).toString());
			getIntent().putExtra("cls", "search_result_activity");
			intent.putExtra("intent", getIntent());
			startActivity(intent);
		}
	}
	
	

	private AdapterView.OnItemClickListener resultViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// The footer row's position equals the page's POI count, so tapping it opens nothing.
			showPoiDetail(position);
		}
	};

	private FavoriteListAdapter.OnItemButtonClickListener listSendClickListener = new FavoriteListAdapter.OnItemButtonClickListener() {
		@Override
		public void onItemNavigationClick(int position) {
			MobclickAgent.onEvent(SearchResultActivity.this, "destfromresultviewlist");
			// The list's send button uses type 1, the same as the map popup's button.
			sendToNavi(poiInfoArrayResult.get(position), 1);
		}
	};

	/**
	 * A single main-thread handler runs every delayed step; onDestroy removes its pending
	 * callbacks.
	 */
	private android.os.Handler handler = new Handler();

	private void setupView() {

		btn_switcher = (Button) findViewById(R.id.btn_navibar_right);
		btn_switcher.setOnClickListener(btnClickListener);
		btn_switcher.setVisibility(View.VISIBLE);
		
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setOnClickListener(btnClickListener);
		btn_back.setVisibility(View.VISIBLE);

		btn_zoom_up = (Button) findViewById(R.id.img_btn_zoom_up);
		btn_zoom_down = (Button) findViewById(R.id.img_btn_zoom_down);
		btn_map_page_up = (Button) findViewById(R.id.btn_scroll_left);
		btn_map_page_down = (Button) findViewById(R.id.btn_scroll_right);

		btn_zoom_down.setOnClickListener(btnClickListener);
		btn_zoom_up.setOnClickListener(btnClickListener);

		btn_map_page_down.setOnClickListener(btnClickListener);
		btn_map_page_up.setOnClickListener(btnClickListener);
		
		// Needs aMap, so init must have run before setupView.
		mMapPopupMarker = new MapPopupMarker(SearchResultActivity.this,aMap);
		
		flipper_swither = (ViewFlipper) findViewById(R.id.flipper_browse);
		
		// The built-in controls are switched off; the layout's own zoom buttons take their place.
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false); 
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
			}
			
			@Override
			public void onCameraChange(CameraPosition position) {
				// Keeps the zoom buttons right after gestures too, not only after button taps.
				setZoomBtnState((int) aMap.getCameraPosition().zoom);
			}
		});
		
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {
				// Markers are drawn 500 ms after the map loads; getCurPoiPagedResult also draws
				// them, and each draw destroys the previous markers first.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						addPoiToMap();
					}
				}, 500);
			}
		});
		
		/* 列表模式 */
		listview_search_result = (ListView) findViewById(R.id.list_search_result);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The paging buttons and page label live in the list footer, so they are looked up in
		// footerView.
		View footerView = inflater.inflate(R.layout.listview_footerview, null, false);
		listview_search_result.addFooterView(footerView);

		btn_page_up = (Button) footerView.findViewById(R.id.btn_page_up);
		btn_page_up.setOnClickListener(btnClickListener);

		btn_page_down = (Button) footerView.findViewById(R.id.btn_page_down);
		btn_page_down.setOnClickListener(btnClickListener);

		btn_location = (Button) findViewById(R.id.btn_location);
		btn_location.setOnClickListener(btnClickListener);
		
		txtPageNum = (TextView) footerView.findViewById(R.id.txt_page_num);
		txtPageNum.setText(String.format(CommonUtils.getStringByResId(R.string.search_page), 1));// 设置第N页

		search_result_adapter = new FavoriteListAdapter(SearchResultActivity.this, listSendClickListener);
		listview_search_result.setAdapter(search_result_adapter);
		listview_search_result.setOnItemClickListener(resultViewClickListener);
		listview_search_result.setCacheColorHint(0);
		flipper_swither.setDisplayedChild(0);

		String keyword = getIntent().getStringExtra("keyword");
		txtSearchTitle = (TextView) findViewById(R.id.txt_navibar_title);
		// The "nearby" extra switches the title to the nearby format around the same keyword.
		String txtTitle = String.format(CommonUtils.getStringByResId(R.string.title_search_keyword), keyword);
		if (getIntent().getBooleanExtra("nearby", false))
			txtTitle = String.format(CommonUtils.getStringByResId(R.string.title_search_nearby), keyword);
		txtSearchTitle.setText(txtTitle);

		// With no POIs the list stays empty and the footer keeps its defaults.
		if (amap_searchResultArray == null || amap_searchResultArray.getPois().size() <= 0) {
			
		}else{
			getCurPoiPagedResult();
		}
	}
	
	private void loadNextPage() {
		// The caller has already raised cur_page. With pages 1 and 2 cached, going to 2 reads
		// index 1; going to 3 finds 3 > 2 and requests page index 2.
		if (cur_page <= hisArrayResult.size()) {
			poiInfoArrayResult = hisArrayResult.get(cur_page - 1);
			getCurPoiPagedResult();
		} else {
			PoiResult result = CommonData.getInstance().getPoiPageResult();
			if (result != null && result.getPageCount() > 0) {
				int total_Page = result.getPageCount();
				// No request is made once cur_page is past the total page count.
				if ((total_Page > 0) && (total_Page >= cur_page)) {
					// Clear the cancel flag before each request; cancelling the progress dialog
					// sets it again and stays on the last page that came.
					mysearch.setbSearchCanceled(false);
					ProgressDialogUtils.showProgressDialog(SearchResultActivity.this, getString(R.string.search_next_page), new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							SearchResultActivity.this.mysearch.setbSearchCanceled(true);
							cur_page = hisArrayResult.size();
						}
					});
					// MySearch pages are 0-based, hence cur_page - 1; the reply arrives through
					// refresh.
					mysearch.page(cur_page - 1, amap_searchResultArray);
				}
			}
		}
	}
	private void loadPrevPage() {
		// The caller has already lowered cur_page; earlier pages are read from the cache without a
		// request.
		poiInfoArrayResult = hisArrayResult.get(cur_page - 1);
		getCurPoiPagedResult();
	}

	public void getCurPoiResult() {
		// Closes the progress dialog and redraws the current page after 200 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressDialogUtils.dismissProgressDialog();
				getCurPoiPagedResult();
			}
		}, 200);
	}
	

	private void setZoomBtnState(int zoomLevel)// 当控制按钮不可用时，设置相应缩放按钮为灰色
	{
		// The zoom is truncated, so 3.7 counts as 3 and disables zoom out; 20 or more disables
		// zoom in.
		if (zoomLevel <= 3) {
			btn_zoom_down.setEnabled(false);
			btn_zoom_up.setEnabled(true);
		} else {
			if (zoomLevel >= 20) {
				btn_zoom_down.setEnabled(true);
				btn_zoom_up.setEnabled(false);
			} else {
				btn_zoom_down.setEnabled(true);
				btn_zoom_up.setEnabled(true);
			}
		}
	}
	
	private void refreshMapPageBtnState() {
		if (poiInfoArrayResult != null && poiInfoArrayResult.size() > 0) {
			// With 8 POIs, position 0 disables the left arrow and position 7 disables the right
			// one.
			btn_map_page_up.setEnabled(cur_paged_poi_index > 0);
			btn_map_page_down.setEnabled(cur_paged_poi_index < poiInfoArrayResult.size() - 1);
		} else {
			btn_map_page_up.setEnabled(false);
			btn_map_page_down.setEnabled(false);
		}
	}

	private void getCurPoiPagedResult() {

		PoiResult result = CommonData.getInstance().getPoiPageResult();
		boolean bDisabled = false;
		// bDisabled is true when the latest page reports one page or none, and it then disables
		// both page buttons.
		if (result != null && result.getPageCount() > 1) {
			bDisabled = false;
		} else {
			bDisabled = true;
		}
		// Footer visibility follows amap_searchResultArray, while enabled states below follow
		// CommonData's latest page.
		if (amap_searchResultArray.getPageCount() <= 1) {
			btn_page_up.setVisibility(View.GONE);
			btn_page_down.setVisibility(View.GONE);
			txtPageNum.setVisibility(View.GONE);
			btn_location.setVisibility(View.GONE);
		} else {
			btn_page_up.setVisibility(View.VISIBLE);
			btn_page_down.setVisibility(View.VISIBLE);
			txtPageNum.setVisibility(View.VISIBLE);
			btn_location.setVisibility(View.VISIBLE);
		}

		if (cur_page <= 1 || bDisabled) {
			btn_page_up.setEnabled(false);
		} else {
			btn_page_up.setEnabled(true);
		}

		if (result != null && result.getPois().size() > 0) {
			// With 3 pages, the down button is enabled on pages 1 and 2 and disabled on page 3.
			if (cur_page < result.getPageCount() && !bDisabled) {
				if (btn_page_down != null) {
					btn_page_down.setEnabled(true);
				}
			} else {
				if (btn_page_down != null) {
					btn_page_down.setEnabled(false);
				}
			}
		}
		if (result != null) {
			txtPageNum.setText(String.format(
					CommonUtils.getStringByResId(R.string.search_page), cur_page));// 设置第N页

			// The list and the map are refilled 300 ms later. The list scrolls back to the top only
			// when the page has more than one POI.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					search_result_adapter.refresh(poiInfoArrayResult);
					addPoiToMap();
					if (result.getPois().size() > 1){
						listview_search_result.setSelection(0);
					}
				}
			}, 300);
		}
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_page_up:
				last_page = cur_page;
				// cur_page changes before loading, so the loaders read the new page number.
				cur_page--;
				loadPrevPage();
				break;
			case R.id.btn_page_down:
				last_page = cur_page;
				cur_page++;
				loadNextPage();
				break;
			case R.id.img_btn_zoom_up:
				aMap.moveCamera(CameraUpdateFactory.zoomIn());
				// The zoom buttons are checked 300 ms after the camera moves.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setZoomBtnState((int) aMap.getCameraPosition().zoom);
					}
				}, 300);
				break;
			case R.id.img_btn_zoom_down:
				aMap.moveCamera(CameraUpdateFactory.zoomOut());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setZoomBtnState((int) aMap.getCameraPosition().zoom);
					}
				}, 300);
				break;
			case R.id.btn_navibar_right:
				int child = flipper_swither.getDisplayedChild();
				// Flips between list and map; the button then names the other view, "地图" (map) or
				// "列表" (list).
				flipper_swither.setDisplayedChild(child == 0 ? 1 : 0);
				if (child == 1) {
					btn_switcher.setText("地图");
				} else {
					btn_switcher.setText("列表");
				}
				break;
			case R.id.btn_navibar_left:
                finish();
				break;
			case R.id.btn_scroll_left:
				// The map arrows move one POI, stop at either end, and redraw the markers even
				// when already at an end.
				if (cur_paged_poi_index > 0) {
					cur_paged_poi_index--;
				}
				current_poi_item = poiInfoArrayResult.get(cur_paged_poi_index);
				updatePopupMarker(current_poi_item);
				refreshMapPageBtnState();
				break;
			case R.id.btn_scroll_right:
				// The upper bound is the POI count of the page shown.
				if (cur_paged_poi_index < poiInfoArrayResult.size() - 1) {
					cur_paged_poi_index++;
				}
				current_poi_item = poiInfoArrayResult.get(cur_paged_poi_index);
				updatePopupMarker(current_poi_item);
				refreshMapPageBtnState();
				break;
			case R.id.btn_location:
				// Recentres on the user's location from CommonData, converted with
				// baiduToAmapOffset, keeping the zoom.
				com.baidu.platform.comapi.basestruct.GeoPoint locBaidu = CommonData.getInstance().getLocalLoc();
				GeoPoint loc = CommonUtils.baiduToAmapOffset(locBaidu);
				com.amap.api.maps.model.LatLng cenpt = new LatLng(loc.getLatitudeE6() / 1e6, loc.getLongitudeE6() / 1e6);
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(cenpt));
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onDestroy() {
		if(mapView != null){
			mapView.onDestroy();
		}
		// Drops pending delayed steps so they don't touch the map or views after destruction.
		handler.removeCallbacksAndMessages(null);
		getApplicationContext().unregisterReceiver(myReceiver);
		// unless a screen resumed since holds the listener
		if (MySearch.mListener == this) {
			MySearch.mListener = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if(mapView != null){
			mapView.onResume();
		}
		// a place's detail opened from here takes the listener over
		MySearch.mListener = this;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(mapView != null){
			mapView.onPause();
		}
		super.onPause();
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 broadcasts change the selection.
			if (intent.getAction().equals("com.solritro.citroen.popupmarker_action") && intent.getIntExtra("type", 0) == 1) {
				String id = intent.getStringExtra("id");
				// If no slot's marker matches the id, the selection stays as it was and the
				// markers are just redrawn.
				for (int i = 0; i < 10; i++) {
					if (marker_list[i] != null && id.equals(marker_list[i].getId())) {
						cur_paged_poi_index = i;
						current_poi_item = poiInfoArrayResult.get(i);
						break;
					}
				}
				updatePopupMarker(current_poi_item);
				refreshMapPageBtnState();
			}
		}
	};

	/**
	 * Finishes this screen when a broadcast carries the same keyword as this screen's intent,
	 * compared ignoring case; it registers and unregisters on the context given to it.
	 */
	class RelaunchBroadcastReceiver extends BroadcastReceiver {
		private Context mContext;

		public RelaunchBroadcastReceiver(Context context) {
			this.mContext = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String activityName = "SearchResultActivity";
			String key1 = SearchResultActivity.this.getIntent().getStringExtra(
					"keyword");
			String key2 = intent.getStringExtra("keyword");
			LOG.d(activityName + " " + key1 + "   " + key2);
			if (key1.equalsIgnoreCase(key2)) {
				SearchResultActivity.this.finish();
			}
		}

		public void registerAction(String action) {
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(action);
			mContext.registerReceiver(this, intentfilter);
		}

		public void unRegisterAction() {
			try {
				// Unregistering a receiver that isn't registered throws, so failures are only
				// logged.
				mContext.unregisterReceiver(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refresh() {
		// Reads the newly loaded page from CommonData and converts it the same way onCreate does.
		amap_searchResultArray = CommonData.getInstance().getPoiPageResult();
		// a new list, as the one shown may be a cached page
		poiInfoArrayResult = new ArrayList<MyPoiInfo>();
		for (int i = 0; i < amap_searchResultArray.getPois().size(); i++) {
			if (amap_searchResultArray.getPois().get(i).getLatLonPoint() == null)// 没有经纬度
				continue;
			MyPoiInfo info = new MyPoiInfo();
			MyLatLng myLatLng = new MyLatLng (CommonUtils.BaiduToBaiduOffset(new com.baidu.platform.comapi.basestruct.GeoPoint(
					(int) (amap_searchResultArray.getPois().get(i).getLatLonPoint().getLatitude() * 1e6 ),
					(int) (amap_searchResultArray.getPois().get(i).getLatLonPoint().getLongitude() * 1e6 ))));
			info.setAdress(amap_searchResultArray.getPois().get(i).getSnippet());
			info.setMyLatLng(myLatLng);
			info.setTelephone((amap_searchResultArray.getPois().get(i).getTel()));
			info.setTitle((amap_searchResultArray.getPois().get(i).getTitle()));
			info.setId(amap_searchResultArray.getPois().get(i).getPoiId());
			info.setCity(amap_searchResultArray.getPois().get(i).getCityName());
			info.setAdCode(amap_searchResultArray.getPois().get(i).getAdCode());
			poiInfoArrayResult.add(info);
		}
		// An empty page is not cached; a toast reports no results and the display is not redrawn.
		if(amap_searchResultArray.getPois().size() > 0){
			// A copy is appended as the next cached page before the page is drawn.
			hisArrayResult.add(new ArrayList<MyPoiInfo>(poiInfoArrayResult));
			getCurPoiPagedResult();
		}else{
			ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);
		}
	}
}
