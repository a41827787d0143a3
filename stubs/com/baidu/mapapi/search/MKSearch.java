// Stand-in for the Baidu search SDK's MKSearch: suggestion search over stubdata.MapData, answered on the main looper.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

import stubdata.MapData;

public class MKSearch {
	static final int ERROR_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	/** Answers with a result when any place in city matches key, else with null and an error code. */
	public int suggestionSearch(String key, String city) {
		final MKSuggestionResult result = MapData.search(key, city).isEmpty() ? null : new MKSuggestionResult();
		handler.post(new Runnable() {
			public void run() {
				listener.onGetSuggestionResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
		return 0;
	}
}
