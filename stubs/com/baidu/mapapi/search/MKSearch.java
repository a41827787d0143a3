// Stand-in for the Baidu search SDK's MKSearch: nearby and suggestion searches over stubdata.MapData, answered on the main looper (BD-09).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import cn.safetrip.u.ll;
import stubdata.MapData;

public class MKSearch {
	static final int PAGE_SIZE = 10;
	static final int TYPE_POI_LIST = 11;
	static final int ERROR_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	/** Places matching key within radius metres of pt (BD-09), nearest first; answers with page 0. */
	public int poiSearchNearBy(String key, GeoPoint pt, int radius) {
		int[] gcj = ll.d(pt.getLatitudeE6(), pt.getLongitudeE6());
		List<MapData.Place> found = MapData.nearby(key, gcj[0] / 1E6, gcj[1] / 1E6, radius);
		List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		for (MapData.Place p : MapData.page(found, 0, PAGE_SIZE)) {
			MKPoiInfo info = new MKPoiInfo();
			info.uid = Integer.toHexString((p.name + p.address).hashCode());
			info.name = p.name;
			info.address = p.address;
			int[] bd = ll.e((int) Math.round(p.lat * 1E6), (int) Math.round(p.lng * 1E6));
			info.pt = new GeoPoint(bd[0], bd[1]);
			pois.add(info);
		}
		final MKPoiResult result = found.isEmpty() ? null : new MKPoiResult(pois, found.size(),
				(found.size() + PAGE_SIZE - 1) / PAGE_SIZE, 0);
		handler.post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(result, TYPE_POI_LIST, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** Names of the places in city that match key, at most one page. */
	public int suggestionSearch(String key, String city) {
		List<MKSuggestionInfo> list = new ArrayList<MKSuggestionInfo>();
		for (MapData.Place p : MapData.page(MapData.search(key, city), 0, PAGE_SIZE)) {
			MKSuggestionInfo info = new MKSuggestionInfo();
			info.key = p.name;
			info.city = p.city;
			list.add(info);
		}
		final MKSuggestionResult result = list.isEmpty() ? null : new MKSuggestionResult(list);
		handler.post(new Runnable() {
			public void run() {
				listener.onGetSuggestionResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
		return 0;
	}
}
