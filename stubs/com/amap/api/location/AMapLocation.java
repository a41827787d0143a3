// Stand-in for the AMap SDK's AMapLocation: an Android location fix, its GCJ-02 coordinates taken as equal to the raw fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
