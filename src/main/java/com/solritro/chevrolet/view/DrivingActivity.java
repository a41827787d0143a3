/*
 * Shows driving directions between the start and end points held in the shared CommonData
 * singleton. init reads those points and runs a first search; each of the three plan buttons sets
 * type and a route mode in CommonData, then searches again. A worker thread calls
 * Route.calculateRoute and posts the outcome to routeHandler. routeHandler drops results that
 * arrive after a cancel or for a type no longer selected. refeshRouteData then fills the list, the
 * summary line and CommonData's route from the first route, and the summed minutes in time go to
 * the reservation button.
 */
package com.solritro.chevrolet.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.route.DriveSegment;
import com.amap.mapapi.route.Route;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.widget.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车方案界面
 */
public class DrivingActivity extends BaseActivity implements View.OnClickListener
{
	private ImageButton btn_back;// 返回按钮
	private Button btnCloseSearch;// 关闭查询
	private TextView txtTitleView;// 标题名
	private Button btn_time_first, btn_dis_first, btn_free_first;// 方案选择
	private ImageButton btn_reservation;

	private ListView lv_content;
	private TextView tv_info, tv_start, tv_end;
	private DrivingListAdapter mAdapter;
	/**
	 * Rebuilt from the steps of each accepted result; the adapter only ever holds a copy, passed
	 * in by refresh.
	 */
	private List<DriveSegment> mListData;

	private GeoPoint startPt,endPt;

	/**
	 * Set to true only by the progress dialog's cancel listener and reset to false when each new
	 * search starts.
	 */
	private boolean bCancel = false;

	private List<Route> routeResult;

