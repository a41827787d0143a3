/*
 * Shows one point of interest received as a JSON string in the "poi_item" extra, and offers
 * actions on it: send as destination, call, share, save or remove as favorite, open on the map,
 * and search nearby by category. onCreate parses the extra into current_poi_item, which every
 * later action reads, then setupView fills the labels and connects one shared click listener that
 * switches on the view id. Sharing first uploads the point to the server and caches the returned
 * page URL in sharePoiURL; onShareTo then posts it through the social service. Category searches
 * run through MySearch, which reports back through refresh() to the static listener this screen
 * registers in onResume and releases in onDestroy.
 */
package com.solritro.chevrolet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.SelectPicPopupWindow;
import com.solritro.chevrolet.api.SearchAPI;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.http.AsyncHttpResponseHandler;
import com.solritro.chevrolet.model.PoiShareItem;
import com.solritro.chevrolet.task.GenericTask;
import com.solritro.chevrolet.utils.AlertUtils;
import com.solritro.chevrolet.utils.AlertUtils.OnAlertSelectId;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.MySearch;
import com.solritro.chevrolet.widget.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiDetailActivity extends BaseActivity implements MySearch.Listener {

	private TextView txt_poi_title = null;
	private TextView txt_poi_address = null;
	private TextView txt_poi_phone = null;
	private TextView txt_poi_distance = null;

	private RelativeLayout btn_send_dest = null;
	private RelativeLayout btn_call = null;
	private RelativeLayout btn_share = null;
	private RelativeLayout btn_search_route = null;
	private RelativeLayout layout_add_to_fav = null;
	private RelativeLayout layout_show_map = null;

	/**
	 * Set once in onCreate from the parsed extra; every action, label and share text reads it.
	 */
	private MyPoiInfo current_poi_item = null;

	private ImageView img_direct_arrow = null;

	/**
	 * Set to true when the "preparing" dialog is cancelled; onSuccess then drops the server reply,
	 * so no share starts after a cancel.
	 */
	private boolean bCanceledUpload = false;

	/**
	 * Cached after the first successful upload; later shares reuse it and skip the network call.
	 */
	private String sharePoiURL = null;

	/**
	 * When this is non-null and still RUNNING, searchPoiWith starts no new search.
	 */
	private GenericTask task_poi_search;
	/**
	 * Set by cancelling the search progress dialog and read by refresh().
	 */
	private boolean bSearchCanceled = false;
	/**
	 * The point in E6 integer degrees; it is the centre for nearby searches and is passed on to
	 * NearbyPoiSearchBar.
	 */
	private GeoPoint searchCenter = null;
	/**
	 * The keyword of the last search that was started; refresh() forwards it to the results
	 * screen.
	 */
	private String searchKeyword = null;
	
	private ImageView image_collect; //底部收藏图片
	private TextView text_sav; //底部收藏文字
	
	private ImageButton btn_back;
	private TextView txtTitleView;
	private Button btnCloseSearch;
	
   
	/**
	 * One share service used by both configSocialSdk, which registers the WeChat platforms on it,
	 * and onShareTo, which posts through it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_poi_detail2);

		setupNavigationBar();
		
		String poiItemString = getIntent().getStringExtra("poi_item");
		LOG.d("" + poiItemString);
		try
		{
			JSONObject obj = new JSONObject(poiItemString);
			current_poi_item = CommonData.ObjectToMKPoiInfo(obj);
		} catch (JSONException e) {
			LOG.d("json parese error");
			e.printStackTrace();
		}

		// The scroll reset is posted with a 100 ms delay, so it runs after onCreate has returned
		// rather than immediately.
		Handler hander = new Handler();
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				((ScrollView) findViewById(R.id.scroll_1)).scrollTo(0, 0);
			}
		}, 100);

		// Degrees are scaled by 1E6 and truncated to int, the form GeoPoint takes; for example, a
		// latitude of 31.2304 becomes 31230400.
		searchCenter = new GeoPoint((int) (current_poi_item.getMyLatLng().lat * 1E6),
				(int) (current_poi_item.getMyLatLng().lng * 1E6));
		setupView();
        configSocialSdk();

	}
	
	/**
	 * The left button closes this screen. The right button does not close it; it opens the map
	 * view through popupToRootView.
	 */
	private void setupNavigationBar(){
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_poi_detail));
		
		btnCloseSearch = (Button) findViewById(R.id.btn_navibar_right);
		btnCloseSearch.setVisibility(View.VISIBLE);
		btnCloseSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popupToRootView();
			}
		});
	}

	/**
	 * Serves every action view set up in setupView; the view id picks the branch.
	 */
	private OnClickListener btnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int btnId = v.getId();

			switch (btnId) {
			case R.id.btn_action_go:
				MobclickAgent.onEvent(PoiDetailActivity.this, "destfromdetail");
				onSendAction();
				break;
			case R.id.btn_action_call:
				// Dials only when the trimmed number is longer than one character. With several
				// numbers separated by ";", only the first is used: "021-1234;021-5678" dials
				// "021-1234".
				if(current_poi_item.getTelephone().trim().length() > 1){
					String[] tel = current_poi_item.getTelephone().trim().split(";");
					if (tel != null && tel.length > 0) {
						CommonUtils.call(PoiDetailActivity.this, tel[0]);
					}
				}
				break;
			case R.id.btn_action_share:

				// A new popup is built for each click and shown at the bottom centre; its buttons
				// are handled by itemsOnClick.
				menuWindow = new SelectPicPopupWindow(PoiDetailActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(v, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.btn_search_poi_nearby:

				Intent intent = new Intent(PoiDetailActivity.this, PoiCategoryActivity.class);
				intent.putExtra("poi_item", CommonData.getInstance().MyPoiInfoToObject(current_poi_item).toString());
				intent.putExtra("keyword", current_poi_item.getTitle());

				startActivity(intent);

				break;
			case R.id.btn_save_to_fav:
				// The favorite state is read back from the label text. "取消收藏" (cancel favorite)
				// being shown means the point is currently saved.
				if(text_sav.getText().equals("取消收藏")){//切换背景图片
					List<MyPoiInfo> items = CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							// A favorite matches when latitude, longitude, address and title,
							// joined with no separator, are equal; for example, 31.23, 121.47, "A"
							// and "B" give "31.23121.47AB". setupView uses the same key.
							String citem = current_poi_item.getMyLatLng().lat + "" + current_poi_item.getMyLatLng().lng + ""
									+ current_poi_item.getAdress().toString() + ""
									+ current_poi_item.getTitle().toString();
							String favitem = items.get(i).getMyLatLng().lat + "" + items.get(i).getMyLatLng().lng + ""
									+ items.get(i).getAdress().toString() + "" + items.get(i).getTitle().toString();
							if (citem.equals(favitem)) {
								CommonData.getInstance().removeFavrite(items.get(i));
								text_sav.setText("添加到收藏夹");
								image_collect.setImageResource(R.drawable.icon_collect1);
								
								// The loop stops at the first match, so at most one stored entry
								// is removed per click.
								break;
							}
						}
					}
				}else{
					MobclickAgent.onEvent(PoiDetailActivity.this, "addtofavorite");
					List<MyPoiInfo> items = CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());

					// The list holds at most 99 entries. The early return leaves the label and
					// icon unchanged.
					if (items != null && items.size() >= 99) {
						Toast.makeText(PoiDetailActivity.this, "收藏夹已满", Toast.LENGTH_SHORT).show();
						return;
					}

					// A false result is treated as "already added": a two-second dialog is shown
					// and the label keeps its state.
					boolean bsucc = CommonData.getInstance().addToMyFavrite(current_poi_item);

					if (bsucc) {
						Toast.makeText(PoiDetailActivity.this, R.string.toast_add_succ, Toast.LENGTH_SHORT).show();
						text_sav.setText("取消收藏");
						image_collect.setImageResource(R.drawable.icon_collect_cancel);
						
					} else {
						ProgressDialogUtils.showProgressDialog(PoiDetailActivity.this, CommonUtils
								.getStringByResId(R.string.toast_already_added), getResources().getDrawable(
								R.drawable.icon_succ), 2000);
					}

				}
				
				break;
			case R.id.btn_show_map:
				// The original JSON extra is forwarded unchanged. The map centre is set at zoom 18
				// before the map screen starts.
				String poiItemString = getIntent().getStringExtra("poi_item");

				GeoPoint loc = new GeoPoint((int) (current_poi_item.getMyLatLng().lat * 1E6),
						(int) (current_poi_item.getMyLatLng().lng * 1E6));

				NaviAsstApp.getAPI().setMapCenter(loc, 18);

				Intent mapDetail = new Intent(PoiDetailActivity.this, PoiMapViewActivity.class);
				mapDetail.putExtra("poi_item", poiItemString);
				startActivity(mapDetail);

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Does nothing without a local position. Otherwise it stores route mode 12, the current
	 * position as start and the point, converted from Baidu to Amap coordinates, as end. It then
	 * opens the route screen with "end" set.
	 */
	private void routeCal() {

		if (CommonData.getInstance().getLocalLoc() != null) {

			CommonData.getInstance().setRouteMode(12);
			CommonData.getInstance().setRouteCalStartPt(CommonData.getInstance().getAmapLocalLoc());
			GeoPoint loc = new GeoPoint((int) (current_poi_item.getMyLatLng().lat * 1E6),
					(int) (current_poi_item.getMyLatLng().lng * 1E6));

			CommonData.getInstance().setRouteCalEndPt(CommonUtils.baiduGeoPointToAmap(loc));
			CommonData.getInstance().setRouteCalStart(getString(R.string.my_pos));
			// A point whose title still equals the loading-address placeholder gets the generic
			// map-point label as its end name.
			if (getString(R.string.loading_address).equals(current_poi_item.getTitle())) {
				CommonData.getInstance().setRouteCalEnd(getString(R.string.map_point));
			} else {
				CommonData.getInstance().setRouteCalEnd(current_poi_item.getTitle());
			}
			Intent intent = new Intent(this, RouteCalActivity.class);
			intent.putExtra("end", true);

			startActivity(intent);
		}

	}

	/**
	 * Only types 0 and 1 are forwarded; any larger value does nothing.
	 */
	public void sendPoiToNavi(int sendType) {

		if (sendType <= 1)
		{
			sendToNavi(current_poi_item, sendType);
		}
	}

	public void onSendAction() {
		sendPoiToNavi(1);
	}

	/**
	 * The index the user picks in the alert is passed straight to uploadPoiInfo as the share type.
	 */
	public void onShareAction() {
		AlertUtils.showAlert(this, getString(R.string.action_share), getResources()
				.getStringArray(R.array.share_poi_item), null, new OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				
				uploadPoiInfo(whichButton);
			}
		});
	}

	
	/**
	 * The share type selects the target: 0 SINA, 1 TENCENT, 2 SMS, 3 EMAIL, 4 WEIXIN, 5
	 * WEIXIN_CIRCLE. For any other value the content is still set, but nothing is posted.
	 */
	public void onShareTo(int which, String content, String url) {

		SnsPostListener  snsPostListener = new SnsPostListener() {

			
			@Override
			public void onStart() {
			}
	
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			}
		};
		
		
		// The posted text is the content, the URL and a fixed tag, each separated by two spaces.
		mController.setShareContent(content + "  " + url + "  " + "来自#双屏互动导航#");
		
		if (which == 0) {
			mController.postShare(this, SHARE_MEDIA.SINA, snsPostListener ); 
		}else if (which == 1) {
			mController.postShare(this, SHARE_MEDIA.TENCENT, snsPostListener); 
		}else if (which == 2) {
			mController.postShare(this, SHARE_MEDIA.SMS, snsPostListener);
		}else if (which == 3) {
			mController.postShare(this, SHARE_MEDIA.EMAIL, snsPostListener);
		}else if (which == 4) {
			mController.postShare(this, SHARE_MEDIA.WEIXIN, snsPostListener);
		}else if (which == 5) {
			mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
		}
	}
	
	/**
	 * Appends the current time in milliseconds to the type, or returns the time alone for null;
	 * for example, "img" at 12345 ms gives "img12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(String.valueOf(type)).append(System.currentTimeMillis()).toString();
		}

	private void setupView() {
		// Without a parsed point no view is filled and no listener is attached.
		if (current_poi_item == null) {
			return;
		}
		
		
		view_pager = (ViewPager) findViewById(R.id.view_pager1);
		
		txt_poi_title = (TextView) findViewById(R.id.txt_poi_title);
		txt_poi_title.setText(current_poi_item.getTitle());

		txt_poi_address = (TextView) findViewById(R.id.txt_poi_address);
		// Addresses of one character or fewer after trimming hide the address row.
		if(current_poi_item.getAdress().trim().length() > 1){
			txt_poi_address.setText(CommonUtils.getStringByResId(R.string.poi_detail_addr)+ current_poi_item.getAdress());
		}else{
			txt_poi_address.setVisibility(View.GONE);
		}
		
		

		txt_poi_phone = (TextView) findViewById(R.id.txt_poi_phone);
		
		if(current_poi_item != null && current_poi_item.getTelephone() != null && current_poi_item.getTelephone().trim().length() > 1){
			txt_poi_phone.setText(CommonUtils.getStringByResId(R.string.poi_detail_tel) + current_poi_item.getTelephone());
        }else{
        	txt_poi_phone.setVisibility(View.GONE);
        }

		String[] tel = current_poi_item.getAdress().trim().split(";");
		if (tel != null && tel.length > 0) {
			LOG.d(" tel split ok  " + tel[0] + " " + CommonUtils.isPhoneNumberValid(tel[0]));
		}

		txt_poi_distance = (TextView) findViewById(R.id.txt_poi_distance);
		GeoPoint loc = new GeoPoint((int) (current_poi_item.getMyLatLng().lat * 1E6),
				(int) (current_poi_item.getMyLatLng().lng * 1E6));
		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(CommonUtils.getStringByResId(R.string.poi_detail_dis) + CommonUtils.stringDistanceBetween(
				CommonData.getInstance().getLocalLoc(), loc));
		// Colours red from index 3 up to the last two characters, so a three-character prefix and
		// a two-character tail keep the default colour. For a 10-character text, indices 3 to 7
		// are red. The text must be at least 5 characters long, or setSpan throws.
		mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 3, mSpannableStringBuilder.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txt_poi_distance.setText(mSpannableStringBuilder);

		
		btn_send_dest = (RelativeLayout) findViewById(R.id.btn_action_go);
		btn_send_dest.setOnClickListener(btnClickListener);

		btn_call = (RelativeLayout) findViewById(R.id.btn_action_call);
		btn_call.setOnClickListener(btnClickListener);

		btn_share = (RelativeLayout) findViewById(R.id.btn_action_share);
		btn_share.setOnClickListener(btnClickListener);
		
		// With no phone number, the phone row and call button are hidden, and the share button
		// gets a 20 px top margin to move up into the freed space.
		if(current_poi_item.getTelephone().trim().length() < 1){
			txt_poi_phone.setVisibility(View.GONE);
			btn_call.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) btn_share.getLayoutParams(); 
			params.setMargins(0, 20, 0,0); 
			btn_share.setLayoutParams(params);
		}
		
		layout_add_to_fav = (RelativeLayout) findViewById(R.id.btn_save_to_fav);
		layout_add_to_fav.setOnClickListener(btnClickListener);
		findViewById(R.id.btn_show_map).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_search_poi_nearby).setOnClickListener(btnClickListener);

		BitmapFactory.decodeResource(getResources(), R.drawable.direct_mapserch_arrow);
		GeoPoint loc1 = new GeoPoint((int) (current_poi_item.getMyLatLng().lat * 1E6),
				(int) (current_poi_item.getMyLatLng().lng * 1E6));
		CommonUtils.calcAngle(CommonData.getInstance().getLocalLoc(), loc1);
	 
		// The pager shows a single page, the category grid, read from mListViews through the
		// adapter.
		mViewPagerAdapter = new ViewPagerAdapter();
		view_pager.setAdapter(mViewPagerAdapter);
		view_pager.setOnPageChangeListener(new PageChangeListener());

		mInflater = getLayoutInflater();
		layout_view_page_category = mInflater.inflate(R.layout.layout_view_page_category2, null);
		mListViews = new ArrayList<View>();
		mListViews.add(layout_view_page_category);
		
		gridview = (GridView) layout_view_page_category.findViewById(R.id.gridview);
				
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		String[] gridViewData = getResources().getStringArray(R.array.search_poi_detail);
		for (String item : gridViewData) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Each array entry has the form "text,drawableName"; for example, "Gas,icon_gas" gives
			// ItemText "Gas" and, as ItemImage, the id of drawable icon_gas, or 0 if no drawable
			// has that name.
			String[] dataItem = item.split(",");
			map.put("ItemText", dataItem[0]);
			map.put("ItemImage",
					getResources().getIdentifier("drawable/" + dataItem[1], null, getPackageName()));
			lstImageItem.add(map);
		}

		// The keys are bound in order: ItemImage to iv_icon and ItemText to tv_text.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem, // 数据来源
				R.layout.layout_category_grid_items, // 子项的XML布局

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },

				// 子项布局里面的一个ImageView,一个TextView ID
				new int[] { R.id.iv_icon, R.id.tv_text });
		// 添加并且显示
		gridview.setAdapter(saImageItems);

		gridview.setOnItemClickListener(new ItemClickListener());

		List<MyPoiInfo> items = CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
		
		CommonData.PoiShareListFrom(UserData.getInstance().getPoiShare());
		
		image_collect = (ImageView)findViewById(R.id.imageView3);
		text_sav = (TextView)findViewById(R.id.txt_sav);
		// The label starts as "add to favorites" and switches to the cancel form only when a
		// stored favorite matches the point's key.
		text_sav.setText("添加到收藏夹");
		image_collect.setImageResource(R.drawable.icon_collect1);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				String citem = current_poi_item.getMyLatLng().lat + "" + current_poi_item.getMyLatLng().lng + ""
						+ current_poi_item.getAdress().toString() + "" + current_poi_item.getTitle().toString();
				String favitem = items.get(i).getMyLatLng().lat + "" + items.get(i).getMyLatLng().lng + ""
						+ items.get(i).getAdress().toString() + "" + items.get(i).getTitle().toString();
				if (citem.equals(favitem)) {
					text_sav.setText("取消收藏");
					image_collect.setImageResource(R.drawable.icon_collect_cancel);
					break;
				}
			}
		}
	}

/**
 * Registers WeChat and WeChat Moments on the shared controller; share types 4 and 5 post through
 * these platforms. onCreate calls it after setupView.
 */
