/*
 * Runs asynchronous AMap POI searches, ten results per page starting at page 0: around a converted
 * point within a radius, in a named city, or in CommonData's current city. Each search replaces
 * the kept query and PoiSearch, which page reuses to fetch another page of the latest search. All
 * searches report to one shared callback. That callback closes the progress dialog, stores the
 * result in CommonData and calls the static listener, which all instances share.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.ToastUtil;

public class MySearch {
	
	public interface Listener{
		public void refresh();
	}
	
	/**
	 * Static, so the last listener set is notified by searches from any instance.
	 */
	public static Listener mListener;
	
	private PoiSearch.Query query;  
	private PoiSearch poiSearch;  
	private int currentPage = 0; 
	/**
	 * When true, results are neither stored nor announced, though the progress dialog is still
	 * closed.
	 */
	private boolean bSearchCanceled = false;
	private Context mContext;//上下文
	
	public boolean getbSearchCanceled() {
		return bSearchCanceled;
	}

	public void setbSearchCanceled(boolean bSearchCanceled) {
		this.bSearchCanceled = bSearchCanceled;
	}

	public MySearch(Context context){
		mContext = context;
	}

    //搜索指定点周围radius范围内的POI
    public void searchArround(GeoPoint pt,String keyword,int radius){
        //构造 PoiSearch 对象
        query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(10);//设置每页数量最多返回10条
        query.setPageNum(0);//默认查第0页
        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);
        // pt is in Baidu-offset coordinates and is converted to AMap coordinates first. radius is
        // in metres, and true sorts results by distance.
        com.amap.mapapi.core.GeoPoint location = CommonUtils.baiduToAmapOffset(pt);
        LatLonPoint lp = new LatLonPoint(location.getLatitudeE6()/1E6,location.getLongitudeE6()/1E6);
        
        poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(onpoisearchlistener);
        poiSearch.setBound(new PoiSearch.SearchBound(lp, radius, true));
        poiSearch.searchPOIAsyn();
    }

	public void searchIncity(String keyword,String city){
        //构造 PoiSearch 对象
        query = new PoiSearch.Query(keyword, "", city);
        query.setPageSize(10);//设置每页数量最多返回10条
        query.setPageNum(0);//默认查第0页

        poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(onpoisearchlistener);
        poiSearch.searchPOIAsyn();
    }

	//搜索关键字所在城市的POI
	public void searchKeyWord(String keyword){
		query = new PoiSearch.Query(keyword, "", CommonData.getInstance().getCityName());
		query.setPageSize(10);//设置每页最多返回多少条poiitem
        query.setPageNum(0);//默认查第0页

        poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(onpoisearchlistener);
        poiSearch.searchPOIAsyn();
	}

	//翻页处理
	public void page(int page, PoiResult poiResult){
		
		// Nothing is fetched until a search has run and a result is supplied.
		if(null==query||null==poiSearch||poiResult==null){
			return;
		}
		currentPage = page;
		// Pages are zero-based: with getPageCount 3, page 2 is fetched and page 3 does nothing,
		// though currentPage is still updated.
		if (poiResult.getPageCount() > currentPage) {
			query.setPageNum(currentPage);//设置查后一页
			poiSearch.searchPOIAsyn();
		}
	}
	
	/**
	 * POI信息查询回调方法
	 */
	private PoiSearch.OnPoiSearchListener onpoisearchlistener = new PoiSearch.OnPoiSearchListener(){

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int code) {
		}

		@Override
		public void onPoiSearched(PoiResult poiResult, int code) {
			// 关闭进度提示
			ProgressDialogUtils.cancelProgressDialog();
			// 正常返回
			if (code == 0) {
				// Code 0 stores the result even when it holds no POIs; the listener is told only
				// when at least one POI came back, otherwise a no-result toast is shown.
				if(!bSearchCanceled){
					CommonData.getInstance().setPoiPageResult(poiResult);
					if(poiResult.getPois() != null){
						if( poiResult.getPois().size() > 0 ){
							if (mListener != null) {
								mListener.refresh();
							}
						} else {
							ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);
						}
					}else{
	                    ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);
					}
				}
			} else if (code == 27) {
	            // Code 27 also shows the no-result toast; any other code gives no feedback beyond
	            // the dialog closing.
	            ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);
			}
		}
		
	};
}