	/**
	 * Values 1, 2 and 3 match the three plan buttons; each search message carries the value in
	 * force when it started, so stale replies can be told apart.
	 */
	private int type = 1;// 算路类型
	/**
	 * Total minutes of the route on screen, summed by filterTime; it stays 0 until a route arrives
	 * and is what the reservation button passes on.
	 */
	private int time = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_driving_scheme);
		setupNavigationBar();
		findViews();
		setListener();
		// findViews must run before setListener and init, because both use the views it looks up.
		init();
	}

	private void setupNavigationBar()
	{
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_drive));
		
		btnCloseSearch = (Button)findViewById(R.id.btn_navibar_right);
		btnCloseSearch.setVisibility(View.VISIBLE);
		btnCloseSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrivingActivity.this,  RouteAMapActivity.class);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		});
	}

	private void findViews()
	{
		btn_time_first = (Button) findViewById(R.id.btn_time_first);
		btn_dis_first = (Button) findViewById(R.id.btn_dis_first);
		btn_free_first = (Button) findViewById(R.id.btn_free_first);
		btn_reservation = (ImageButton) findViewById(R.id.btn_reservation);
		lv_content = (ListView) findViewById(R.id.layout_content);
		lv_content.setDividerHeight(0);
		lv_content.setHeaderDividersEnabled(false);
		lv_content.setCacheColorHint(0);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent_routeamap = new Intent(DrivingActivity.this,
						RouteAMapActivity.class);
				// The list holds the route's steps in step order, so a row position is also that
				// step's index in the route stored in CommonData.
				intent_routeamap.putExtra("pos", position);
				startActivity(intent_routeamap);
			}
		});
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_info = (TextView) findViewById(R.id.tv_info);
	}

	private void setListener()
	{
		btn_time_first.setOnClickListener(this);
		btn_dis_first.setOnClickListener(this);
		btn_free_first.setOnClickListener(this);
		btn_reservation.setOnClickListener(this);
	}

	private void init()
	{
		time = 0;
		// Starts in mode 12, which matches the default type 1, so the first search and the
		// highlighted button agree.
		CommonData.getInstance().setRouteMode(12);
		tv_start.setText(CommonData.getInstance().getRouteCalStart());
		tv_end.setText(CommonData.getInstance().getRouteCalEnd());
		// The points must be read before searchRoute, which does nothing while either one is null.
		initSearchApi();
		mAdapter = new DrivingListAdapter(this);
		mListData = new ArrayList<DriveSegment>();
		lv_content.setAdapter(mAdapter);
		searchRoute();
	}

	private void searchRoute()
	{
		// With a missing start or end point there is no dialog and no search, and the list stays
		// empty.
		if (startPt != null && endPt != null)
		{
			setBtnState();
			bCancel = false;
			ProgressDialogUtils.showProgressDialog(this, getString(R.string.searching),
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// Cancelling does not stop the worker thread. Its result is only
							// ignored in routeHandler.
							bCancel = true;
						}
					});
			searchRouteResult(startPt, endPt);
		}
	}

	/**
	 * 路径规划
	 * 
	 * @param mStartPoint
	 * @param mEndPoint
	 */
	public void searchRouteResult(GeoPoint mStartPoint, GeoPoint mEndPoint)
	{
		final Route.FromAndTo fromAndTo = new Route.FromAndTo(mStartPoint,
				mEndPoint);
		// Copies type into a final local at launch, so a plan switched mid-search cannot relabel
		// this reply.
		final int searchType = type;
		// The route is calculated off the UI thread. The result goes back through routeHandler, with
		// the type it was searched for, so views are only touched on the main thread.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					List<Route> result = Route.calculateRoute(
							DrivingActivity.this,
							fromAndTo,
							CommonData.getInstance().getRouteMode());
					// A null or empty result is posted too, so that refeshRouteData says so.
					routeHandler.sendMessage(Message.obtain(routeHandler,
							2002, searchType, 0, result));
				} catch (AMapException e)
				{
					Message msg = new Message();
					msg.what = 2004;
					msg.arg1 = searchType;
					msg.obj = e.getErrorMessage();
					routeHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	private void refeshRouteData()
	{
		// After a cancel a late result leaves the screen as it is.
		if (!bCancel)
		{
			ProgressDialogUtils.dismissProgressDialog();
			if (routeResult != null && !routeResult.isEmpty())
			{
				// Only the first route returned is shown; any others are ignored.
				Route route = routeResult.get(0);
				if (route != null)
				{
					int step = route.getStepCount();
					mListData.clear();
					// Resets the total so that switching plans does not add one route's minutes
					// onto another's.
					time = 0;
					for (int i = 0; i < step; i++)
					{
						DriveSegment segment = (DriveSegment) route.getStep(i);
						time += filterTime(segment.getConsumeTime());
						mListData.add(segment);
					}
					tv_info.setText("时间："+ CommonUtils.stringTime(time)+" 距离:"+  CommonUtils.stringDistance(route.getLength()));
					mAdapter.refresh(mListData);
					// Stored last, after the list and summary are set, so CommonData's route
					// matches what is displayed.
					CommonData.getInstance().setRoute(route);
					return;
				} else
				{
					// A null first route counts the same as no result: the screen shows a message
					// and closes.
					Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					finish();
				}
				
			} else
			{
				Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there. Only what 2002 triggers
	 * a refresh, and 2004 shows the error; both are dropped after a cancel or for another type
	 * than the one now asked for.
	 */
	private Handler routeHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 2002:
				if (!bCancel && msg.arg1 == type)
				{
					routeResult = (List<Route>) msg.obj;
					refeshRouteData();
				}
				break;
			case 2004:
				if (!bCancel && msg.arg1 == type)
				{
					ProgressDialogUtils.dismissProgressDialog();
					Toast.makeText(DrivingActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initSearchApi()
	{
		startPt = CommonData.getInstance().getRouteCalStartPt();
		endPt = CommonData.getInstance().getRouteCalEndPt();
	}
	
	/**
	 * Turns a duration string with 天, 小时 and 分钟 parts into minutes; a null string gives 0.
	 */
	private int filterTime(String time) {
		int sum = 0;
		if(time != null) {
			int day = 0, hour = 0, minu = 0;
			try {
				String[] temp;
				// 天
				if (time.contains("天")) {
					temp = time.split("天");
					day = Integer.parseInt(temp[0]);
					// When the unit ends the string, split drops the trailing empty part, so time
					// keeps its old value; the later unit checks then fail and nothing is counted
					// twice.
					if (temp.length > 1)
						time = temp[1];
				}
				if (time.contains("小时")) {
					temp = time.split("小时");
					hour = Integer.parseInt(temp[0]);
					if (temp.length > 1)
						time = temp[1];
				}
				if (time.contains("分钟")) {
					temp = time.split("分钟");
					minu = Integer.parseInt(temp[0]);
					if (temp.length > 1)
						time = temp[1];
				}
				// For "1天2小时5分钟", day=1, hour=2 and minu=5 give 1440 + 120 + 5 = 1565.
				sum = day * 24 * 60 + hour * 60 + minu;
			} catch (Exception e) {
				e.printStackTrace();
				sum = 0;
			}
		}
		return sum;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_reservation:
			// The destination becomes a PoiItem whose id comes from the current millisecond, so
			// each press builds a distinct id; time is 0 if no route has loaded.
			CommonUtils.reservation(DrivingActivity.this, new PoiItem("poi:"+System.currentTimeMillis(),CommonData.getInstance().getRouteCalEndPt()
					,CommonData.getInstance().getRouteCalEnd(), ""), time);
			break;
		case R.id.btn_time_first:
			// Each plan button sets type and the matching mode together before searching;
			// setBtnState highlights the button from type.
			type = 1;
			CommonData.getInstance().setRouteMode(12);
			searchRoute();
			break;
		case R.id.btn_dis_first:
			type = 2;
			CommonData.getInstance().setRouteMode(13);
			searchRoute();
			break;
		case R.id.btn_free_first:
			type = 3;
			CommonData.getInstance().setRouteMode(11);
			searchRoute();
			break;
		}
	}

	/**
	 * Clears all three buttons first, so exactly one is selected when type is 1, 2 or 3, and none
	 * for any other value.
	 */
	private void setBtnState()
	{
		btn_time_first.setSelected(false);
		btn_dis_first.setSelected(false);
		btn_free_first.setSelected(false);
		if (type == 1)
		{
			btn_time_first.setSelected(true);
		} else if (type == 2)
		{
			btn_dis_first.setSelected(true);
		} else if (type == 3)
		{
			btn_free_first.setSelected(true);
		}
	}
}
