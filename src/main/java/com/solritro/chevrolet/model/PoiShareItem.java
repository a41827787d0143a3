/*
 * A shared place entry pairs a MyPoiInfo with a sender address, read and received flags and an
 * update time. toString writes it as JSON under the keys title, update_time, receive, read,
 * poi_item and address. The String constructor reads the same keys back and ignores title, so an
 * item survives a save and reload. SharedPoiComparator sorts items newest first by update time.
 */
package com.solritro.chevrolet.model;

import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.widget.MyPoiInfo;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiShareItem {
	private Date update_time;

	public boolean bReceive = false;
	public boolean bReaded = false;
	public String rev_address = null;
	public MyPoiInfo poi_item = null;
	/**
	 * Stamps the current time, so an item made here sorts ahead of every older one in
	 * SharedPoiComparator.
	 */
	public PoiShareItem(MyPoiInfo item, String address) {
		poi_item = item;
		rev_address = address;

		setUpdateTime(new Date());
	}

	/**
	 * Missing flags default to false. "update_time" is read with getLong, so a missing key, like
	 * JSON that cannot be parsed, throws IllegalArgumentException and no item is built.
	 */
	public PoiShareItem(String json) {
		try {
			JSONObject obj = new JSONObject(json);

			poi_item = CommonData.ObjectToMKPoiInfo(obj
					.optJSONObject("poi_item"));

			bReceive = obj.optBoolean("receive");
			bReaded = obj.optBoolean("read");
			rev_address = obj.optString("address");

			long time = obj.getLong("update_time");

			setUpdateTime(new Date(time));

		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}

	}

	public void setReaded(boolean bValue) {
		bReaded = bValue;
	}

	public boolean isReaded() {
		return bReaded;
	}

	/**
	 * Delegates to poi_item, so an item without one throws NullPointerException here and in
	 * toString.
	 */
	public String getTitle() {
		return poi_item.getTitle();
	}

	public void setRecevied(boolean bValue) {
		bReceive = bValue;
	}

	public boolean isRecevied() {
		return bReceive;
	}

	/**
	 * A JSONException is only printed, so the returned JSON can lack the keys from the failing put
	 * onward; the text is also logged.
	 */
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", this.getTitle());

			JSONObject poi_obj = CommonData.getInstance().MyPoiInfoToObject(
					poi_item);

			obj.put("update_time", this.getUpdateTime().getTime());
			obj.put("receive", this.bReceive);
			obj.put("read", this.bReaded);
			obj.put("poi_item", poi_obj);
			obj.put("address", rev_address);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LOG.d("POI Shared Item " + obj.toString());

		return obj.toString();
	}

	public Date getUpdateTime() {
		return update_time;
	}

	public void setUpdateTime(Date update_time) {
		this.update_time = update_time;
	}

	public static SharedPoiComparator createCompare() {
		return new SharedPoiComparator();
	}

	static public class SharedPoiComparator implements Comparator<PoiShareItem> {

		public int compare(PoiShareItem o1, PoiShareItem o2) {
			// Returns the sign of the difference rather than the long itself: o1 at 2000 ms and o2
			// at 1000 ms give -1, which puts o1 first.
			long delta = o1.getUpdateTime().getTime()
					- o2.getUpdateTime().getTime();
			return delta > 0 ? -1 : (delta < 0 ? 1 : 0);
		}

	}

}
