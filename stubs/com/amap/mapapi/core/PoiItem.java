// Stand-in for the legacy AMap SDK's PoiItem: a place with id, point, title and address.
package com.amap.mapapi.core;

public class PoiItem {
	private final String poiId;
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private String tel = "";
	private String typeCode = "";
	private String typeDes = "";
	private String adCode = "";

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() { return poiId; }
	public GeoPoint getPoint() { return point; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getTypeCode() { return typeCode; }
	public String getTypeDes() { return typeDes; }
	public void setTypeDes(String typeDes) { this.typeDes = typeDes; }
	public String getAdCode() { return adCode; }
	public void setAdCode(String adCode) { this.adCode = adCode; }
}
