/*
 * Searches transit routes between the two points stored in CommonData and lists them, with one
 * expandable group per route and one child per step. searchRoute shows a cancellable progress
 * dialog, and searchRouteResult runs the blocking calculation on a worker thread. The worker posts
 * the routes or an error to routeHandler, tagged with the search type. On the main thread the
 * handler ignores cancelled or outdated replies, refeshRouteData turns each Route into the groups
 * and childs maps, and initGroup rebuilds the list. Mode buttons change type and route mode and
 * search again; tapping a step opens RouteAMapActivity with that route.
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.route.Route;
import com.amap.mapapi.route.Segment;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.widget.ProgressDialogUtils;
import com.solritro.chevrolet.widget.RouteExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusSchemeActivity extends BaseActivity implements View.OnClickListener{
	private TextView   tv_start;
	private TextView   tv_end;
	
	private ImageButton btn_back;
	private TextView txtTitleView;
	
	/**
	 * mAdapter and lv_scheme get new instances on every initGroup call; they are not refreshed in
	 * place.
	 */
	private RouteExpandListAdapter mAdapter = null;
	private RouteExpandListView lv_scheme;
	private RelativeLayout layout_content;
	
	private Button btn_fast;
	private Button btn_transfer_first;
	private Button btn_walk_fast;
	private Button btn_no_subway;
	
	//分组列表
    private List<Map<String, String>> groups = null;
    //子条目列表
    private List<List<Map<String, String>>> childs = null;
    
    /**
     * Besides picking the highlighted button, type tags each search so routeHandler can drop
     * replies from an earlier mode; onClick pairs type 1 with route mode 2, type 2 with 3, type 3
     * with 4 and type 4 with 1.
     */
    private int type = 1;    // 1:最快捷, 2:最少换乘,3:少步行,4:不经地铁
    
    /**
     * Both come from CommonData in initSearchApi; if either is null, searchRoute does nothing and
     * the list stays empty.
     */
    private GeoPoint startPt,endPt;
    /**
     * Set when the progress dialog is cancelled. routeHandler drops any result or error that
     * arrives after that.
     */
    private boolean bCancel = false;
    
    /**
     * The routes the list shows. Taken from message 2002 on the main thread, unless that search
     * was cancelled or another type has been asked for since.
     */
    private List<Route> routeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_bus_scheme);
        setupNavigationBar();

        findViews();
        setListener();
        init();
        
    }
    
    private void setupNavigationBar() {
		btn_back = (ImageButton)findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		txtTitleView = (TextView)findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_bus));
	}
    
    private void findViews(){
    	btn_fast             = (Button)findViewById(R.id.btn_fast);
    	btn_transfer_first   = (Button)findViewById(R.id.btn_transfer_first);
    	btn_walk_fast        = (Button)findViewById(R.id.btn_walk_fast);
    	btn_no_subway        = (Button)findViewById(R.id.btn_no_subway);
    	
    	tv_start             = (TextView)findViewById(R.id.tv_start);
    	tv_end               = (TextView)findViewById(R.id.tv_end);
    }
    
    private void setListener(){
    	btn_fast.setOnClickListener(this);
    	btn_transfer_first.setOnClickListener(this);
    	btn_walk_fast.setOnClickListener(this);
    	btn_no_subway.setOnClickListener(this);
    }
    
    private void init(){
    	// Route mode 2 matches the default type 1, the same pairing onClick uses for btn_fast.
    	CommonData.getInstance().setRouteMode(2);
    	groups = new ArrayList<Map<String,String>>();
        childs = new ArrayList<List<Map<String,String>>>();
        
        // Must run before searchRoute, which returns early while startPt or endPt is still null.
        initSearchApi();
        tv_start.setText(CommonData.getInstance().getRouteCalStart());
        tv_end.setText(CommonData.getInstance().getRouteCalEnd());
        
        searchRoute();
    }
    
    private void initGroup() {
    	if(lv_scheme != null && layout_content != null){
    		// On the first call both are null, so nothing is removed; later calls take the old
    		// list out so only one is shown.
    		layout_content.removeView(lv_scheme);
    	}
        lv_scheme = new RouteExpandListView(this);
        lv_scheme.setHeaderView(getLayoutInflater().inflate(R.layout.list_row_bus_scheme, lv_scheme, false));
        lv_scheme.setGroupIndicator(null);
        
        //创建分组适配器
        mAdapter = new RouteExpandListAdapter(
                this,
                lv_scheme,
                groups,
                R.layout.list_row_bus_scheme,             //组布局文件 
                new String[] {"g","distance"},
                new int[] {R.id.tv_title,R.id.tv_content},
                childs,
                R.layout.layout_bus_child,                //子条目布局文件
                new String[] {"c"},
                new int[] {R.id.childto}
        );
        
        lv_scheme.setAdapter(mAdapter);
        lv_scheme.setOnItemClickListener(listItemClick);
        lv_scheme.setDividerHeight(0);
        lv_scheme.setHeaderDividersEnabled(false);
        lv_scheme.setCacheColorHint(0);
        
        lv_scheme.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// routeResult stays null until the first 2002 reply is accepted, and groups and
				// childs were built from it in the same order, so groupPosition indexes all three
				// alike.
				if (null != routeResult) {
					Intent intent = new Intent(BusSchemeActivity.this,RouteAMapActivity.class);
					intent.setFlags(2);
					String type = childs.get(groupPosition).get(childPosition).get("type");
					
					if ("1".equals(type)){
						intent.putExtra("is_line", true);
					} else {
						intent.putExtra("is_line", false);
					}
					
					// pos was stored as the step index, which is also the child's index in its
					// list, so child_pos and pos carry the same number.
					int pos = Integer.valueOf(childs.get(groupPosition).get(childPosition).get("pos"));
					intent.putExtra("child_pos", pos);
					intent.putExtra("pos", childPosition);
					// The cast holds because refeshRouteData only adds ArrayList instances to
					// childs.
					CommonData.getInstance().setBusChildList((ArrayList<Map<String, String>>) childs.get(groupPosition));
					CommonData.getInstance().setRoute(routeResult.get(groupPosition));
					startActivity(intent);
				}
				// Returning false leaves the click unconsumed, so the list's default child
				// handling still runs.
				return false;
			}
		});
        
        // Looked up only here, so on the first call the removal above is skipped and on later
        // calls it finds the container.
        layout_content = (RelativeLayout)findViewById(R.id.layout_content);
        layout_content.addView(lv_scheme);
    }
    
    
    private void refreshData() {
        mAdapter.refresh();
    }
    
    private void searchRoute(){
    	if(startPt == null || endPt == null){
    		return;
    	}
    	
		// Highlights the button for the current type before any reply arrives.
		setBtnState();
		// Cleared before the dialog opens, so a cancel from an earlier search does not block this
		// one's result.
		bCancel = false;
		ProgressDialogUtils.showProgressDialog(this,getString(R.string.searching),
				new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						bCancel = true;
				}});
		
		searchRouteResult(startPt, endPt);
    }
    
    /**
     * Returns str from the first 乘车 to the end, e.g. "X乘车Y" gives "乘车Y"; without that marker, or
     * for null or empty input, it returns an empty string.
     */
    private String filteDistance(String str) {
    	String ret = "";
    	
    	if(str == null || str.length()<1){
    		return ret;
    	}
    	
    	int pos = str.indexOf("乘车");
    	if(pos!=-1){
    		ret = str.substring(pos);
    	}
    	
    	return ret;
    }
    
    /**
     * Returns the text before the first 乘车 with newlines removed, e.g. "A", newline, "B乘车Y" gives
     * "AB"; a string without the marker yields an empty string, not the whole text.
     */
    private String filteOverview(String str){
    	String ret = "";
    	
    	if(str == null || str.length()<1){
    		return ret;
    	}
    	
    	int pos = str.indexOf("乘车");
    	if(pos!=-1){
    		ret = str.substring(0,pos);
    	}
    	
    	ret = ret.replace("\n", "");
    	
    	return ret;
    }
    
    private void refeshRouteData() {
    	// Leaves the dialog and the list untouched when the search was cancelled.
    	if(bCancel){
    		return;
    	}
    	
    	ProgressDialogUtils.dismissProgressDialog();
    	
    	// A null or empty result closes the whole screen after the toast, not just the dialog.
    	if(routeResult == null || routeResult.isEmpty()){
    		Toast.makeText(BusSchemeActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
    		finish();
    		return;
    	}
    	
    	// Cleared so that index j of groups, childs and routeResult always describes the same
    	// route.
    	groups.clear();
        childs.clear();
    	
        int num = routeResult.size();
        
        for(int j = 0; j<num; j++){
	        Map<String, String> route = new HashMap<String, String>();
	        ArrayList<Map<String, String>> childList = new ArrayList<Map<String, String>>(); // 子项列表项
	
	        Route item = routeResult.get(j);
	        String title = item.getOverview();
	        if(title == null){
	        	title = "";
	        }
	        
	        int stepNum = item.getStepCount();
	
	        for (int i = 0; i < stepNum; i++) {
	        	Segment routeSegmentItem = item.getStep(i);
	        	
	            Map<String, String> childMap = new HashMap<String, String>();
	            
	            String desc = item.getStepedDescription(i);
	            if(desc == null){
	            	desc = "";
	            } else if(desc.contains("起点")){
	            	desc = item.getStartPlace();
	            }
	            
	            childMap.put("c", desc);
	            
	            // Boarding steps, those whose text has 上车, get type 1 and all others get 2; the
	            // child click turns this into is_line.
	            if(desc.contains("上车")){
	            	childMap.put("type", "1");
	            } else {
	            	childMap.put("type", "2");
	            }
	            
	            childMap.put("pos", i + "");
	            
	            // Coordinates are kept as E6 integers in string form; a step with no first or last
	            // point simply lacks those keys.
	            GeoPoint onPt = routeSegmentItem.getFirstPoint();
	            if(onPt!=null){
	            	childMap.put("on_lng", onPt.getLongitudeE6() + "");
	            	childMap.put("on_lat", onPt.getLatitudeE6() + "");
	            }

	            GeoPoint offPt = routeSegmentItem.getLastPoint();
	            if(offPt!=null){
	            	childMap.put("off_lng", offPt.getLongitudeE6() + "");
	            	childMap.put("off_lat", offPt.getLatitudeE6() + "");
	            }
	            
	            childList.add(childMap);
	        }
	
	        // The overview is split at 乘车: the text before it goes to the title view under key g,
	        // the rest to the content view under key distance.
	        route.put("g", filteOverview(title));
	        route.put("distance", filteDistance(title));
	        groups.add(route);
	        childs.add(childList);
        }
        
        // The list is rebuilt from scratch for each accepted result.
        initGroup();
    }

    public void searchRouteResult(GeoPoint startPoint, GeoPoint endPoint) {
    	final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);
    	// Captured now, on the main thread, because type may change before the worker replies.
    	final int searchType = type;
    	
    	// The route calculation blocks, so it runs off the main thread and reports back through
    	// routeHandler, with the routes and the type they were searched for.
    	Thread t = new Thread(new Runnable() {
    		
            @Override
            public void run() {
            	try {
            		
            		// The route mode is read when the thread runs; onClick sets it just before
            		// calling searchRoute.
            		List<Route> result = Route.calculateRoute(BusSchemeActivity.this, fromAndTo,
            				CommonData.getInstance().getRouteMode());
            		
            		// A null or empty result is posted too, so that refeshRouteData says so.
            		routeHandler.sendMessage(
            				Message.obtain(routeHandler, 2002, searchType, 0, result)
            				);
            		
            	} catch (AMapException e) {
            		// Errors are posted as 2004 with the same type tag and carry only the error
            		// message text.
            		Message msg=new Message();
            		msg.what=2004;
            		msg.arg1=searchType;
            		msg.obj=e.getErrorMessage();
            		routeHandler.sendMessage(msg);
            	}
            }
    	});
    	
    	t.start();
    }
    
    /*
     * 浏览列表点击事件
     */
    private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            
        }
    };
    
    /**
     * 初始化搜索相关配置信息
     */
    private void initSearchApi() {
    	startPt = CommonData.getInstance().getRouteCalStartPt();
    	endPt   = CommonData.getInstance().getRouteCalEndPt();
    }
    

	@Override
	public void onClick(View v) {
		// Each button sets type and the matching route mode before searching, because searchRoute
		// and the worker read both.
		switch(v.getId()){
			case R.id.btn_fast:
				type = 1;
				CommonData.getInstance().setRouteMode(2);
				searchRoute();
				break;
				
			case R.id.btn_transfer_first:
				type = 2;
				CommonData.getInstance().setRouteMode(3);
				searchRoute();
				break;
				
			case R.id.btn_walk_fast:
				type = 3;
				CommonData.getInstance().setRouteMode(4);
				searchRoute();
				break;
				
			case R.id.btn_no_subway:
				type = 4;
				CommonData.getInstance().setRouteMode(1);
				searchRoute();
				break;
				
			default:
				break;
		}
		
		
	}
	
	/**
	 * Clears all four, then selects the one for type; a type outside 1 to 4 leaves none selected.
	 */
	private void setBtnState(){
		btn_fast.setSelected(false);
    	btn_transfer_first.setSelected(false);
    	btn_walk_fast.setSelected(false);
    	btn_no_subway.setSelected(false);
    	
		if(type==1){
			btn_fast.setSelected(true);
		} else if(type==2){
			btn_transfer_first.setSelected(true);
		} else if(type==3){
			btn_walk_fast.setSelected(true);
		} else if(type==4){
			btn_no_subway.setSelected(true);
		}
	}
	
	/**
	 * Built with the default constructor while the activity is created on the main thread, so it
	 * is bound to the main looper and handleMessage may touch the UI.
	 */
	private Handler routeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case 2002:
					// Drops replies after a cancel and replies tagged with an older type, e.g. a
					// type 1 result arriving after a switch to type 4; two searches of the same
					// type both pass, so the later reply wins.
					if(!bCancel && msg.arg1 == type){
						routeResult = (List<Route>) msg.obj;
						refeshRouteData();
					}
					break;
				case 2004:
					// Uses the same filter as 2002; on error the screen stays open and keeps any
					// list it already shows.
					if(!bCancel && msg.arg1 == type){
						ProgressDialogUtils.dismissProgressDialog();
						Toast.makeText(BusSchemeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

}
