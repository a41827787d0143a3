// Stand-in for the Baidu search SDK's MKPoiInfo: one place found (point in BD-09).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String uid;
	public String name;
	public String address;
	public GeoPoint pt;
}