private void configSocialSdk()
{
	    String appId = "YOUR_WEIXIN_APP_ID";
		String contentUrl = "http://www.navi-share.example";
		
		mController.getConfig().supportWXPlatform(this, appId, contentUrl);
        mController.getConfig().supportWXCirclePlatform(this,appId,contentUrl);
}
	
	
	
    public void uploadPoiInfo(final int shareType) {
    	// Types above 5 have no share target in onShareTo, so they stop here before anything is
    	// recorded or uploaded.
    	if(shareType > 5){
    		return;
    	}
    	
		StringBuffer shareContent = new StringBuffer();
		
		// Builds the upload query: &title=, an optional &addr=, &ll=lat,lng and an optional &tel=.
		// Title and address are URL-encoded as UTF-8; the phone number is appended as is.
		shareContent.append("&title=");
		try {
			shareContent.append(URLEncoder.encode(current_poi_item.getTitle(), "UTF-8"));
			if(current_poi_item.getAdress().trim().length() > 1)
			{
				shareContent.append("&addr="+URLEncoder.encode(current_poi_item.getAdress(), "UTF-8"));
			}
		
		} catch (Exception e) {

		}

		GeoPoint loc = new GeoPoint((int) (current_poi_item.getMyLatLng().lat * 1E6),
				(int) (current_poi_item.getMyLatLng().lng * 1E6));
		GeoPoint ptDecode = CommonUtils.DecodeBaiduGeoPoint(loc);
		// The point is decoded, and its E6 values are divided back to degrees; for example,
		// 31230400 / 1E6 gives 31.2304.
		shareContent.append("&ll=" + ptDecode.getLatitudeE6() / 1E6 + "," + ptDecode.getLongitudeE6() / 1E6);
		if(current_poi_item.getTelephone().trim().length() > 1)
		{
			shareContent.append("&tel="+current_poi_item.getTelephone());
		}
		
		
		// The text shown in the post: name, then address and phone, each only when longer than one
		// character.
		final StringBuffer shareText = new StringBuffer();
		shareText.append(CommonUtils.getStringByResId( R.string.poi_detail_name));
		shareText.append(current_poi_item.getTitle());
		if(current_poi_item.getAdress().trim().length() > 1)
		{
			shareText.append("   "+ CommonUtils.getStringByResId(R.string.poi_detail_addr) );
			shareText.append(current_poi_item.getAdress());
		}
		if(current_poi_item.getTelephone().trim().length() > 1)
		{
			shareText.append("    "+ CommonUtils.getStringByResId( R.string.poi_detail_tel));
			shareText.append(current_poi_item.getTelephone());
		}

		// The share is recorded locally on every call, marked as read and not received, whether a
		// cached URL is used or a new upload follows.
		PoiShareItem sharedItem = new PoiShareItem(current_poi_item, current_poi_item.getAdress());
		sharedItem.setReaded(true);
		sharedItem.setRecevied(false);
		CommonData.getInstance().addPoiShareItem(sharedItem);
		
		// With a cached URL the share posts at once; no dialog is shown and no upload is made.
		if (sharePoiURL != null && sharePoiURL.length() > 1) {
			onShareTo(shareType, shareText.toString(), sharePoiURL);
			return;
		} else {
			ProgressDialogUtils.showProgressDialog(this, CommonUtils.getStringByResId(R.string.toast_preparing), new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					bCanceledUpload = true;
				}
			});
		}

		// The flag is reset only after the dialog has been shown, so a cancel from an earlier
		// upload does not block this one.
		bCanceledUpload = false;
		
		SearchAPI.getInstance().postPoiInfo(current_poi_item, shareContent.toString(), shareType, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content)
			{
				// The dialog is dismissed even for a cancelled upload; only the share and the
				// super call are skipped.
				ProgressDialogUtils.dismissProgressDialog();
				if (!bCanceledUpload) {
					try {
						LOG.d("on succ:" + content + ";");
						JSONObject con = new JSONObject(content);
						
						// optInt returns 0 when "pid" is missing, and the URL then ends in "/0"; a
						// pid of 42 gives the server URL followed by "share/index/42".
						final int retId = con.optInt("pid");
						final String shareURL = String.format(SearchAPI.getServerUrl() + "share/index/%d", retId);
						
						// Caching happens before posting, so later share targets reuse this URL.
						sharePoiURL = shareURL;
						
						onShareTo(shareType, shareText.toString(), shareURL);
						
					} catch (JSONException e) {
							
						e.printStackTrace();
					}
					super.onSuccess(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				// On failure the cached URL stays unset, so the next share attempt uploads again.
				// A one-second error dialog replaces the progress dialog.
				ProgressDialogUtils.dismissProgressDialog();
				ProgressDialogUtils.showProgressDialog(PoiDetailActivity.this, R.string.toast_network_error, R.drawable.icon_failed, 1000);
				super.onFailure(error, content);
			}
		});
	}

    private ViewPager view_pager;
    private ViewPagerAdapter mViewPagerAdapter;
    private LayoutInflater mInflater;
    private View layout_view_page_category;

    private List<View> mListViews;

    @SuppressWarnings("unused")
	private class PageChangeListener implements OnPageChangeListener {
    	
    	@Override
    	public void onPageScrollStateChanged(int arg0) {

    	}

    	@Override
    	public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

    	}

    	@Override
    	public void onPageSelected(int position) {

    	}
    }

    /**
     * Pages come from mListViews, and each page view also serves as its key; saveState returns
     * null, so no pager state is kept.
     */
    private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		// 实例化一个page
		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			// The view added to the pager is also returned as the key, which makes
			// isViewFromObject's identity check match it.
			return mListViews.get(position);
		}

		// 销毁一个page
		@Override
		public void destroyItem(View collection, int position, Object object) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

    private GridView gridview;

	// 图标
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent,// The AdapterView where
													// the click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			// The keyword is the grid label stored under ItemText in setupView.
			String keyword = (String) ((HashMap) parent.getItemAtPosition(position)).get("ItemText");
			
			// The "more" tile does not search here. It opens NearbyPoiSearchBar with the centre in
			// E6 units and this screen's intent, then finishes this screen.
			if(getResources().getString(R.string.search_more).equals(keyword)){
				
				Intent intent = new Intent(PoiDetailActivity.this, NearbyPoiSearchBar.class);
				intent.putExtra("keyword", keyword);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("lat", searchCenter.getLatitudeE6());
				intent.putExtra("lon", searchCenter.getLongitudeE6());
				intent.putExtra("extra", intent.getExtras());
				intent.putExtra("intent", getIntent());
				
				startActivity(intent);
				finish();
			}else{
				// Any label containing the search_toyota text is cut down to exactly that text
				// before searching.
				if(keyword.contains(getResources().getString(R.string.search_toyota) )){
					keyword = getResources().getString(R.string.search_toyota);
				}
				
				searchPoiWith(keyword, true, false);
			}
		}
	}
	
	/**
	 * Assigned on each share click; itemsOnClick dismisses it first, then maps each button to the
	 * share index used by onShareTo.
	 */
	SelectPicPopupWindow menuWindow;
	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_sms:
				uploadPoiInfo(2);
				break;
			case R.id.btn_mail:
				uploadPoiInfo(3);
				break;
			case R.id.btn_qq:
				uploadPoiInfo(1);
				break;
			case R.id.btn_weixin:
				MobclickAgent.onEvent(PoiDetailActivity.this, "sharetoweixin");
				uploadPoiInfo(4);
				break;
			case R.id.btn_friends:
				MobclickAgent.onEvent(PoiDetailActivity.this, "sharetoweixinfriends");
				uploadPoiInfo(5);
				break;
			case R.id.btn_sina:
				uploadPoiInfo(0);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Opens the map view with the same JSON extra; this screen stays on the back stack.
	 */
	public void popupToRootView() {
		String poiItemString = getIntent().getStringExtra("poi_item");

		Intent mapDetail = new Intent(PoiDetailActivity.this, PoiMapViewActivity.class);
		mapDetail.putExtra("poi_item", poiItemString);
		startActivity(mapDetail);
	}
	
	 /**
	  * The keyword goes into recent searches and history even when no new search starts. Returns
	  * true only when a search was started, either nearby within 10000 around searchCenter or
	  * across the current city.
	  */
	 private boolean searchPoiWith(String keyword, boolean bCategory, boolean bVoiceSearch)
	    {
	    	boolean bRes = false;

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	
			CommonData.getInstance().addRecentSearch(keyword);
			CommonData.getInstance().addToHistory(keyword);

			if ((task_poi_search == null || task_poi_search.getStatus() != AsyncTask.Status.RUNNING))
			{
				bSearchCanceled = false;
			    ProgressDialogUtils.showProgressDialog(this, this.getString(R.string.searching), new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0)
					{
						bSearchCanceled = true;
					}
				});
			    
			    MySearch mSearch = new MySearch(this);
			    
			    if (bCategory) {
			    	LOG.d("poi search nearby " + keyword  + " search center: " + searchCenter.getLatitudeE6() + "  " + searchCenter.getLongitudeE6());
			    	mSearch.searchArround(searchCenter, keyword, 10000);
			    }else 
			    {
			    	 LOG.d("search in city " + CommonData.getInstance().getCityName() + "  keyword: " + keyword);
			    	
			    	 mSearch.searchIncity(CommonData.getInstance().getCityName(), keyword);
			    }
			    
			    // Stored after the search starts; refresh() later reads it to open the results
			    // screen.
			    searchKeyword = keyword;
			    
				bRes = true;
			}
			
	    	return bRes;
	    }


		@Override
		protected void onResume() {
			super.onResume();
			view_pager.setCurrentItem(0);
			// Registering on every resume makes this screen, if it is the one resumed last, the
			// one that receives MySearch callbacks.
			MySearch.mListener = this;
		}
		
		@Override
		public void refresh() {
				// a search whose progress was cancelled opens nothing
				if (bSearchCanceled) {
					return;
				}
				// Opens the results screen with the stored keyword; CLEAR_TOP is added so an
				// existing results screen in the task is reused.
				Intent intent = new Intent(this,SearchResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("keyword",searchKeyword);
				startActivity(intent);
		}
		
		
		@Override
		protected void onDestroy(){
					super.onDestroy();
					// only while the listener is still this screen, not one that took it over
					if (MySearch.mListener == this) {
						// Clearing the static field stops it from keeping a reference to this
						// destroyed activity.
						MySearch.mListener = null;
					}
		}
	
}
