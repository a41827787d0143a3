// Stand-in for the legacy AMap SDK's PoiSearch: keyword search in a city over the shared map data.
package com.amap.mapapi.poisearch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import stubdata.MapData;

public class PoiSearch {

	public static class Query {
		private final String keyword;
		private final String city;

		/**
		 * The type is ignored here, while the SDK narrows the search to it.
		 */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.city = city;
		}
	}

	private final Context context;
	private final Query query;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	/** Runs the search; callers call this off the main thread. Without a network it fails, as the SDK does. */
	public PoiPagedResult searchPOI() throws AMapException {
		if (query == null) {
			throw new AMapException("无效的参数");
		}
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			throw new AMapException("http连接失败 - ConnectionException");
		}
		List<PoiItem> items = new ArrayList<PoiItem>();
		for (MapData.Place p : MapData.search(query.keyword, cityName(query.city))) {
			GeoPoint pt = new GeoPoint((int) Math.round(p.lat * 1E6), (int) Math.round(p.lng * 1E6));
			PoiItem item = new PoiItem("B" + Integer.toHexString((p.name + pt).hashCode()), pt, p.name, p.address);
			item.setTel(p.tel);
			item.setTypeDes(p.type);
			items.add(item);
		}
		return new PoiPagedResult(items, 10);
	}

	/** Callers pass a city name or a telephone-style city code; codes of the data's cities are named, others mean any city. */
	private static String cityName(String city) {
		if (city == null || !city.matches("\\d+")) {
			return city;
		}
		if (city.equals("0519")) return "常州";
		if (city.equals("010")) return "北京";
		if (city.equals("021")) return "上海";
		return null;
	}
}
