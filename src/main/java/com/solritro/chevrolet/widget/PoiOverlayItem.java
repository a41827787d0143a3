/*
 * Itemized overlay of OverlayItem built from a default marker drawable and a map view, adding
 * nothing to the base class.
 */
package com.solritro.chevrolet.widget;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

public class PoiOverlayItem  extends ItemizedOverlay<OverlayItem>{
	//用MapView 构造ItemizedOverlay
    public PoiOverlayItem(Drawable drawable, MapView mapView) {
            super(drawable, mapView);
    }
}
