// Stand-in for the Baidu search SDK's MKPoiResult: named by the search listener; no place search makes one, so its counts stay 0.
package com.baidu.mapapi.search;

public class MKPoiResult {
	int numPois;
	int numPages;
	int pageIndex;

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
