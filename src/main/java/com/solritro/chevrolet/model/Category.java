/*
 * Builds a category record from one JSON object. It reads the required id and name with
 * getInt/getString and gives every other field a default when its key is absent. Empty or literal
 * "null" strings for favicon and search parameter become Java null through filterString, so
 * callers only need to test for null.
 */
package com.solritro.chevrolet.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	private int id;
	private int shopType;
	private String name;
	private String favicon;
	private int level;
	private int count;
	private int distance;
	private String searchPara;
	
	/**
	 * Throws JSONException when CategoryID or CategoryName is missing or has the wrong type. Every
	 * other key falls back to a default: level 0, count 0, distance 500.
	 */
	public Category(JSONObject info) throws JSONException {
		setId(info.getInt("CategoryID"));
		setName(info.getString("CategoryName"));
		setShopType(info.optInt("ShopType", 0));
		// A missing or zero ShopType is replaced by a positive category id, e.g. CategoryID 12
		// with no ShopType gives shopType 12. A zero or negative id leaves shopType at 0.
		if (getShopType() == 0 && getId() > 0) 
			setShopType(getId());
		
		setFavicon(info.optString("CategoryFavicon"));
		setFavicon(filterString(getFavicon()));
			
		setLevel(info.optInt("CategoryLevel",0));
		setCount(info.optInt("ShopCount", 0));
		setDistance(info.optInt("Distance",500));
		setSearchPara(info.optString("SearchPara"));
		setSearchPara(filterString(getSearchPara()));
	}
	
	/**
	 * Maps "" and the text "null" to null and passes every other string through. s must not be
	 * null, because length() is called on it first.
	 */
	static String filterString(String s) {
		String ret = null;
		if (s.length() == 0)
			ret = null;
		else if ("null".equals(s))
			ret = null;
		else 
			ret = s;
		return ret;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getFavicon() {
		return favicon;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSearchPara() {
		return searchPara;
	}

	public void setSearchPara(String searchPara) {
		this.searchPara = searchPara;
	}

	public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

}
