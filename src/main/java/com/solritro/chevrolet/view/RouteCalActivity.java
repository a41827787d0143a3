/*
 * Collects a route's start and end places, each as a title in an edit box and a point, then hands
 * both to a bus or driving screen. Typing in either box starts a POI search on a worker thread.
 * The handler either fills the suggestion list below the boxes or, when a route was requested for
 * a box that has no point yet, shows the results in a pick dialog. The shared flag searchPt tells
 * the text watcher, the handler and the dialogs which of these cases applies. A value of -1 set
 * just before a programmatic setText keeps the watcher from dropping that box's point or starting
 * a search. Points can also come from the current location, voice input, a map picker or
 * favorites; the last two return through CommonData.
 */
package com.solritro.chevrolet.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.poisearch.PoiPagedResult;
import com.amap.mapapi.poisearch.PoiSearch;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Flag;
import com.solritro.chevrolet.utils.ToastUtil;
import com.solritro.chevrolet.widget.DialogUtils;
import com.solritro.chevrolet.widget.ProgressDialogUtils;
import com.solritro.chevrolet.widget.RouteCalListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 路径规划
 */
public class RouteCalActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, RecognizerDialogListener{

	// 统一导航条
	private Button btnCloseSearch;// 关闭搜索
	private ImageButton btn_back;// 返回

	private Button btn_bus;// 公交路线按钮
	private Button btn_car;// 驾车路线按钮

	// 搜索框
	private ImageButton btn_start_add_pos;
	private ImageButton btn_end_add_pos;// 添加坐标按钮
	private ImageButton btn_start_end_switch;// 起点终点对调按钮
	private ImageButton btn_clear_start;// 清空起点文字
	private ImageButton btn_clear_end;// 清空终点文字
	private EditText et_start_pos;// 起点编辑框
	private EditText et_end_pos;// 终点编辑框
	// 列表
	private ListView lv_history_suggest;// 搜索建议列表
	private View layout_list_header; // 列表头部布局
	private View layout_input_type;// 输入方式布局
	// 输入方式
	private Button btn_my_pos;// 我的位置按钮
	private Button btn_voice_input;// 语音输入按钮
	private Button btn_map_select_pos;// 地图选点按钮
	private Button btn_fav_input;// 收藏选点按钮

	/**
	 * Written by searchPoi's worker thread and read by routeHandler on the main thread. The
	 * message carries no result, so the handler reads whatever the field holds when the message
	 * arrives.
	 */
	private PoiPagedResult searchPoiResult;

	/**
	 * A null point means the box's text has not been resolved to a place yet. In that case
	 * searchRoute searches the text and asks the user to pick a place before it goes on.
	 */
	private GeoPoint startPt;// 起点坐标
	private GeoPoint endPt;// 终点坐标
	/**
	 * Decides which box a list pick, a voice result, the location button and the map and favorites
	 * buttons write into. onFocusChange keeps it up to date.
	 */
	private boolean editFocusStart = true;// 标记起点输入框是否有焦点
	/**
	 * Holds the current search page. Rows of the main list sit one position after their index
	 * because of the header view.
	 */
	private List<PoiItem> mListData;// 供应Listview的数据
	private RouteCalListAdapter mRouteCalListAdapter;// 列表适配器

	private RecognizerDialog iatDialog = null;// 语音识别
	private StringBuilder voiceRecordMatches = new StringBuilder();// 语音识别结果
	private ArrayList<String> matches;// 语音识别结果列表

	private boolean routeBus = true;// 公交路线
	/**
	 * 标志Listview Item是否被点击
	 */
	private boolean bItemClick = false;

