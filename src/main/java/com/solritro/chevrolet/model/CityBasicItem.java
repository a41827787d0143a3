/*
 * Holds one city entry, built either from a JSON object or from a plist dictionary. The
 * coordinates are kept as decimal strings and are turned into a map point only when getCoord is
 * called.
 */
package com.solritro.chevrolet.model;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.utils.xml.plist.domain.Dict;

import org.json.JSONObject;

public class CityBasicItem {
	private String code;
	private String initial_letter;
	private String coordx;
	private String coordy;
	private String pinyin;
	private String name;
	private Integer dianpinCode;

	/**
	 * optString and optInt do not throw here: a missing key becomes an empty string, and a missing
	 * cityId becomes 0.
	 */
	public CityBasicItem(JSONObject item) {
		code = item.optString("code");
		initial_letter = item.optString("initial_letter");
		coordx = item.optString("coordx");
		coordy = item.optString("coordy");
		pinyin = item.optString("pinyin");
		name = item.optString("name");
		dianpinCode = item.optInt("cityId");
	}

	/**
	 * Expects every key to be present, because each lookup result is used without a null check.
	 */
	public CityBasicItem(Dict item) {
		code = item.getConfiguration("code").getValue();
		initial_letter = item.getConfiguration("initial_letter").getValue();
		coordx = item.getConfiguration("coordx").getValue();
		coordy = item.getConfiguration("coordy").getValue();
		pinyin = item.getConfiguration("pinyin").getValue();
		name = item.getConfiguration("name").getValue();

		dianpinCode = item.getConfigurationInteger("cityId").getValue();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInitial_letter() {
		return initial_letter;
	}

	public void setInitial_letter(String initial_letter) {
		this.initial_letter = initial_letter;
	}

	public String getCoordx() {
		return coordx;
	}

	public void setCoordx(String coordx) {
		this.coordx = coordx;
	}

	/**
	 * Converts degrees to the integer micro-degree form that GeoPoint takes, passing latitude
	 * (coordy) first. For example, coordy "39.9" and coordx "116.4" give roughly (39900000,
	 * 116400000). Parsing as float loses precision near the sixth decimal place, and an empty
	 * coordinate string makes Float.valueOf throw NumberFormatException.
	 */
	public GeoPoint getCoord() {
		return new GeoPoint((int) (Float.valueOf(coordy) * 1000000.0), (int) (Float.valueOf(coordx) * 1000000.0));
	}

	public String getCoordy() {
		return coordy;
	}

	public void setCoordy(String coordy) {
		this.coordy = coordy;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getDianpinCode() {
		return dianpinCode;
	}
}
