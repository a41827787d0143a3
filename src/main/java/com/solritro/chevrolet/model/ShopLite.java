/*
 * Reads one shop entry of a search answer into fields for the result list, and converts its degree
 * coordinates to a map GeoPoint on request. A missing required field throws JSONException to the
 * caller. DefaultPic passes through filterString, so a picture that is absent comes out as null.
 */
package com.solritro.chevrolet.model;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop fields shown in result lists. ShopID, ShopName, CategoryName, Latitude and Longitude are
 * required; the others default to "" or 0. ShopPower is in tenths of a star.
 */
public class ShopLite {
	private int shopId;
	private String shopName;
	private String regionName;
	private String categoryName;
	private double latitude;
	private double longitude;
	private int avgPrice;
	private int shopPower;
	private String defaultPic;

	public ShopLite(JSONObject shopJson) throws JSONException {
		shopId = shopJson.getInt("ShopID");
		shopName = shopJson.getString("ShopName");
		// RegionName is optional and becomes "" when absent, unlike DefaultPic, which is filtered
		// to null.
		regionName = shopJson.optString("RegionName");
		categoryName = shopJson.getString("CategoryName");
		latitude = shopJson.getDouble("Latitude");
		longitude = shopJson.getDouble("Longitude");
		avgPrice = shopJson.optInt("AvgPrice", 0);
		shopPower = shopJson.optInt("ShopPower", 0);
		// optString gives "" for a missing key; filterString maps that, and the text "null", to
		// null, so callers test only for null.
		defaultPic = filterString(shopJson.optString("DefaultPic"));
	}

	/** Empty text and "null" become null. */
	static String filterString(String s) {
		if (s == null || s.length() == 0 || "null".equals(s))
			return null;
		return s;
	}

	public String getShopName() {
		return shopName;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getAvgPrice() {
		return avgPrice;
	}

	public int getShopPower() {
		return shopPower;
	}

	public String getDefaultPic() {
		return defaultPic;
	}

	public GeoPoint getShopLoc() {
		// Degrees become E6 integers by truncation toward zero: 31.2304567 becomes 31230456, and
		// -0.0000019 becomes 0.
		return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}

	@Override
	public String toString() {
		return "ShopLite{" +
				"shopId=" + shopId +
				", shopName='" + shopName + '\'' +
				", regionName='" + regionName + '\'' +
				", categoryName='" + categoryName + '\'' +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", avgPrice=" + avgPrice +
				", shopPower=" + shopPower +
				", defaultPic='" + defaultPic + '\'' +
				'}';
	}
}
