/*
 * Shows a nearby-search screen: three swipeable pages of category grids, a row of category buttons
 * and up to five recent-search buttons, all centred on one GeoPoint taken from the launching
 * intent or the current location. Every grid tap, button tap or finished voice result ends in the
 * private searchPoiWith, which records the keyword, shows a cancellable progress dialog and starts
 * a MySearch search either around the centre or by plain keyword. onResume registers the screen as
 * the static MySearch.mListener and rebuilds the recent buttons. refresh() opens
 * SearchResultActivity with the last keyword and hands the MySearch object over through
 * CommonData.
 */
package com.solritro.chevrolet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.task.GenericTask;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Flag;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.DialogUtils;
import com.solritro.chevrolet.widget.MyLatLng;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.MySearch;
import com.solritro.chevrolet.widget.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyPoiSearchBar extends BaseActivity implements
		RecognizerDialogListener, MySearch.Listener {
	private ImageButton btn_back, btn_right;
	private TextView txtTitleView;
	private GridView gridview, gridview2, gridview3;
	/**
	 * Filled from the speech recognizer's activity result; it is only tested for null before the
	 * say-again dialog is shown.
	 */
	private ArrayList<String> matches;
	private View layout_view_page_category, layout_view_page_category2,
			layout_view_page_category3;

	private ViewPager view_pager;

	private LayoutInflater mInflater;
	private List<View> mListViews;
	private ViewPagerAdapter mViewPagerAdapter;
	private LinearLayout layout_indicators;
	private ImageView ivIndicator;
	private ImageView[] ivIndicators;

	private MySearch mysearch;
	private Button btn_recent_title;
	/**
	 * Fixed at five slots, found in setsearch_button_click and filled from the recent-search list
	 * in onResume.
	 */
	private Button[] btn_recent = new Button[5];
	/**
	 * Read from the "nearby" intent extra; onResume uses it to choose the starting page.
	 */
	private boolean bSearchNearby = false;
	// search center point
	private GeoPoint searchCenter = null;
	private Handler mHandler;
	/**
	 * A new search may start only while this is null or its status is not RUNNING.
	 */
	private GenericTask task_poi_search;
	/**
	 * Collects partial voice text across onResults calls until the last batch arrives.
	 */
	private StringBuilder voiceRecordMatches = new StringBuilder();
	/**
	 * Reused for every analytics event, so each call overwrites its single "type" entry.
	 */
	private Map<String, String> umen_search = new HashMap<String, String>();
	/**
	 * Keyword of the last search that actually started; refresh() passes it to the result screen.
	 */
	private String searchKeyword = null;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.d("Poi Search Bar showing ");

		Intent intent = getIntent();
		int lat, lon;
		lat = intent.getIntExtra("lat", 0);
		lon = intent.getIntExtra("lon", 0);

		mysearch = new MySearch(this);
		bSearchNearby = getIntent().getBooleanExtra("nearby", false);
		// Both coordinates must be non-zero: lat 39915000 with lon 0 makes the screen fall back to
		// CommonData's local location.
		if (lat != 0 && lon != 0) {
			searchCenter = new GeoPoint(lat, lon);
		} else {
			searchCenter = CommonData.getInstance().getLocalLoc();
		}

		mHandler = new Handler();
		// The layout has to be set before setupView and the title lookup, because both find their
		// views in it.
		setContentView(R.layout.new_part_home_search);
		setupView();
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils
				.getStringByResId(R.string.title_nearby));


	}

	/**
	 * Routes every category button and all five recent buttons to the one btnClickListener, which
	 * tells them apart by view id; it runs last in setupView, after the layout is in place.
	 */
	private void setsearch_button_click() {
		findViewById(R.id.btn_zhongcan).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_xiaochikuaican)
				.setOnClickListener(btnClickListener);
		findViewById(R.id.btn_chuancai).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_xican).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_huoguo).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_kfc).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_fast_hotel).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_star_hotel).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_young_hotel).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_common_hotel).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_rest_house).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_special_hotel).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_cinema).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_ktv).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bar).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_coffee).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_internet).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_special_hotel2).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_beauty).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bath).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_senic).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bus).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_gas).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_train_ticket).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_bus_station).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_park).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_train_station).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_market).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_pharmacy).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_atm).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bank).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_hospital).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_wc).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_famous_senic).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_special_food).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_guest_hotel).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_shopping).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_subway).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_air_station).setOnClickListener(
				btnClickListener);

		findViewById(R.id.btn_food).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_hotel).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_entertainment).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_traffic).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_life).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_special).setOnClickListener(btnClickListener);

		btn_recent_title = (Button) findViewById(R.id.button_zuijinshiyong);
		btn_recent[0] = (Button) findViewById(R.id.btn_zuijin_1);
		btn_recent[1] = (Button) findViewById(R.id.btn_zuijin_2);
		btn_recent[2] = (Button) findViewById(R.id.btn_zuijin_3);
		btn_recent[3] = (Button) findViewById(R.id.btn_zuijin_4);
		btn_recent[4] = (Button) findViewById(R.id.btn_zuijin_5);

		for(int i=0;i<5;i++){
			btn_recent[i].setOnClickListener(btnClickListener);
		}
	}

	/**
	 * Builds three pages from the same category layout, so each page holds its own gridview with
	 * id R.id.gridview. The string array is split across those grids. It also adds one indicator
	 * dot per page and wires the navigation-bar buttons.
	 */
	public void setupView() {

		layout_indicators = (LinearLayout) this
				.findViewById(R.id.layout_indicators);
		mInflater = getLayoutInflater();

		view_pager = (ViewPager) findViewById(R.id.view_pager);
		layout_view_page_category = mInflater
				.inflate(R.layout.layout_view_page_category, null);
		layout_view_page_category2 = mInflater
				.inflate(R.layout.layout_view_page_category, null);
		layout_view_page_category3 = mInflater
				.inflate(R.layout.layout_view_page_category, null);
		mListViews = new ArrayList<View>();
		mListViews.add(layout_view_page_category);
		mListViews.add(layout_view_page_category2);
		mListViews.add(layout_view_page_category3);
		mViewPagerAdapter = new ViewPagerAdapter();
		view_pager.setAdapter(mViewPagerAdapter);
		view_pager.setOnPageChangeListener(new PageChangeListener());

		// One dot per page, with the first dot focused because the pager opens on page 0.
		ivIndicators = new ImageView[mListViews.size()];
		for (int i = 0; i < mListViews.size(); i++) {
			ivIndicator = new ImageView(this);
			ivIndicator.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Sets horizontal padding on both sides from CommonUtils.px2dip(this, 5.0F) so the
			// dots sit apart.
			ivIndicator.setPadding(CommonUtils.px2dip(this, 5.0F), 0, CommonUtils.px2dip(this, 5.0F), 0);

			ivIndicators[i] = ivIndicator;
			if (i == 0) {
				ivIndicators[i]
						.setImageResource(R.drawable.page_indicator_focused);
			} else {
				ivIndicators[i]
						.setImageResource(R.drawable.page_indicator_normal);
			}
			layout_indicators.addView(ivIndicators[i]);
		}
		gridview = (GridView) layout_view_page_category
				.findViewById(R.id.gridview);

		gridview2 = (GridView) layout_view_page_category2
				.findViewById(R.id.gridview);

		gridview3 = (GridView) layout_view_page_category3
				.findViewById(R.id.gridview);

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> lstImageItem2 = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> lstImageItem3 = new ArrayList<HashMap<String, Object>>();

		int gridview_cnt = 0;
		String[] gridview_data = getResources().getStringArray(
				R.array.search_fast_xuefulan);
		for (String data : gridview_data) {
			// Array entries go by position: indexes 0-5 fill the first grid, 6-11 the second and
			// everything from 12 on the third, so entry 7 lands on page two.
			if (gridview_cnt < 6) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String[] temp = null;
				// Each entry must hold "text,drawableName"; an entry without a comma has no
				// temp[1] and throws here.
				temp = data.split(",");
				map.put("ItemText", temp[0]);
				// The icon is looked up by drawable name at run time, and getIdentifier returns 0
				// when no drawable has that name.
				map.put("ItemImage", getResources().getIdentifier(
						"drawable/" + temp[1], null, getPackageName()));// 添加图像资源的ID
				lstImageItem.add(map);
			} else if (gridview_cnt < 12) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String[] temp = null;
				temp = data.split(",");
				map.put("ItemText", temp[0]);
				map.put("ItemImage", getResources().getIdentifier(
						"drawable/" + temp[1], null, getPackageName()));// 添加图像资源的ID
				lstImageItem2.add(map);
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String[] temp = null;
				temp = data.split(",");
				map.put("ItemText", temp[0]);
				map.put("ItemImage", getResources().getIdentifier(
						"drawable/" + temp[1], null, getPackageName()));// 添加图像资源的ID
				lstImageItem3.add(map);
			}
			gridview_cnt++;
		}

		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.layout_category_grid_items,

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },

				// ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] { R.id.iv_icon, R.id.tv_text });
		// 添加并且显示
		gridview.setAdapter(saImageItems);

		// Each grid gets its own ItemClickListener, which reads the tapped entry's "ItemText" back
		// from the adapter.
		gridview.setOnItemClickListener(new ItemClickListener());

		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter saImageItems2 = new SimpleAdapter(this,
				lstImageItem2,// 数据来源
				R.layout.layout_category_grid_items,

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },

				// ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] { R.id.iv_icon, R.id.tv_text });
		// 添加并且显示
		gridview2.setAdapter(saImageItems2);

		gridview2.setOnItemClickListener(new ItemClickListener());

		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter saImageItems3 = new SimpleAdapter(this,
				lstImageItem3,// 数据来源
				R.layout.layout_category_grid_items,

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },

				// ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] { R.id.iv_icon, R.id.tv_text });
		// 添加并且显示
		gridview3.setAdapter(saImageItems3);

		gridview3.setOnItemClickListener(new ItemClickListener());

		// The back arrow and the right icon share btnClickListener with the category buttons.
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this.btnClickListener);
		btn_right = (ImageButton) findViewById(R.id.btn_navibar_right_icon);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this.btnClickListener);
		setsearch_button_click();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Flag.VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// Fill the list view with the strings the recognizer thought it
			// could have heard
			matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null) {
				this.showSayAgainDialog();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onEnd(SpeechError error) {

	}

	/**
	 * Partial results build up in voiceRecordMatches across calls, and a search starts only on the
	 * last batch when that batch is non-empty and some text has built up. The last batch also
	 * empties the buffer, so the next utterance starts afresh. The Chinese full
	 * stop, comma and enumeration comma are removed before searching.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		for (RecognizerResult result : results) {
			voiceRecordMatches.append(result.text);
		}

		// Example: a batch "附近" followed by a last batch "加油站。" searches "附近加油站". The search is
		// not a category search, so it goes through searchKeyWord.
		if (results.size() > 0 && isLast && voiceRecordMatches.length() > 0) {
			this.searchPoiWith(voiceRecordMatches.toString().replaceAll(
					"。|，|、", ""), false, true);
		}
		if (isLast) {
			voiceRecordMatches.setLength(0);
		}

	}

	/**
	 * The click listener given to the dialog only dismisses it; no new recognition is started from
	 * here.
	 */
	private void showSayAgainDialog() {
		DialogUtils.showDialog(this, getString(R.string.dialog_title_notice),
				getString(R.string.dialog_title_voice_no_result),
				getString(R.string.app_say_again),
				getString(R.string.app_cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog();
					}
				}, null);
	}

	/**
	 * search POI only with poi name/address
	 */
	public boolean searchPoiWith(String keyword) {
		// Both flags are false, so this always runs a keyword search and logs no analytics event.
		return searchPoiWith(keyword, false, false);
	}

	/**
	 * Logs a "clickNearbyview" event with the keyword as its type, then runs the search as a
	 * category search.
	 */
	public boolean searchPoiWithCategory(String keyword) {
		umen_search.put("type", keyword);
		MobclickAgent.onEvent(this, "clickNearbyview",umen_search);

		return searchPoiWith(keyword, true, false);
	}

	// search with both POI name/address and category
	private boolean searchPoiWith(String keyword, boolean bCategory,
			boolean bVoiceSearch) {
		// Returns true only when a search was actually started.
		boolean res = false;

		InputMethodManager imm = (InputMethodManager) NearbyPoiSearchBar.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyword goes into recent searches and history before the running check, so it is
		// recorded even when a search is already running and no new one starts.
		CommonData.getInstance().addRecentSearch(keyword);// add key_word to recent
		CommonData.getInstance().addToHistory(keyword);

		// do search POI
		if (task_poi_search == null
				|| task_poi_search.getStatus() != AsyncTask.Status.RUNNING) {
			// Clears the flag that cancelling the progress dialog sets, so each new search starts
			// uncancelled.
			this.mysearch.setbSearchCanceled(false);
			ProgressDialogUtils.showProgressDialog(NearbyPoiSearchBar.this,
					NearbyPoiSearchBar.this
							.getString(R.string.searching),
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mysearch.setbSearchCanceled(true);
						}
					});

			// Category keywords search around searchCenter with radius 100000, except the four
			// listed keywords, which use a keyword search. For example, "酒店" from a button becomes
			// searchArround(center, "酒店", 100000), while "火车站" goes to searchKeyWord.
			if (bCategory && keyword != null
					&& keyword.compareTo("雪佛兰") != 0
					&& keyword.compareTo("火车票代售点") != 0
					&& keyword.compareTo("长途汽车站") != 0
					&& keyword.compareTo("火车站") != 0)
				mysearch.searchArround(searchCenter, keyword, 100000);
			else
				mysearch.searchKeyWord(keyword);

			res = true;
			// Stored only when the search starts, so refresh() reports the keyword of the running
			// search.
			searchKeyword = keyword;
		}
		return res;
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// The five top-level buttons search fixed category keywords rather than their labels.
			case R.id.btn_food:
				searchPoiWithCategory("美食");
				break;
			case R.id.btn_hotel:
				searchPoiWithCategory("酒店");
				break;
			case R.id.btn_entertainment:
				searchPoiWithCategory("休闲娱乐");
				break;
			case R.id.btn_traffic:
				searchPoiWithCategory("交通设施");
				break;
			case R.id.btn_life:
				searchPoiWithCategory("生活服务");
				break;
			// A recent button searches with its own label. The blank placeholders that onResume
			// disables deliver no clicks.
			case R.id.btn_zuijin_1:
			case R.id.btn_zuijin_2:
			case R.id.btn_zuijin_3:
			case R.id.btn_zuijin_4:
			case R.id.btn_zuijin_5:
				Button clicked_btn = (Button) findViewById(id);
				String str = clicked_btn.getText().toString();
				searchPoiWithCategory(str);
				break;
			case R.id.btn_special:
				searchPoiWithCategory("汽车服务");
				break;
			// The back arrow closes this screen.
			case R.id.btn_navibar_left: // Back
				NearbyPoiSearchBar.this.finish();
				break;
			case R.id.btn_zhongcan:
			case R.id.btn_xiaochikuaican:
			case R.id.btn_chuancai:
			case R.id.btn_xican:
			case R.id.btn_huoguo:
			case R.id.btn_kfc:
			case R.id.btn_fast_hotel:
			case R.id.btn_young_hotel:
			case R.id.btn_rest_house:
			case R.id.btn_star_hotel:
			case R.id.btn_common_hotel:
			case R.id.btn_special_hotel:
			case R.id.btn_senic:
			case R.id.btn_cinema:
			case R.id.btn_bar:
			case R.id.btn_internet:
			case R.id.btn_beauty:
			case R.id.btn_ktv:
			case R.id.btn_coffee:
			case R.id.btn_special_hotel2:
			case R.id.btn_bath:
			case R.id.btn_bus:
			case R.id.btn_train_ticket:
			case R.id.btn_park:
			case R.id.btn_gas:
			case R.id.btn_bus_station:
			case R.id.btn_train_station:
			case R.id.btn_market:
			case R.id.btn_atm:
			case R.id.btn_hospital:
			case R.id.btn_pharmacy:
			case R.id.btn_bank:
			case R.id.btn_wc:
			case R.id.btn_famous_senic:
			case R.id.btn_guest_hotel:
			case R.id.btn_subway:
			case R.id.btn_special_food:
			case R.id.btn_shopping:
			case R.id.btn_air_station:
				// Sub-category buttons use their visible label as the keyword, so editing a label
				// in the layout changes what is searched.
				Button category_btn = (Button) findViewById(id);
				String category = category_btn.getText().toString();
				searchPoiWithCategory(category);
				break;
			// Opens NewPoiSearchBar centred on this screen's point, so searchCenter must be
			// non-null here. The case only matches the right icon, so the voice_search and nearby
			// comparisons are both false. "extra" copies the extras put so far, and "intent"
			// carries this screen's own launching intent.
			case R.id.btn_navibar_right_icon:
				Intent intent = new Intent(NearbyPoiSearchBar.this,
						NewPoiSearchBar.class);

				GeoPoint center = NearbyPoiSearchBar.this.searchCenter;
				intent.putExtra("lat", center.getLatitudeE6());
				intent.putExtra("lon", center.getLongitudeE6());
				intent.putExtra("voice_search", id == R.id.btn_voice_search);
				intent.putExtra("nearby", id == R.id.btn_nearby);
				intent.putExtra("extra", intent.getExtras());
				intent.putExtra("intent", NearbyPoiSearchBar.this.getIntent());
				NearbyPoiSearchBar.this.startActivity(intent);

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		UserData.getInstance().saveToPreference();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		MySearch.mListener=this;
		// set to Nearby view
		if (bSearchNearby) {
			if (this.view_pager.getCurrentItem() != 1
					&& this.view_pager.getCurrentItem() != 2) {
				this.view_pager.setCurrentItem(0);
			}
		}


		// The recent buttons are rebuilt from the list on every resume. Example: with three
		// entries, buttons 0-2 show the keywords and buttons 3-4 show blank and disabled. With one
		// entry, button 1 is a blank disabled filler and 2-4 are hidden. With two entries, 2-4
		// stay hidden. The list may hold at most five entries, one per button.
		ArrayList<String> recentSearches = CommonData.getInstance().getRecentSearch();

		if (recentSearches.size() == 0) {
			btn_recent_title.setVisibility(View.GONE);
			for(int i = 0; i < 5; i++){
				btn_recent[i].setVisibility(View.GONE);
			}
		} else {
			for(int i = 0; i < 5; i++){
				btn_recent[i].setVisibility(View.GONE);
			}
			btn_recent_title.setVisibility(View.VISIBLE);
			for (int i = 0; i < recentSearches.size(); i++) {
				btn_recent[i].setText(recentSearches.get(i));
				btn_recent[i].setEnabled(true);
				btn_recent[i].setVisibility(View.VISIBLE);
			}
			if (recentSearches.size() == 1) {
				btn_recent[1].setVisibility(View.VISIBLE);
				btn_recent[1].setText("");
				btn_recent[1].setEnabled(false);
				for (int i = 2; i < 5; i++) {
					btn_recent[i].setVisibility(View.GONE);
				}
			} else if (recentSearches.size() > 2) {
				for (int i = recentSearches.size(); i < 5; i++) {
					btn_recent[i].setVisibility(View.VISIBLE);
					btn_recent[i].setText("");
					btn_recent[i].setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		LOG.d("PoiSearchBar on Destory ");
		ProgressDialogUtils.cancelProgressDialog();
		onDestory();
	}

	/**
	 * Keeps the indicator dots in step with the page being shown.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Example: selecting page 2 makes dot 2 focused and dots 0 and 1 normal.
			for (int i = 0; i < ivIndicators.length; i++) {
				ivIndicators[position]
						.setImageResource(R.drawable.page_indicator_focused);
				if (position != i) {
					ivIndicators[i]
							.setImageResource(R.drawable.page_indicator_normal);
				}
			}
		}
	}

	/**
	 * Serves the three prebuilt views from mListViews instead of inflating new ones, so each grid
	 * keeps its adapter and listener while it is off screen.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void refresh() {
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils
				.getStringByResId(R.string.title_nearby));
		Intent mIntent = new Intent(this,SearchResultActivity.class);
		mIntent.putExtra("keyword", searchKeyword);
		CommonData.getInstance().setMySearchObject(mysearch);
		this.startActivity(mIntent);
	}

	/**
	 * Handles taps on any of the three category grids.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) adapterView
					.getItemAtPosition(position);
			String keyword = (String) item.get("ItemText");
			 // The "more" entry opens PoiCategoryActivity with a placeholder POI at searchCenter,
			 // titled "未命名" and flagged load_more, and then closes this screen.
			 if(getResources().getString(R.string.search_more).equals(keyword)){
				Intent intent = new Intent(NearbyPoiSearchBar.this,PoiCategoryActivity.class);
				
				intent.putExtra("keyword", keyword);
				
				MyPoiInfo poiItem =new MyPoiInfo();
				MyLatLng latlng = new MyLatLng(searchCenter);
				poiItem.setMyLatLng(latlng);
				poiItem.setTitle("未命名");
				
				intent.putExtra("poi_item", CommonData.getInstance().MyPoiInfoToObject(poiItem).toString());
				intent.putExtra("load_more", true);
				NearbyPoiSearchBar.this.startActivity(intent);
				NearbyPoiSearchBar.this.finish();
				
			}else{
				// A label that contains the search_toyota string is replaced by exactly that
				// string. A label with extra text around it therefore searches only the shared
				// part.
				if(keyword .contains(getResources().getString(R.string.search_toyota)))
					keyword = getResources().getString(R.string.search_toyota);
				searchPoiWithCategory(keyword);
			}
		}
	}

	/**
	 * Runs the Activity's own onDestroy, so onDestroy above must keep calling it.
	 */
	public void onDestory() {
		super.onDestroy();
		// unless a screen resumed since holds the listener
		if (MySearch.mListener == this) {
			MySearch.mListener = null;
		}
	}

}
