// Stand-in for the Baidu map SDK's PoiOverlay: keeps a list of POIs on a map; draws nothing.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends Overlay {
	private final Activity activity;
	private final MapView mapView;
	private final List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		this.activity = activity;
		this.mapView = mapView;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}
}
