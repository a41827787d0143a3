/*
 * Shows an expandable list of POI categories and, when a category is tapped, searches for it
 * around the POI passed in as JSON under the "poi_item" extra. The search runs through MySearch,
 * and its refresh callback opens SearchResultActivity with the MySearch object stored in
 * CommonData. A Baidu search listener registered with CommonData also opens the result screen when
 * a POI result arrives. The shared Baidu result is copied before each search and written back to
 * CommonData in onDestroy.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.model.CategoryPoiGroup;
import com.solritro.chevrolet.task.GenericTask;
import com.solritro.chevrolet.task.TaskListener;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.ToastUtil;
import com.solritro.chevrolet.widget.ExpandListView;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.MySearch;
import com.solritro.chevrolet.widget.ProgressDialogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiCategoryActivity extends Activity implements MySearch.Listener {

	private TextView txt_search_content = null;
	private ImageButton btn_back = null;

	private MyPoiInfo current_poi_item = null;
	private boolean bSearchCanceled = false;

	private ExpandListView list_poi_category = null;
	private ExpandableListAdapter mAdapter = null;
	private List<Map<String, String>> groups = null;
	private List<List<Map<String, String>>> childs = null;

	
	private MKPoiResult originSearchObj = null;
	private GenericTask task_poi_search;
	private MySearch mysearch = new MySearch(this);

	private boolean bLoadMore = false;
	private String searchType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_poi_category);

		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_search_content = (TextView) findViewById(R.id.txt_navibar_title);

		// If the extra cannot be parsed, the error is printed and current_poi_item stays null.
		String poiItemString = getIntent().getStringExtra("poi_item");
		LOG.d("" + poiItemString);
		try {
			JSONObject objJsonTmp = new JSONObject(poiItemString);
			current_poi_item = CommonData.ObjectToMKPoiInfo(objJsonTmp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// load_more selects the nearby title here and makes the tapped category, not the POI
		// title, the result screen's keyword.
		bLoadMore = getIntent().getBooleanExtra("load_more", false);
		String keyword = getIntent().getStringExtra("keyword");
		// A missing or empty keyword falls back to the untitled string before it is formatted into
		// the title.
		if (keyword == null || "".equals(keyword)) {
			keyword = getString(R.string.poi_untitled);
		}
		if (!bLoadMore) {
			txt_search_content.setText(String.format(CommonUtils
					.getStringByResId(R.string.title_category_search), keyword));
		} else {
			txt_search_content.setText(CommonUtils
					.getStringByResId(R.string.title_nearby_search));
		}
	
		setupView();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Both listeners are set again each time the screen resumes. MySearch.mListener is static,
		// so this instance becomes the one that gets refresh.
		CommonData.getInstance().regiestSearchListener(searchListener);
		MySearch.mListener = this;
	}

	@Override
	protected void onDestroy() {

		// Writes back the snapshot taken in searchPoiWithCategory, or null if no search ran.
		CommonData.getInstance().setPoiPageResultA(originSearchObj);

		
		super.onDestroy();
	}

	private void setupView() {
		list_poi_category = (ExpandListView) findViewById(R.id.list_poi_category);
		list_poi_category.setHeaderView(getLayoutInflater().inflate(
				R.layout.category_group_header, list_poi_category, false));
		// Removes the default expand arrow from the group rows.
		list_poi_category.setGroupIndicator(null);

		groups = CategoryPoiGroup.getInstance().getPoiGroups();
		childs = CategoryPoiGroup.getInstance().getPoiChilds();

		// Group maps show their "g" value in R.id.groupto and child maps show their "c" value in
		// R.id.childto.
		mAdapter = new ExpandListAdapter(this, list_poi_category, groups,
				R.layout.category_group_header, new String[] { "g" },
				new int[] { R.id.groupto }, childs, R.layout.category_child,
				new String[] { "c" }, new int[] { R.id.childto });

		list_poi_category.setAdapter(mAdapter);

		list_poi_category.setDividerHeight(0);
		list_poi_category.setHeaderDividersEnabled(true);
		list_poi_category.setCacheColorHint(0);
		list_poi_category.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The child's "c" value is both the label shown and the search key.
				Map<String, String> elementChild = childs.get(groupPosition)
						.get(childPosition);

				searchPoiWithCategory(elementChild.get("c"));

				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	private boolean searchPoiWithCategory(String key) {
		boolean searchStarted = false;
		// A new search starts only when no search task exists or the task is not running;
		// otherwise this returns false.
		if (task_poi_search == null
				|| task_poi_search.getStatus() != AsyncTask.Status.RUNNING) {
			// Clears the cancel flag left by an earlier search; cancelling the dialog sets it
			// again.
			mysearch.setbSearchCanceled(false);

			ProgressDialogUtils.showProgressDialog(PoiCategoryActivity.this,
					getString(R.string.searching),
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mysearch.setbSearchCanceled(true);
						}
					});

			// Snapshot of the shared Baidu result, put back in onDestroy. The search goes through
			// MySearch, which stores its own (AMap) result and calls refresh.
			originSearchObj = CommonData.getInstance()
					.getSearchResultObject();
			
			// Converts degrees to integer microdegrees, e.g. latitude 31.2304 becomes 31230400.
			// The cast drops the fraction.
			GeoPoint pt = new GeoPoint(
					(int) (current_poi_item.getMyLatLng().lat * 1E6),
					(int) (current_poi_item.getMyLatLng().lng * 1E6));
			mysearch.searchArround(pt, key, 100000);

			
			// Kept so that load-more results can use the category as the keyword.
			searchType = key;
			searchStarted = true;
		}
		return searchStarted;
	}

	/**
	 * MySearch.Listener: the nearby result is stored in CommonData, where the result screen reads
	 * it and pages on with this search object.
	 */
	@Override
	public void refresh() {
		Intent searchIntent = new Intent(this, SearchResultActivity.class);
		// With load_more, tapping category "x" passes "x"; otherwise the origin POI's title is
		// passed.
		searchIntent.putExtra("keyword", bLoadMore ? searchType : current_poi_item.getTitle());
		searchIntent.putExtra("nearby", true);
		CommonData.getInstance().setMySearchObject(mysearch);
		startActivity(searchIntent);
	}

	private TaskListener requestListener = new TaskListener() {
		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, Bundle result) {
			LOG.d(task.getClass().toString());
			result.getInt("result");
		}

		@Override
		public void onCancelled(GenericTask task) {
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public String getName() {
			return "request_suggestion";
		}
	};

	private MKSearchListener searchListener = new MKSearchListener() {

		@Override
		public void onGetPoiResult(MKPoiResult mkPoiResult, int type, int error) {
			LOG.d("ongetpoiresult " + type + " error: " + error);
			
			// The dialog is dismissed before any early return, so it never stays open after a
			// callback.
			ProgressDialogUtils.cancelProgressDialog();
			if (bSearchCanceled) {
				return;
			}
			// A null result or a non-zero error code only shows the no-result toast.
			if (mkPoiResult == null || error != 0) {
				ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);
				return;
			}
			
			// Stored so the result screen can read the Baidu page.
			CommonData.getInstance().setPoiPageResultA(mkPoiResult);
			LOG.d(" type: " + type + " error: " + error + "getNumPois: "
					+ mkPoiResult.getNumPois() + "getNumPages: "
					+ mkPoiResult.getNumPages() + "  "
					+ mkPoiResult.getPageIndex());
			
			// A result with zero pages counts as no result.
			if (mkPoiResult.getNumPages() > 0) {

				Intent searchIntent = new Intent(PoiCategoryActivity.this,
						SearchResultActivity.class);
				
				try {
					if (!bLoadMore)
						searchIntent.putExtra("keyword",
								current_poi_item.getTitle());
					else
						searchIntent.putExtra("keyword",
								searchType);
					searchIntent.putExtra("nearby", true);

				} catch (Exception e) {
					searchIntent
							.putExtra("keyword", "");
					e.printStackTrace();
				}
				
				startActivity(searchIntent);
			} else {
				ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			

		}

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
	};
}
