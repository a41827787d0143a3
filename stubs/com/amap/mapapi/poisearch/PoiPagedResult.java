// Stand-in for the legacy AMap SDK's PoiPagedResult: the found places in pages, numbered from 1.
package com.amap.mapapi.poisearch;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import stubdata.MapData;

public class PoiPagedResult {
	private final List<PoiItem> items;
	private final int pageSize;

	PoiPagedResult(List<PoiItem> items, int pageSize) {
		this.items = items;
		this.pageSize = pageSize > 0 ? pageSize : 10;
	}

	public int getPageCount() {
		return (items.size() + pageSize - 1) / pageSize;
	}

	public List<PoiItem> getPage(int pageNumber) throws AMapException {
		if (pageNumber < 1 || pageNumber > getPageCount()) {
			throw new AMapException("无效的页码");
		}
		return new ArrayList<PoiItem>(MapData.page(items, pageNumber - 1, pageSize));
	}
}
