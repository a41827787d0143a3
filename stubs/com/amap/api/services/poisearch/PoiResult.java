// Stand-in for the AMap SDK's PoiResult: one page of places and the number of pages.
package com.amap.api.services.poisearch;

import java.util.ArrayList;

public class PoiResult {
	private final ArrayList<PoiItem> pois;
	private final int pageCount;

	PoiResult(ArrayList<PoiItem> pois, int pageCount) {
		this.pois = pois;
		this.pageCount = pageCount;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public int getPageCount() {
		return pageCount;
	}
}
