// Stand-in for the Baidu map SDK's PopupOverlay: keeps the popup shown last; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
	}
}
