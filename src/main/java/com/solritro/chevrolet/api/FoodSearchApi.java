/*
 * Pages through shop search results ten at a time and keeps every received shop in one growing
 * list. The constructor resolves the city from the search center and asks for page 1 at once;
 * getPage then serves pages from the cache or starts one request through SearchAPI. The shared
 * handler records the page on success, parses the JSON, reports to the listener and then appends
 * the shops. requestPage lets only one request be pending at a time.
 */
package com.solritro.chevrolet.api;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.http.AsyncHttpResponseHandler;
import com.solritro.chevrolet.model.Category;
import com.solritro.chevrolet.model.CityList;
import com.solritro.chevrolet.model.Shop;
import com.solritro.chevrolet.utils.LOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodSearchApi {
    private GeoPoint searchCenter = null;
    private int cityId;
    private int range;
    private int recordCount;
    private int pageCount;
    private int shopType;
    private int sort;
    private int page;
    private String categoryIds;
    private int regionId;

    private ArrayList<Shop> shopArrays;

    private ArrayList<Category> naviCategorys;
    private FoodSearchResultListener listener = null;

    /**
     * These error codes are passed to FoodSearchResultListener.onFailed: network for a failed
     * request, parse for an empty or malformed body.
     */
    public static final int SEARCH_ERROR_NETWORK = 100;
    public static final int SEARCH_ERROR_PARSE   = 101;

    private int requestPage;

    private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            // The current page advances only on a successful response. requestPage holds the page
            // asked for while its request is pending, and 0 otherwise.
            page = requestPage;
            requestPage = 0;
        	parseSearchResult(content);
        	super.onSuccess(content);
        }
        
        // Clearing requestPage lets the next getPage call retry. page keeps its previous value.
        @Override
        public void onFailure(Throwable error, String content) {
            requestPage = 0;
        	if (null != listener) {
        		listener.onFailed(SEARCH_ERROR_NETWORK);
        	}
        	super.onFailure(error, content);
        }
    };

    /**
     * The first request starts inside the constructor, so the listener can be called back before
     * the caller has used the new object.
     */
    public FoodSearchApi(GeoPoint center, int range, int shopType, int sort, FoodSearchResultListener listener) {
        shopArrays = new ArrayList<Shop>();
        this.range = range;
        this.searchCenter  = center;
        this.shopType = shopType;
        this.sort = sort;
        this.cityId = CityList.getInstance().getDianpingCodeByGeoPoint(center);
        this.listener = listener;
        
        getPage(1);
    }

    /**
     * Returns a copy of the cached slice, or starts a request and returns null when the page is
     * not cached yet. Pages below 1 count as 1. While a request is pending no other is started.
     */
    public ArrayList<Shop> getPage(int page) {
        ArrayList<Shop> result = null;
        
    	if (page <= 0) {
            page = 1;
    	}

        // Slices assume the cache holds pages in arrival order, ten shops each. Page 3 gives
        // indexes 20 to 30. With 25 cached shops it returns 20 to 25, five shops. With 20 or fewer
        // it requests page 3 instead.
        int posStart = (page - 1) * 10;
    	int posEnd = page * 10;
    	
    	if (posStart >= shopArrays.size()) {
    		if (requestPage == 0) {
    			requestPage = page;
    			SearchAPI.getInstance().food_searchShop(cityId, searchCenter, range, shopType, sort, requestPage, handler);
    		}
    	} else {
    		if (posEnd > shopArrays.size())
                posEnd = shopArrays.size();
    	    result = new ArrayList<Shop>(shopArrays.subList(posStart, posEnd));
    	}
    	
        return result;
    }

    /**
     * These totals stay 0 until a response parses and are overwritten by each later one.
     */
    public int getTotalPageCount() {
        return pageCount;
    }

    public int getTotalRecordCount() {
        return recordCount;
    }

    private void parseError() {
        if (null != listener) {
            listener.onFailed(SEARCH_ERROR_PARSE);
        }
    }

    private void parseSearchResult(String result) {
        LOG.d(result);

        // page has already moved to the requested number in onSuccess, so a null or empty body
        // still advances it.
        if (result == null || result.length() < 1) {
            parseError();
            return;
        }

        ArrayList<Shop> tmpShopArray = new ArrayList<Shop>();
        try {
            // A missing key or a wrong type among CategoryNavs, Shops, RecordCount and PageCount
            // throws JSONException. Nothing is appended and the listener gets SEARCH_ERROR_PARSE.
            // naviCategorys may already have been replaced by then.
            JSONObject obj = new JSONObject(result);

            /* 解析导航分类条 */
            JSONArray naviJson = obj.getJSONArray("CategoryNavs");
            naviCategorys = new ArrayList<Category>();

            if (naviJson != null) {
                for (int i = 0; i < naviJson.length(); ++i) {
                    naviCategorys.add(new Category(naviJson.getJSONObject(i)));
                }
            }

            /* 解析商户 */
            JSONArray shopsJson = obj.getJSONArray("Shops");

            if (shopsJson != null) {
                for (int i = 0; i < shopsJson.length(); ++i) {
                    tmpShopArray.add(new Shop(shopsJson.getJSONObject(i)));
                }
            }

            recordCount = obj.getInt("RecordCount");
            pageCount = obj.getInt("PageCount");
        } catch (JSONException e) {
        	parseError();
            e.printStackTrace();
            return;
        }
        
        // The listener runs before addAll, so a getPage call for this same page from inside
        // onSuccess finds nothing cached and starts a new request.
        if (listener != null) {
            listener.onSuccess(page, getTotalRecordCount(), tmpShopArray);
        }
        shopArrays.addAll(tmpShopArray);
    }

    public ArrayList<Category> getNaviCategory() {
        return naviCategorys;
    }
    
    /**
     * onSuccess gets only the shops of the page just received, not the whole cache.
     */
    public interface FoodSearchResultListener {
    	void onSuccess(int page, int totalRecordCount, ArrayList<Shop> shopArrays);
    	void onFailed(int errorType);
    }
}
