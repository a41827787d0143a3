// Stand-in for the Baidu SDK's BMapManager: the map engine handle MKSearch.init takes; keeps its context until destroyed.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	public void destroy() {
		context = null;
	}
}
