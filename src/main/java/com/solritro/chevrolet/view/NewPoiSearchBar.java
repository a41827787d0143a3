/*
 * Screen where the user types or speaks a place keyword, sees autocomplete suggestions or search
 * history, and starts a place search whose results open SearchResultActivity. Each text change
 * starts two lookups: an HTTP autocomplete through SearchAPI, and a suggestion search on the
 * shared MKSearch for the current city. The search button, the keyboard action, voice results and
 * list taps all lead into searchPoiWith. That method shows a cancellable progress dialog and
 * starts either an in-city search or a search around searchCenter on MySearch. In onResume the
 * activity makes itself the static MySearch.mListener, and refresh() passes the MySearch object to
 * CommonData before opening the result screen. History is stored in CommonData, and array_history
 * is reloaded from it on every resume.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.SearchAPI;
import com.solritro.chevrolet.http.AsyncHttpResponseHandler;
import com.solritro.chevrolet.model.SearchAssociateItem;
import com.solritro.chevrolet.model.SearchHistoryItem;
import com.solritro.chevrolet.model.SuggestPlace;
import com.solritro.chevrolet.task.GenericTask;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Flag;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.ToastUtil;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.DialogUtils;
import com.solritro.chevrolet.widget.MyLatLng;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.MySearch;
import com.solritro.chevrolet.widget.ProgressDialogUtils;
import com.solritro.chevrolet.widget.SuggestListAdapter;
import com.solritro.chevrolet.widget.SuggestListAdapter2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewPoiSearchBar extends BaseActivity implements RecognizerDialogListener, MySearch.Listener {
	
	private boolean bSearchCanceled = false;
	/**
	 * Set from the "nearby" intent extra; onResume reads it to choose which pager page to show.
	 */
	private boolean bSearchNearby = false;
	/**
	 * Centre used for category searches and for the "more" page; filled from the lat/lon extras,
	 * which are in the E6 units that the logging reads back.
	 */
	private GeoPoint searchCenter = null;
	
	/**
	 * Collects recognizer text fragments across the onResults callbacks of one session; a fresh
	 * builder is put in place each time recognition starts.
	 */
	private StringBuilder		voiceRecordMatches = new StringBuilder();
	private ImageButton		btn_back, btn_voice_poi_search;

	private Button			btn_search;
	private ImageButton		btn_clear_text;
	private EditText		edit_poi_search;
	private ListView		suggest_list_view; // 搜索结果ListView,第一页
	private ListView		suggest_list_view2; // 搜索结果ListView,监听列表变化
	private SuggestListAdapter	suggest_list_adapter; // listView的适配器
	private SuggestListAdapter2	suggest_list_adapter2; // listView的适配器
	

	private List<View> mListViews;
	private ArrayList<SuggestPlace>	array_suggest_places;	//智能提示地址列表
	private ArrayList<SearchHistoryItem>	array_history;  //历史记录
	private ArrayList<SearchAssociateItem>	array_associate; //联想词
	private ViewPager view_pager; // 页卡内容
	private View layout_view_page_suggest; // 页卡1
	private ImageView[] ivIndicators;
	private GenericTask	task_poi_search;
	private MySearch mysearch;
	private LayoutInflater mInflater;
	private ImageView ivIndicator;
	private ViewPagerAdapter mViewPagerAdapter;
	private LinearLayout layout_indicators;
	
	/**
	 * Phrases returned by a RecognizerIntent activity result; reset to null whenever recognition
	 * starts.
	 */
	private ArrayList<String>		matches;
	/**
	 * Created on the main thread in onCreate, so any Runnable posted to it runs there.
	 */
	private Handler					mHandler;
	
	/**
	 * Created on first use and kept for every later voice session.
	 */
	private RecognizerDialog iatDialog = null;
	
	/**
	 * Keyword of the last search that was started; refresh() sends it to the result page.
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
		int lat = getIntent().getIntExtra("lat", 0);
		int lon = getIntent().getIntExtra("lon", 0);
		boolean bVoiceSearch = getIntent().getBooleanExtra("voice_search", false);
		bSearchNearby = getIntent().getBooleanExtra("nearby", false);
		mysearch = new MySearch(this);
		// A zero in either coordinate counts as missing: lat=31230000 with lon=0 still falls back
		// to the local location.
		if (lat == 0 || lon == 0) {
			searchCenter = CommonData.getInstance().getLocalLoc();
		} else {
			searchCenter = new GeoPoint(lat, lon);
		}
		mHandler = new Handler();
		// setupView looks up views in this layout, so it must run after setContentView; voice
		// start must run after setupView because it reads edit_poi_search's window token.
		setContentView(R.layout.part_home_search);
		setupView();
		if (bVoiceSearch) {
			startVoiceRecognitionActivity();
		}
	}
	
	
	
	/**
	 * 初始化页面控件
	 */
	public void setupView() {
		layout_indicators = (LinearLayout) findViewById(R.id.layout_indicators);//底部指示区域
		mInflater = getLayoutInflater(); //对象实例化
		view_pager = (ViewPager) findViewById(R.id.view_pager); //ViewPager控件

		// Inflated with no parent; ViewPagerAdapter attaches it when the pager asks for the page.
		layout_view_page_suggest = mInflater.inflate(R.layout.layout_view_page_suggest, null); //页卡1内容实例化

		mListViews = new ArrayList<View>();
		mListViews.add(layout_view_page_suggest);
		mViewPagerAdapter = new ViewPagerAdapter();	
		view_pager.setAdapter(mViewPagerAdapter);

		// One indicator ImageView per page, so with the single page here there is one indicator;
		// no image is set on it in this class.
		ivIndicators = new ImageView[mListViews.size()];
		for (int i=0; i<mListViews.size(); i++) {
			ivIndicator = new ImageView(this);
			ivIndicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			ivIndicator.setPadding(CommonUtils.px2dip(this, 5), 0, CommonUtils.px2dip(this, 5), 0);
			ivIndicators[i] = ivIndicator;
			layout_indicators.addView(ivIndicators[i]);
		}

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(btnClickListener);
		
		btn_voice_poi_search = (ImageButton) findViewById(R.id.btn_voice_search);
		btn_voice_poi_search.setOnClickListener(btnClickListener);
		
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setVisibility(View.VISIBLE);
		btn_search.setOnClickListener(btnClickListener);
		
		btn_clear_text = (ImageButton) findViewById(R.id.btn_clear_text);
		btn_clear_text.setOnClickListener(btnClickListener);
		
		edit_poi_search = (EditText) findViewById(R.id.edittext_poi_search);
		edit_poi_search.addTextChangedListener(this.poi_search_text_watcher);
		edit_poi_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				    // Soft keyboard actions arrive with a null event; a hardware Enter press
				    // searches on its non-down event only, so one press starts one search.
				    // Returning true consumes every action.
				    if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
				    	performSearch();
				    }
				return true;
			}
		});
		
		edit_poi_search.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Same visibility rule as onTextChanged: search and clear show only when the field
				// is focused and holds non-blank text; otherwise only the voice button shows.
				if(hasFocus){ //focus
					if(edit_poi_search.getText().toString().trim().length()>0){
						btn_search.setVisibility(View.VISIBLE);
						btn_clear_text.setVisibility(View.VISIBLE);
						btn_voice_poi_search.setVisibility(View.GONE);
					}else{
						btn_search.setVisibility(View.GONE);
						btn_clear_text.setVisibility(View.GONE);
						btn_voice_poi_search.setVisibility(View.VISIBLE);
					}
					
				}else{ //not focus
					btn_search.setVisibility(View.GONE);
					btn_clear_text.setVisibility(View.GONE);
					btn_voice_poi_search.setVisibility(View.VISIBLE);
				}
			}
		});

		array_suggest_places = new ArrayList<SuggestPlace>(); //智能提示对象列表
		array_history = new ArrayList<SearchHistoryItem>(); //历史记录
		array_associate = new ArrayList<SearchAssociateItem>(); //联想词列表
		
		suggest_list_adapter = new SuggestListAdapter(this); //智能提示对象列表适配器
		suggest_list_view = (ListView) layout_view_page_suggest.findViewById(R.id.list_poi_search); //搜索结果ListView
		suggest_list_view.setAdapter(suggest_list_adapter);
		suggest_list_view.setOnItemClickListener(list_view_listener);

		suggest_list_adapter2 = new SuggestListAdapter2(this); //联想词适配器
		suggest_list_view2 = (ListView) layout_view_page_suggest.findViewById(R.id.list_poi_search2);
		suggest_list_view2.setAdapter(suggest_list_adapter2);
		suggest_list_view2.setOnItemClickListener(list_view_listener2);
		// The associate list starts hidden; the text watcher switches between the two lists.
		suggest_list_view2.setVisibility(View.GONE);
	}

	
	
	/**
	 * 语音识别回调: 有结果返回时提示重新说一遍
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 检测是否有结果返回
		if (requestCode == Flag.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// The phrases are kept in matches, and the user is offered a retry rather than a
			// search.
			matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null) {
				showSayAgainDialog();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 开始语音识别，无网络时不弹出识别对话框
	 */
	private int startVoiceRecognitionActivity() {
		// Returns Flag.NETWORK_FALSE without showing anything when offline, otherwise
		// VOICE_RECOGNITION_START_SUCCESS; the keyboard is hidden first so it is not left over the
		// recognizer dialog.
		matches = null;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_poi_search.getWindowToken(),0);
		int ret = Flag.VOICE_RECOGNITION_START_SUCCESS;
		if (!CommonUtils.networkStatus(NewPoiSearchBar.this)) {
			ret = Flag.NETWORK_FALSE;
		} else {	
			if(iatDialog==null){
				iatDialog = new RecognizerDialog(this,"appid=" + getString(R.string.voice_app_id));
				iatDialog.setListener(this);
			}
			// The "poi" engine is set on every start, including reuse of an existing dialog.
			iatDialog.setEngine("poi", null, null);
			iatDialog.show();
			// New builder so text from an earlier session is not put in front of this one.
			voiceRecordMatches = new StringBuilder();
			
			MobclickAgent.onEvent(this, "voicesearch");
		}

		return ret;
	}

	/**
	 * show up error dialog that ask user to say again
	 * provide a retry button
	 **/
	private void showSayAgainDialog() {
		// The positive button restarts recognition and then dismisses the dialog; the cancel
		// button gets no listener.
		DialogUtils.showDialog(this, 
				getString(R.string.dialog_title_notice), 
				getString(R.string.dialog_title_voice_no_result), 
				getString(R.string.app_say_again), 
				getString(R.string.app_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startVoiceRecognitionActivity();
						DialogUtils.dismissDialog();		
					}
				}, null);
	}

	
	/**
	 * 刷新智能提示列表
	 */
	private void refreshSuggestPlaces() {
		// An empty list hides the view instead of showing blank rows. The context menu listener is
		// removed so a long press on a suggestion does not offer the history delete menu.
		if (array_suggest_places.isEmpty()) {
			suggest_list_view.setVisibility(View.GONE);
		} else {
			suggest_list_view.setVisibility(View.VISIBLE);
			suggest_list_adapter.refresh(array_suggest_places);
			suggest_list_view.setOnCreateContextMenuListener(null);
		}
	}
	
	/**
	 * 请求下拉列表提示
	 */
	private boolean requestPoiSuggestion(String keyword) {
		// Asynchronous: it returns true at once, whatever the request later does.
		SearchAPI.getInstance().getAutoComplete(keyword,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The old suggestions are dropped before parsing; a null or empty body leaves the
				// list empty, which hides the view.
				array_suggest_places.clear();
				if(content!=null && !"".equals(content)){
					// The body is a comma-separated list: "A,B" gives two SuggestPlace entries.
					String[] suggestArray = content.split(",");
					for(int i=0;i<suggestArray.length;i++){
						array_suggest_places.add(new SuggestPlace(suggestArray[i]));
					}

				}
				// The list view is refreshed through mHandler, so it is touched on the main
				// thread.
				mHandler.post(new Runnable(){
					public void run() {
						refreshSuggestPlaces();
					}
				});
			}

			@Override
			public void onFailure(Throwable error, String content){
				// On failure array_suggest_places keeps its previous contents and nothing is
				// refreshed.
				super.onFailure(error, content);
			}
		});
		
		return true;
	}

	

	/* ---------------------------- Events ---------------------------- */
	/**
	 * 点击事件监听
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btn_back: //返回
					finish();
					break;
				case R.id.btn_clear_text: //清除文字
					edit_poi_search.setText("");
					break;
				case R.id.btn_voice_search: //语音搜索
					// Offline taps do nothing here; startVoiceRecognitionActivity repeats the
					// network check itself.
					if (CommonUtils.networkStatus(NewPoiSearchBar.this)) {
						startVoiceRecognitionActivity();
					}
					break;
				case R.id.btn_search: //搜索按钮点击操作
					String queryKeyword = edit_poi_search.getText().toString();
					MobclickAgent.onEvent(NewPoiSearchBar.this, "buttonsearch");
					// The emptiness test uses the untrimmed text, so input of only spaces passes
					// it and searchPoiWith receives an empty string.
					if(queryKeyword!=null && queryKeyword.length()>0){
						searchPoiWith(edit_poi_search.getText().toString().trim());
					}else{
						ToastUtil.showToast(R.string.search_empty_keyword, Toast.LENGTH_LONG);
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 搜索查询列表点击
	 */
	private AdapterView.OnItemClickListener list_view_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position points into the suggestions while any exist; otherwise it points into
			// array_history, matching what the adapter was last given.
			if (array_suggest_places.size() > 0) {
				SuggestPlace place = array_suggest_places.get(position);
				// A name that is non-null but blank falls back to the address; any other name,
				// including null, is searched as it is.
				if (place.name !=null && place.name.trim().length()<1) {
					// no name, use address instead
					searchPoiWith(place.address);
				} else {
					searchPoiWith(place.name);
				}
			} else {
				String keyword = array_history.get(position).getKeyword();
				// This literal marks the clear-history row; tapping it clears the local list and
				// CommonData's history and saves them, rather than searching.
				if (keyword.equals("清空历史搜索记录")) {
					array_history.clear();
					suggest_list_adapter.refreshHistory(array_history);
					CommonData.getInstance().remoeAllHistory();
					CommonData.getInstance().saveToPerference();
					suggest_list_adapter.notifyDataSetChanged();
				} else {
					searchPoiWith(keyword);
				}
			}
		}
	};
	
	/**
	 * 联想词列表点击
	 */
	private AdapterView.OnItemClickListener list_view_listener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The keyword is read before the list is cleared; clearing leaves the associate list
			// empty for the next visit.
			String keyword = array_associate.get(position).getKeyword();
			array_associate.clear();
			suggest_list_adapter2.refresh(array_associate);
			searchPoiWith(keyword);
		}
	};

	/**
	 * 监听搜索输入内容变化
	 */
	private TextWatcher poi_search_text_watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every keystroke with text fires both lookups. A non-empty autocomplete reply later
			// runs refreshSuggestPlaces, which makes suggest_list_view visible again next to
			// list2.
			if (s.length() > 0) {
				requestPoiSuggestion(s.toString()); //请求自动完成提示
				
				// The suggestion lists live on page 0.
				if(view_pager.getCurrentItem()!=0){ //不在第一页时切换到第一页
					view_pager.setCurrentItem(0);
				}
				btn_search.setVisibility(View.VISIBLE);
				btn_clear_text.setVisibility(View.VISIBLE);
				btn_voice_poi_search.setVisibility(View.GONE);
				suggest_list_view.setVisibility(View.GONE); // 隐藏listView推荐listView
				suggest_list_view2.setVisibility(View.VISIBLE); //显示listView2第二个listView
				MKSearch mSearch = CommonData.getInstance().getSearchObject();
				mSearch.suggestionSearch(s.toString(), CommonData.getInstance().getCityName());
			} else { //搜索输入框内容为空时
				btn_search.setVisibility(View.GONE);
				btn_clear_text.setVisibility(View.GONE);
				btn_voice_poi_search.setVisibility(View.VISIBLE);
				suggest_list_view.setVisibility(View.VISIBLE); //显示搜索对象
				suggest_list_view2.setVisibility(View.GONE); //隐藏联想词列表
				// Invalidated so the first list redraws from the adapter's current data.
				suggest_list_adapter.notifyDataSetInvalidated();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	

	
	
	/**
	 * 根据输入框中的关键字进行搜索
	 */
	private void performSearch() {
		// Same check as the search button, so blank-only input also reaches searchPoiWith as an
		// empty string.
		String queryKeyword = edit_poi_search.getText().toString();
		if(queryKeyword!=null && queryKeyword.length()>0){
			searchPoiWith(edit_poi_search.getText().toString().trim());
		}else{
			ToastUtil.showToast(R.string.search_empty_keyword, Toast.LENGTH_LONG);
		}
	}
	
	
	/**
	 * Plain keyword search within the current city.
	 */
	public boolean searchPoiWith(String keyword) {
		return searchPoiWith(keyword, false, false);
	}
	
	
	/**
	 * Category search around searchCenter.
	 */
	public boolean searchPoiWithCategory(String keyword) {
		return searchPoiWith(keyword, true, false);
	}
	

	/**
	 * 根据搜索关键字进行搜索
	 * @param keyword: search keyword
	 * @param bCategory: search around the search center instead of in the city
	 * @param bVoiceSearch: using voice to search or from keyed input
	 */
	private boolean searchPoiWith(String keyword, boolean bCategory, boolean bVoiceSearch) {
		// The keyboard is hidden before the progress dialog appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_poi_search.getWindowToken(),0);

		// History is written before the running-task check, so a search turned down with false is
		// still recorded.
		CommonData.getInstance().addToHistory(keyword); //add to history
		if (task_poi_search != null
				&& task_poi_search.getStatus() == AsyncTask.Status.RUNNING) {
			return false;
		}
		// The cancel flag is reset for each new search; cancelling the progress dialog sets it on
		// the same MySearch object.
		mysearch.setbSearchCanceled(false);
		ProgressDialogUtils.showProgressDialog(this,
				getString(R.string.searching), 
				new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mysearch.setbSearchCanceled(true);
			}
		});
		
		if (bCategory) {
			LOG.d("poi search nearby " + keyword + " search center: " + searchCenter.getLatitudeE6() + "  " + searchCenter.getLongitudeE6());
			// Searches around searchCenter with a fixed radius argument of 100000.
			mysearch.searchArround(searchCenter, keyword, 100000);
		} else {
			LOG.d("search in city " + CommonData.getInstance().getCityName() + "  keyword: " + keyword);
			mysearch.searchIncity(keyword, CommonData.getInstance().getCityName());
		}
		// Set after the search is started; refresh() reads it when results arrive.
		searchKeyword = keyword;
		
		
		return true;
	}


	/**
	 * 清除显示搜索结果
	 */
	private void clearSearchResult() { //clear search result history
		// If any view or list is still null, for example before setupView, nothing happens.
		if (edit_poi_search == null 
				|| array_suggest_places == null 
				|| array_suggest_places == null 
				|| suggest_list_adapter == null 
				|| suggest_list_view == null) {

		} else {
			// Emptying the field runs the text watcher's empty branch, which shows the history
			// list again.
			edit_poi_search.setText("");
			array_suggest_places.clear(); //清空列表，清空搜索结果
			// The list was just cleared, so the history branch is always taken, and the list is
			// registered for the delete context menu.
			if(array_suggest_places.size()>0){
				suggest_list_adapter.refresh(array_suggest_places);
				suggest_list_view.setOnCreateContextMenuListener(null);
			}else{
				suggest_list_adapter.refreshHistory(array_history);
				registerForContextMenu(suggest_list_view);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 and 1 in group 0 stand for delete-one and delete-all in
		// onContextItemSelected.
		menu.add(0, 0, 0, R.string.menu_delete_item);
		menu.add(0, 1, 0, R.string.menu_delete_all);
	}

	/**
	 * 自定义listView上下文菜单选择
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();//获取上下文菜单关联的信息，该menuInfo是由OnCreateContextMenuListener传递出来的contextMenu。
		
		// only support group 0
		if (item.getGroupId() == 0) {
			LOG.d("onContext item selected " + item.getItemId());
			if(item.getItemId() == 0){  //点击删除某个搜索历史记录
				// The row position is turned into a history index through the adapter's getItemId;
				// an index at or past array_history.size() deletes nothing.
				int pos = (int) suggest_list_adapter.getItemId(menuInfo.position);
				LOG.d("get item id " + pos + "   " + menuInfo.position);
				if (pos < array_history.size()) {
					String keyword = array_history.get(pos).getKeyword();
					LOG.d("keyword " + keyword + " pos: " + pos);
					array_history.remove(pos);
					suggest_list_adapter.refreshHistory(array_history);
					// The entry is removed from CommonData by keyword and then saved, so the
					// stored history matches the local list.
					CommonData.getInstance().removeHistory(keyword);
					CommonData.getInstance().saveToPerference();
				}
			}else if(item.getItemId()==1){ //清空搜索历史记录
				array_history.clear();
				suggest_list_adapter.refreshHistory(array_history);
				CommonData.getInstance().remoeAllHistory();
				CommonData.getInstance().saveToPerference();
			}
			suggest_list_adapter.notifyDataSetChanged();
		}
		// The superclass is called whether or not this class handled the item.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onPause() {
		// UserData is saved each time the screen leaves the foreground.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}
	
	/**
	 * get searching history
	 */
	private void loadFromJSON() {
		// array_history is replaced with the list from CommonData on every resume, so local edits
		// follow the stored history.
		array_history = CommonData.getInstance().getGsonHistory();
		suggest_list_adapter.refreshHistory(array_history);
	}
	
	/**
	 * 加载历史记录
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// load search history
		loadFromJSON();
		// clearSearchResult is posted, so it runs after onResume has returned; mHandler is
		// non-null after onCreate.
		if (mHandler != null) {
			mHandler.post(new Runnable(){
				public void run() {
					clearSearchResult();
				}
			});
		}
		// The listener is a static field, so the most recently resumed instance receives MySearch
		// callbacks.
		MySearch.mListener = this;
		// A nearby request, or an empty history, moves the pager to index 1; otherwise the search
		// field takes focus.
		if (bSearchNearby && view_pager.getCurrentItem() != 1) {
			view_pager.setCurrentItem(1);
		} else if (array_history != null && array_history.isEmpty() == false) {
			edit_poi_search.requestFocus();
		} else if (view_pager.getCurrentItem() != 1) {
			view_pager.setCurrentItem(1);
		}
	}
	
	@Override
	protected void onDestroy() {
		LOG.d("PoiSearchBar on Destory ");
		// The progress dialog is dismissed before teardown so it is not left attached to a
		// finished activity.
		ProgressDialogUtils.cancelProgressDialog();
		onDestory();
	}

	@Override
	public void refresh() {
		// The MySearch holding the results goes to CommonData, and the keyword goes in an extra,
		// for SearchResultActivity to read.
		Intent intent = new Intent(this,SearchResultActivity.class);
		// pass the search keyword to the search result page
		intent.putExtra("keyword",searchKeyword);
		CommonData.getInstance().setMySearchObject(mysearch);
		startActivity(intent);
	}

	/**
	 * Calls super.onDestroy, then clears the static listener only if this instance still owns it,
	 * so a screen resumed later keeps its registration.
	 */
	public void onDestory() {
		super.onDestroy();
		// unless a screen resumed since holds the listener
		if (MySearch.mListener == this) {
			MySearch.mListener = null;
		}
	}
	
	/**
	 * Item选中监听
	 *
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<?, ?> map = (HashMap<?, ?>)parent.getItemAtPosition(position);//获取listview中指定位置的value信息
			String keyword = (String)map.get("ItemText");
			if(getResources().getString(R.string.search_more).equals(keyword)){
				Intent intent = new Intent(NewPoiSearchBar.this,PoiCategoryActivity.class);
				intent.putExtra("keyword", keyword);
				MyPoiInfo poiItem = new MyPoiInfo();
				MyLatLng latlng = new MyLatLng(searchCenter);
				poiItem.setMyLatLng(latlng);
				poiItem.setTitle("\u672a\u547d\u540d");
				intent.putExtra("poi_item",CommonData.getInstance().MyPoiInfoToObject(poiItem).toString());
				intent.putExtra("load_more", true);
				startActivity(intent);
				finish();
			}else{
				if(keyword.contains(getResources().getString(R.string.search_toyota))){ //有的类别搜索关键字和统计关键字不一致
					keyword = getResources().getString(R.string.search_toyota);
				}
				searchPoiWithCategory(keyword);
			}
		}
	}
	
	/**
	 * view pager adapter
	 *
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
			return view == (object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Session end, including errors, is ignored; onResults with isLast decides whether to search
	 * or start again.
	 */
	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Fragments from each callback are appended in order.
		for (RecognizerResult recognizerResult : results) {  
			voiceRecordMatches.append(recognizerResult.text);  
        }
		// Searching needs a final callback that carries results and some accumulated text. A final
		// callback with an empty batch restarts recognition even if earlier fragments held text,
		// and the restart resets the builder.
		if(results.size()>0 && isLast && voiceRecordMatches.length()>0){
				// The Chinese full stop, comma and enumeration comma are removed: "北京西站。" becomes
				// "北京西站".
				searchPoiWith(voiceRecordMatches.toString().replaceAll("。|，|、", ""),false,true);
		}else if(isLast){
			startVoiceRecognitionActivity();
		}
	}
}
