/*
 * Built from one JSON entry of a review page. UserNickName, ReviewBody and Time are required, so a
 * missing one throws JSONException, while AvgPrice and Star fall back to 0.
 */
package com.solritro.chevrolet.model;

import com.solritro.chevrolet.utils.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shop review. Star is in tenths of a star (45 is 4.5); Time is "yyyy-MM-dd'T'HH:mm:ss".
 */
public class Review {
	private String userNickName;
	private int avgPrice;
	private int star;
	private String reviewBody;
	private Date time;

	public Review(JSONObject json) throws JSONException {
		userNickName = json.getString("UserNickName");
		// optInt returns 0 for a missing or non-numeric value.
		avgPrice = json.optInt("AvgPrice", 0);
		star = json.optInt("Star", 0);
		reviewBody = json.getString("ReviewBody");
		time = DateUtil.parseJsonFromDotNet(json.getString("Time"));
	}

	public String getUserNickName() {
		return userNickName;
	}

	public int getAvgPrice() {
		return avgPrice;
	}

	public int getStar() {
		return star;
	}

	public String getReviewBody() {
		return reviewBody;
	}

	public Date getTime() {
		return time;
	}
}
