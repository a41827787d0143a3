// Stand-in for the AMap SDK's PoiSearch: keyword-in-city or around-a-point search over the map data (stubdata), one page per call, answered on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import stubdata.MapData;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		final String keyword, ctgr, city;
		int pageSize = 10, pageNum;
		boolean limitDiscount, limitGroupbuy;

		public Query(String keyword, String ctgr, String city) {
			this.keyword = keyword;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}

		public void setLimitDiscount(boolean limit) {
			limitDiscount = limit;
		}

		public void setLimitGroupbuy(boolean limit) {
			limitGroupbuy = limit;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;
		final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusMeters, boolean distanceSort) {
			this.center = center;
			this.radius = radiusMeters;
			this.distanceSort = distanceSort;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/**
	 * The category, the discount and group-buy limits and the distance sort are ignored here, and
	 * the result code is always 0, while the SDK filters and sorts by them and reports failures
	 * with other codes.
	 */
	public void searchPOIAsyn() {
		List<MapData.Place> found = bound != null
				? MapData.nearby(query.keyword, bound.center.getLatitude(), bound.center.getLongitude(), bound.radius)
				: MapData.search(query.keyword, query.city);
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		for (MapData.Place p : MapData.page(found, query.pageNum, query.pageSize))
			pois.add(new PoiItem(p));
		final PoiResult result = new PoiResult(pois, (found.size() + query.pageSize - 1) / query.pageSize);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onPoiSearched(result, 0);
			}
		});
	}
}
