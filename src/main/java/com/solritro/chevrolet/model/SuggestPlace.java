/*
 * Holds a suggested place in public fields; the name-only constructor sets address to null and
 * cityCode to 0.
 */
package com.solritro.chevrolet.model;

public class SuggestPlace {
	public SuggestPlace(String name, String address, int cityCode) {
		this.name = name;
		this.address = address;
		this.cityCode = cityCode;
	}

	public SuggestPlace(String name) {
		this.name = name;
		this.address = null;
		this.cityCode = 0;
	}

	public String name;
	public String address;
	public int cityCode;
}
