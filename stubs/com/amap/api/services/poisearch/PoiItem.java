// Stand-in for the AMap SDK's PoiItem: one place of the map data (id = its index in the data; no district code in the data).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

import stubdata.MapData;

public class PoiItem {
	private final MapData.Place place;

	PoiItem(MapData.Place place) {
		this.place = place;
	}

	public String getPoiId() {
		return String.valueOf(MapData.all().indexOf(place));
	}

	public LatLonPoint getLatLonPoint() {
		return new LatLonPoint(place.lat, place.lng);
	}

	public String getTitle() {
		return place.name;
	}

	public String getSnippet() {
		return place.address;
	}

	public String getTel() {
		return place.tel;
	}

	public String getCityName() {
		return place.city;
	}

	public String getAdCode() {
		return "";
	}
}
