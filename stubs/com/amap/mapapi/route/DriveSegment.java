// Stand-in for the legacy AMap SDK's DriveSegment: a drive step with road name, length, time and action.
package com.amap.mapapi.route;

import com.amap.mapapi.core.GeoPoint;

public class DriveSegment extends Segment {
	private final String roadName;
	private final String action;
	private final int length;
	private final int minutes;

	DriveSegment(GeoPoint first, GeoPoint last, String roadName, String action, int length, int minutes) {
		super(first, last);
		this.roadName = roadName;
		this.action = action;
		this.length = length;
		this.minutes = minutes;
	}

	public String getRoadName() {
		return roadName;
	}

	public String getActionDescription() {
		return action;
	}

	/** Metres. */
	public int getLength() {
		return length;
	}

	/** e.g. "1小时5分钟" or "12分钟". */
	public String getConsumeTime() {
		return minutes >= 60 ? (minutes / 60) + "小时" + (minutes % 60) + "分钟" : minutes + "分钟";
	}
}