	/**
	 * Position 0 is the header holding the my-position button, so it is skipped and the other
	 * positions are shifted by one. For example, position 3 maps to mListData.get(2).
	 */
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// 判断数据，位置0为列表头部
			if (position > 0 && mListData.size() > position - 1) {
				// 标志Listview Item已经被点击
				bItemClick = true;

				// bItemClick is set before setText so the watcher skips searching the chosen
				// title. The watcher still nulls the box's point, so the point must be assigned
				// after setText or it would be lost.
				if (editFocusStart) {// 起点编辑框
					et_start_pos
							.setText(mListData.get(position - 1).getTitle());
					startPt = mListData.get(position - 1).getPoint();
				} else {// 终点编辑框
					et_end_pos.setText(mListData.get(position - 1).getTitle());
					endPt = mListData.get(position - 1).getPoint();
				}
			}
		}
	};

	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to tell the map picker
	 * from the favorites picker.
	 */
	private static final int FAV_SELECT = 2;// 收藏夹
	private static final int MAP_SELECT = 1;// 地图选点

	/**
	 * Result codes that onActivityResult compares with resultCode. The picked point and name are
	 * read from CommonData, not from the returned Intent.
	 */
	public static final int MAP_SELECT_START = 16;// 起点地图选点
	public static final int MAP_SELECT_END = 18;// 终点地图选点

	public static final int FAV_SELECT_START = 17;// 起点收藏
	public static final int FAV_SELECT_END = 19;// 终点收藏

	/**
	 * The -1 value lasts for one text change only, because the watcher sets it back to 0 on its
	 * next call. It therefore has to be set again before every setText it should cover, as
	 * switchStartEndPos does.
	 */
	private int searchPt = 0;// 标记搜索点,0：默认，1：搜索起点，2：搜索终点,-1：不搜索poi

	/**
	 * This handler is created on the main thread. searchPoi posts 1000 here from its worker thread
	 * once searchPoiResult is filled, or 2004 with the error text.
	 */
	private Handler routeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1000 means the search succeeded. An empty result also lands here and gets
			// the no-result toast, including for searches started by typing.
			case 1000:
				if (searchPoiResult != null
						&& searchPoiResult.getPageCount() > 0) {
					mListData.clear();// 清空列表数据
					try {
						// getPage(1) replaces the list object rather than filling the old one. If
						// it throws, the already cleared old list is kept, so the adapter shows
						// nothing.
						mListData = searchPoiResult.getPage(1);// 取得第一页的poiitem数据
					} catch (Exception e) {
						mListData.clear();
						e.printStackTrace();
					}
					mRouteCalListAdapter.refresh(mListData);

					// For values 1 and 2 the results go to the pick dialog for that box. For 0, a
					// typing search, only the suggestion list under the boxes is refreshed.
					if (searchPt == 1 || searchPt == 2) {
						ProgressDialogUtils.dismissProgressDialog();
						showPoiList();
					} else if (searchPt == 0) {
						mRouteCalListAdapter.refresh(mListData);
					}
				} else {
					ProgressDialogUtils.dismissProgressDialog();
					ToastUtil.showToast(R.string.toast_no_result,
							Toast.LENGTH_SHORT);
				}
				break;
			case 2004:
				ProgressDialogUtils.dismissProgressDialog();
				ToastUtil.showToast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * 重写了TextWatcher以便随着输入文字的变化而显示按钮
	 */
	private TextWatcher text_watcher = new TextWatcher() {
		// This fires for setText as well as typing. The clear buttons follow the field that changed;
		// the point and the search act on the field chosen by editFocusStart.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// 当其中一个输入框有文字的时候显示出文字清除按钮
			if (null != s && s.toString().length() > 0) {
				// The Editable is compared by identity to find which box fired, because both boxes
				// share this one watcher.
				if (s == et_start_pos.getText()) {// 起点输入框
					// 文字清除按钮
					btn_clear_start.setVisibility(View.VISIBLE);
				} else {
					btn_clear_end.setVisibility(View.VISIBLE);
				}
			} else {
				if (s == et_start_pos.getText()) {
					btn_clear_start.setVisibility(View.INVISIBLE);
				} else {
					btn_clear_end.setVisibility(View.INVISIBLE);
				}
			}

			// 当手动输入文字，重置起点或者终点坐标为NULL
			if (getString(R.string.my_pos).equals(s.toString())
					|| getString(R.string.map_point).equals(s.toString())
					|| searchPt == -1) {
				searchPt = 0;// 不进入搜索
				return;
			} else {
				// This path is taken for typed text, list picks and voice results. The point of
				// the box marked by editFocusStart is dropped because the text no longer matches
				// it.
				if (editFocusStart) {
					startPt = null;
				} else {
					endPt = null;
				}
				searchPt = 0;
				// A search runs only for non-empty text that did not come from a list-item pick.
				// bItemClick is cleared afterwards so the next keystroke searches again.
				if (s.length() > 0 && searchPt == 0 && !bItemClick) {
					searchPoi(s.toString());
				}
				bItemClick = false;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_route_cal);

		setupNavigationBar();

		// findViews runs before setListener. Its setText of a passed-in end place therefore
		// happens before the watcher is attached, so endPt survives and no search starts.
		findViews();

		busAndCarSwitch(true);

		setListener();

		init();

		initSearchApi();

		// 初始化起点坐标为我的位置
		myPos();

		// myPos has just filled the start box, because editFocusStart starts out true. From here
		// on, both the field flags and the focus point at the end box.
		btnSelectPosFocusStart = false;
		editFocusStart = false;
		et_end_pos.requestFocus();
	}

	/**
	 * UI初始化
	 */
	private void init() {
		// Must run before myPos and before any focus change, because onFocusChange and the watcher
		// both use mListData and the adapter.
		mListData = new ArrayList<PoiItem>();
		mRouteCalListAdapter = new RouteCalListAdapter(this);
		lv_history_suggest.setAdapter(mRouteCalListAdapter);
		lv_history_suggest.setOnItemClickListener(listItemClick);
		lv_history_suggest.setDividerHeight(0);
		lv_history_suggest.setHeaderDividersEnabled(false);
		lv_history_suggest.setCacheColorHint(0);
	}

	/**
	 * 设置统一的导航条
	 */
	private void setupNavigationBar() {
		btn_back = (ImageButton) this.findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCloseSearch = (Button) this.findViewById(R.id.btn_navibar_right);
		btnCloseSearch.setVisibility(View.VISIBLE);
		btnCloseSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchRoute();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		btn_bus = (Button) this.findViewById(R.id.btn_bus);
		btn_car = (Button) this.findViewById(R.id.btn_car);
		btn_voice_input = (Button) this.findViewById(R.id.btn_voice_input);
		btn_map_select_pos = (Button) this.findViewById(R.id.btn_map_select_pos);
		btn_fav_input = (Button) this.findViewById(R.id.btn_fav_input);
		layout_list_header = getLayoutInflater().inflate(
				R.layout.layout_route_cal_list_header, null);
		btn_my_pos = (Button) layout_list_header.findViewById(R.id.btn_my_pos);
		btn_start_add_pos = (ImageButton) this.findViewById(R.id.btn_start_add_pos);
		btn_end_add_pos = (ImageButton) this.findViewById(R.id.btn_end_add_pos);
		btn_start_end_switch = (ImageButton) this.findViewById(R.id.btn_start_end_switch);
		btn_clear_start = (ImageButton) this.findViewById(R.id.btn_clear_start);
		btn_clear_end = (ImageButton) this.findViewById(R.id.btn_clear_end);
		et_start_pos = (EditText) this.findViewById(R.id.et_start);
		et_end_pos = (EditText) this.findViewById(R.id.et_end);
		lv_history_suggest = (ListView) this.findViewById(R.id.lv_history_suggest);
		// Adding the header shifts every data row by one position, which listItemClick accounts
		// for.
		lv_history_suggest.addHeaderView(layout_list_header);
		layout_input_type = this.findViewById(R.id.layout_input_type);

		// When started with the boolean extra "end", the end box and endPt are filled from the
		// place stored in CommonData.
		if (getIntent() != null && getIntent().getBooleanExtra("end", false)) {
			et_end_pos.setText(CommonData.getInstance().getRouteCalEnd());
			endPt = CommonData.getInstance().getRouteCalEndPt();
		}
	}

	/**
	 * 设置公交/自驾按钮状态
	 * 
	 * @param isBus
	 *            true:公交路线搜索,否则驾车路线搜索
	 */
	private void busAndCarSwitch(boolean isBus) {
		if (isBus) {
			btn_bus.setSelected(true);
			btn_car.setSelected(false);
			this.routeBus = true;
		} else {
			btn_bus.setSelected(false);
			btn_car.setSelected(true);
			this.routeBus = false;
		}
	}

	/**
	 * 设置事件监听
	 */
	private void setListener() {
		btn_bus.setOnClickListener(this);
		btn_car.setOnClickListener(this);
		btn_start_end_switch.setOnClickListener(this);
		btn_start_add_pos.setOnClickListener(this);
		btn_end_add_pos.setOnClickListener(this);
		btn_voice_input.setOnClickListener(this);
		btn_map_select_pos.setOnClickListener(this);
		btn_fav_input.setOnClickListener(this);
		btn_my_pos.setOnClickListener(this);
		btn_clear_start.setOnClickListener(this);
		btn_clear_end.setOnClickListener(this);

		// One watcher instance serves both boxes. The identity check inside it tells them apart.
		et_start_pos.addTextChangedListener(text_watcher);
		et_end_pos.addTextChangedListener(text_watcher);
		et_start_pos.setOnFocusChangeListener(this);
		et_end_pos.setOnFocusChangeListener(this);
	}

	private void initSearchApi() {
	}

	/**
	 * 语音，地图，收藏选点对话框是否改变文字操作对象标志
	 */
	private boolean btnSelectPosFocusStart = true;

	/**
	 * Searches the keyword within the city code held in CommonData, with no category filter. Each
	 * call starts its own thread. The result comes back through routeHandler as message 1000, or
	 * 2004 carrying the error text.
	 */
	public void searchPoi(String keyword) {
		final String citycode = CommonData.getInstance().getCityCode();
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，
		// 传空"",当前搜索列表不做分类搜索，第三个参数为城市码
		final PoiSearch.Query startQuery = new PoiSearch.Query(keyword, "", citycode);

		// 线程内部类传参必须为 final
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				PoiSearch poiSearch = new PoiSearch(RouteCalActivity.this,
						startQuery);

				// Only AMapException is caught here, so any other exception on this thread sends
				// no message and leaves the progress dialog open.
				try {
					searchPoiResult = poiSearch.searchPOI();
					routeHandler.sendMessage(Message.obtain(routeHandler,
							1000));
				} catch (AMapException e) {
					Message msg = new Message();
					msg.what = 2004;
					msg.obj = e.getErrorMessage();
					routeHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/**
	 * 确定搜索路线
	 */
	private void searchRoute() {
		// The checks run in order, and only the first one that fails acts. Both texts must be
		// non-empty, then each box must have a point. A box without a point is searched, and the
		// pick dialog calls this method again, so a route with two unresolved boxes takes two
		// rounds.
		if (et_start_pos.getText().toString().length() <= 0) {
			ToastUtil.showToast(R.string.input_start, 1000);
			return;
		} else if (et_end_pos.getText().toString().length() <= 0) {
			ToastUtil.showToast(R.string.input_end, 1000);
			return;
		} else if (startPt == null) {
			// searchPt records which box is being resolved. The handler uses it to show the
			// dialog, and the dialog uses it to pick the box it writes into.
			searchPt = 1;
			ProgressDialogUtils.showProgressDialog(RouteCalActivity.this,
					getString(R.string.loading_poi));
			searchPoi(et_start_pos.getText().toString());
			return;
		} else if (endPt == null) {
			searchPt = 2;
			ProgressDialogUtils.showProgressDialog(RouteCalActivity.this,
					getString(R.string.loading_poi));
			searchPoi(et_end_pos.getText().toString());
			return;
		} else if (CommonUtils.distanceBetween(startPt, endPt) < 100) {
			ToastUtil.showToast(R.string.pt_start_end, 1000);
			return;
		}

		// 开始具体搜路线
		if (routeBus) {// 公交
			// 先保存起点终点，公交方案页面和驾驶页面会使用

			CommonData.getInstance().setRouteCalStartPt(startPt);
			CommonData.getInstance().setRouteCalEndPt(endPt);
			CommonData.getInstance().setRouteCalStart(et_start_pos.getText().toString());
			CommonData.getInstance().setRouteCalEnd(et_end_pos.getText().toString());
			// 启动公交界面
			Intent intent = new Intent(this, BusSchemeActivity.class);
			// The bus and driving screens get their endpoints from the CommonData values set just
			// above, not from the Intent.
			startActivity(intent);
		} else {
			// 保存起点终点，公交方案页面和驾驶页面会使用
			CommonData.getInstance().setRouteCalStartPt(startPt);
			CommonData.getInstance().setRouteCalEndPt(endPt);
			CommonData.getInstance().setRouteCalStart(et_start_pos.getText().toString());
			CommonData.getInstance().setRouteCalEnd(et_end_pos.getText().toString());
			// 启动驾车界面
			Intent intent = new Intent(this, DrivingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 记录当前获得焦点的输入框
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus empties the suggestion list and resets searchPt, so results from the other
		// box are not offered for this one. Losing focus changes nothing.
		switch (v.getId()) {
		case R.id.et_start:// 起点编辑框
			if (hasFocus) {// 已经获得焦点
				editFocusStart = true;
				mListData.clear();
				mRouteCalListAdapter.refresh(mListData);
				searchPt = 0;// 重置搜索标记
			}
			break;
		case R.id.et_end:// 终点编辑框
			if (hasFocus) {// 已经获得焦点
				editFocusStart = false;
				mListData.clear();
				mRouteCalListAdapter.refresh(mListData);
				searchPt = 0;// 重置搜索标记
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_voice:
			// The dialog's field takes the focus, so the recognized words go where it was opened for.
			(btnSelectPosFocusStart ? et_start_pos : et_end_pos).requestFocus();
		// The voice button in the add-position dialog has no break, so it falls through to the
		// plain voice button's case after moving focus.
		case R.id.btn_voice_input:
			voice();
			break;
		// Dialog buttons write into the box the dialog was opened for, marked by
		// btnSelectPosFocusStart. The bar buttons further down use the focused box instead.
		case R.id.btn_dlg_map_select:
			mapSelect(btnSelectPosFocusStart);
			break;
		case R.id.btn_dlg_fav_select:
			fav(btnSelectPosFocusStart);
			break;
		case R.id.btn_my_pos:
			myPos();
			break;
		case R.id.btn_bus:// 公交
			busAndCarSwitch(true);
			break;
		case R.id.btn_car:// 自驾
			busAndCarSwitch(false);
			break;
		case R.id.btn_start_end_switch:// 切换起点终点编辑框看文字
			switchStartEndPos();
			break;
		case R.id.btn_start_add_pos:
			btnSelectPosFocusStart=true;
			addPos();
			break;
		case R.id.btn_end_add_pos:
			btnSelectPosFocusStart=false;
			addPos();
			break;
		case R.id.btn_clear_start:
			// With searchPt at -1, the empty setText only hides the clear button and resets the
			// flag. The point is then cleared here explicitly.
			searchPt = -1;
			et_start_pos.setText("");
			startPt=null;
			break;
		case R.id.btn_clear_end:
			searchPt = -1;
			et_end_pos.setText("");
			endPt=null;
			break;
		case R.id.btn_map_select_pos:
			mapSelect(editFocusStart);
			break;
		case R.id.btn_fav_input:
			fav(editFocusStart);
			break;
		}
	}

	/**
	 * 切换起点终点方法
	 */
	private void switchStartEndPos() {
		// The flag is set before each of the two setText calls because the watcher resets it after
		// each one. Without that, the second box's point would be nulled.
		String str = et_start_pos.getText().toString();
		searchPt = -1;
		et_start_pos.setText(et_end_pos.getText().toString());
		searchPt = -1;
		et_end_pos.setText(str);

		// The points are swapped after both texts are set, so the watcher calls cannot touch them.
		GeoPoint pt = startPt;
		startPt = endPt;
		endPt = pt;
	}

	/**
	 * 显示添加起点或终点的选点对话框
	 */
	private void addPos() {

		// The three dialog buttons are wired to this activity's onClick, where their ids select
		// the action.
		LinearLayout dlg_content = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_add_pos_list, null);
		dlg_content.findViewById(R.id.btn_dlg_voice).setOnClickListener(this);
		dlg_content.findViewById(R.id.btn_dlg_map_select).setOnClickListener(this);
		dlg_content.findViewById(R.id.btn_dlg_fav_select).setOnClickListener(this);
		
		// The content height is set before showing. showPoiList sets its own height before showing
		// its dialog.
		DialogUtils.setDlgContentHeight(150);

		String title;
		// 设置对话框标题
		if (btnSelectPosFocusStart) {
			title = getString(R.string.set_start_pos);
		} else {
			title = getString(R.string.set_end_pos);
		}
		DialogUtils.showViewDialog(this, title, dlg_content, getString(R.string.app_cancel));
	}
	
	/**
	 * 显示搜索的到的poi
	 */
	private void showPoiList() {
		// 获得Title列表
		if (null != mListData) {
			// Shows the titles of mListData in a dialog titled for the box that searchPt marks.
			// Nothing is shown for an empty list, or when searchPt is neither 1 nor 2.
			int length = mListData.size();
			if (length > 0) {// 有数据
				String[] dlgStrArray = new String[length];
				for (int i = 0; i < length; i++) {
					dlgStrArray[i] = mListData.get(i).getTitle();
				}
			
				LinearLayout dlg_content = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_content_route_poi_list, null);
				ListView lv_list = (ListView) dlg_content.findViewById(R.id.lv_list);
				lv_list.setDividerHeight(0);
				lv_list.setHeaderDividersEnabled(false);
				lv_list.setCacheColorHint(R.color.transparent);
				lv_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_route_poi_dlg, dlgStrArray));
				
				lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// This list has no header row, so position indexes mListData directly.
						// The -1 keeps the text watcher from clearing the focused field's point
						// and from searching the chosen title.
						if (searchPt == 1) {
							searchPt = -1;
							et_start_pos.setText(mListData.get(position).getTitle());
							startPt = mListData.get(position).getPoint();
							searchRoute();// 开始搜索路线
						} else if (searchPt == 2) {
							searchPt = -1;
							et_end_pos.setText(mListData.get(position).getTitle());
							endPt = mListData.get(position).getPoint();
							searchRoute();// 开始搜索路线
						}
						// The dialog is closed after searchRoute has run, whichever branch ran,
						// including when searchPt matched neither box.
						DialogUtils.dismissDialog();
					}
				});
				// Each row counts as 60, and at most five rows are sized. For example, 3 results
				// give 180, while 8 results give 300 and the list scrolls.
				int high = 60;
				int listHigh = dlgStrArray.length > 5 ? 5 * high : dlgStrArray.length * high; 
				DialogUtils.setDlgContentHeight(listHigh);
				if (searchPt == 1) {
					DialogUtils.showViewDialog(this, getString(R.string.title_select_start), dlg_content, getString(R.string.app_cancel));
				} else if (searchPt == 2) {
					DialogUtils.showViewDialog(this, getString(R.string.title_select_end), dlg_content, getString(R.string.app_cancel));
				}
			}
		}
	}

	/**
	 * 语音选点
	 */
	private void voice() {
		// The add-position dialog is closed even when there is no network and recognition does not
		// start.
		if (CommonUtils.networkStatus(this)) {
			startVoiceRecognitionActivity();
		}
		DialogUtils.dismissDialog();
	}

	/**
	 * 地图选点
	 */
	private void mapSelect(boolean isStart) {
		// The Intent's flags carry 0 for the start box or 1 for the end box to the picker.
		// setFlags replaces any flag bits that were set before.
		Intent intent = new Intent(this, AMapSelectPointActivity.class);
		if (isStart) {
			// 选择起点终点界面
			intent.setFlags(0);
		} else {
			intent.setFlags(1);
		}
		// The result arrives in onActivityResult under MAP_SELECT. The chosen point has to be read
		// from CommonData there.
		startActivityForResult(intent, MAP_SELECT);
		DialogUtils.dismissDialog();
	}

	/**
	 * 收藏夹选点
	 */
	private void fav(boolean isStart) {
		Intent intent = new Intent(this, FavoriteSelectActivity.class);
		if (isStart) {
			intent.setFlags(0);
		} else {
			intent.setFlags(1);
		}
		startActivityForResult(intent, FAV_SELECT);
		DialogUtils.dismissDialog();
	}

	/**
	 * 我的位置
	 */
	private void myPos() {
		// The check rejects both a null location and one fixed coordinate pair in E6 units, and
		// either case gives the no-fix toast. The first branch writes into the box that
		// editFocusStart marks.
		if (null != CommonData.getInstance().getLocalLoc()
				&& !(116397395 == CommonData.getInstance().getLocalLoc().getLongitudeE6() && 39908703 == CommonData.getInstance()
						.getLocalLoc().getLatitudeE6())) {// !=初始坐标
			if (editFocusStart) {
				// The flag is set to -1 before setText so the text watcher keeps the point and
				// does not search. The location is converted with baiduToAmapOffset before being
				// stored.
				searchPt = -1;
				et_start_pos.setText(R.string.my_pos);
				this.startPt = CommonUtils.baiduToAmapOffset(CommonData.getInstance().getLocalLoc());
			} else {
				searchPt = -1;
				et_end_pos.setText(R.string.my_pos);
				this.endPt = CommonUtils.baiduToAmapOffset(CommonData.getInstance().getLocalLoc());
			}
		} else {// 还没有定位到当前位置
			ToastUtil.showToast(R.string.toast_gps_no_fixed, Toast.LENGTH_LONG);
		}
	}

	/**
	 * 显示语音识别对话框
	 */
	private int startVoiceRecognitionActivity() {
		// Hides the keyboard for both boxes. The dialog is built once with the app id from
		// resources and reused, and the result buffer is cleared for each session. It returns a
		// Flag code, NETWORK_FALSE when offline.
		int ret;

		matches = null;

		// 隐藏输入框光标
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_start_pos.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_end_pos.getWindowToken(), 0);

		// 首先检查网络
		if (false == CommonUtils.networkStatus(this)) {
			ret = Flag.NETWORK_FALSE;
		} else {
			if (null == iatDialog) {
				iatDialog = new RecognizerDialog(this, "appid="
						+ getString(R.string.voice_app_id));
				iatDialog.setListener(this);
			}

			// 设置POI识别引擎
			iatDialog.setEngine("poi", null, null);
			// 显示听写界面
			iatDialog.show();

			// 重置语音识别结果
			voiceRecordMatches = new StringBuilder();
			ret = Flag.VOICE_RECOGNITION_START_SUCCESS;
		}

		return ret;

	}

	@Override
	public void onEnd(SpeechError result) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results,
			boolean isLastResult) {
		RecognizerResult recognizerResult;
		// Text from every callback batch is appended, so a long utterance split across calls
		// builds up in one buffer.
		Iterator<RecognizerResult> itr = results.iterator();
		while (itr.hasNext()) {
			recognizerResult = itr.next();
			voiceRecordMatches.append(recognizerResult.text);
		}

		// Text is applied only when the final batch is non-empty and the buffer has text. searchPt
		// is set to 0 so the watcher drops the old point and searches the spoken words. If the
		// final batch is empty, recognition restarts and the buffer is cleared, even if earlier
		// batches held text.
		if (results.size() > 0 && isLastResult
				&& voiceRecordMatches.length() > 0) {

			// 保存语音识别结果
			String matchString = voiceRecordMatches.toString().replaceAll("\u3002|\uff0c|\u3001","");//去除标点符号
			// 设置文字后开始查询
			searchPt = 0;
			if (editFocusStart) {
				et_start_pos.setText(matchString);
			} else {
				et_end_pos.setText(matchString);
			}

		} else if (isLastResult) {
			// 继续开启语音识别
			startVoiceRecognitionActivity();
		}

	}

	/**
	 * Only the result codes listed here act. Any other resultCode, such as a cancel, leaves both
	 * boxes and points unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MAP_SELECT) {
			// 选点结果已保存在CommonData中
			if (resultCode == MAP_SELECT_START) {
				// The map_point label is one of the watcher's exempt texts, so the point would
				// survive even without the -1. The -1 is still consumed and reset by the watcher.
				searchPt = -1;
				this.startPt = CommonData.getInstance().getRouteCalStartPt();
				et_start_pos.setText(getString(R.string.map_point));
			} else if (resultCode == MAP_SELECT_END) {
				searchPt = -1;
				this.endPt = CommonData.getInstance().getRouteCalEndPt();
				et_end_pos.setText(getString(R.string.map_point));
			}
		} else if (requestCode == FAV_SELECT) {
			// The favorite's name is not one of the exempt labels, so the -1 is what keeps the
			// point when setText runs below. A cancelled picker sets no text, so it sets no -1.
			// 起点界面选点确定
			if (resultCode == FAV_SELECT_START) {
				searchPt = -1;
				this.startPt = CommonData.getInstance().getRouteCalStartPt();
				et_start_pos.setText(CommonData.getInstance().getRouteCalStart());
			}
			// 终点界面选点确定
			else if (resultCode == FAV_SELECT_END) {
				searchPt = -1;
				this.endPt = CommonData.getInstance().getRouteCalEndPt();
				et_end_pos.setText(CommonData.getInstance().getRouteCalEnd());
			}
		}
	}


}
