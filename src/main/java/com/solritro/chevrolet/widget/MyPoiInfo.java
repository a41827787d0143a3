/*
 * Mutable holder for one place: every field has a plain getter and setter, and nothing is checked
 * or derived. A new instance has null strings, a null position and type 0.
 */
package com.solritro.chevrolet.widget;

/**
 * A place as the screens hand it around: name, address, phone, position (degrees) and its ids.
 */
public class MyPoiInfo {
	private String id;
	private String title;
	private String adress;
	private String telephone;
	private String city;
	private String adCode;
	/** 1: a place the unit should get at once (shared from MYCHEVY), 0: any other */
	private int ePoiType;
	/**
	 * Stays null until setMyLatLng is called, so code that reads it must handle a place with no
	 * coordinates.
	 */
	private MyLatLng myLatLng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public int getePoiType() {
		return ePoiType;
	}

	/**
	 * Any int is stored as given; only 1 and 0 have a meaning in the field's comment.
	 */
	public void setePoiType(int ePoiType) {
		this.ePoiType = ePoiType;
	}

	public MyLatLng getMyLatLng() {
		return myLatLng;
	}

	public void setMyLatLng(MyLatLng myLatLng) {
		this.myLatLng = myLatLng;
	}
}
