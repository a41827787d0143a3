// Stand-in for the Baidu search SDK's MKPoiResult: one page of places with the total count and page count.
package com.baidu.mapapi.search;

import java.util.List;

public class MKPoiResult {
	final List<MKPoiInfo> pois;
	final int numPois;
	final int numPages;
	final int pageIndex;

	MKPoiResult(List<MKPoiInfo> pois, int numPois, int numPages, int pageIndex) {
		this.pois = pois;
		this.numPois = numPois;
		this.numPages = numPages;
		this.pageIndex = pageIndex;
	}

	public int getNumPois() {
		return numPois;
	}

	public int getNumPages() {
		return numPages;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
