/*
 * Baidu PoiOverlay that runs the base tap handling, logs the index, then passes it with the
 * overlay's MKPoiInfo for that index to an optional onTapListener, always consuming the tap.
 */
package com.solritro.chevrolet.widget;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.solritro.chevrolet.utils.LOG;

public class PoiOverlayA extends PoiOverlay{
	private onTapListener mTapListener;
	
	public PoiOverlayA(Activity activity, MapView mapView) {
		super(activity, mapView);
	}
	
    public void setOnTapListener(onTapListener listener){
    	this.mTapListener = listener;
    }
    
	@Override
	protected boolean onTap(int i) {
		super.onTap(i);
		LOG.d("PoiOverlayA onTap "+i);
	    MKPoiInfo info = getPoi(i);
	    if(mTapListener != null){
	    	mTapListener.onTap(i,info);
	    }
		return true;
	}
	
	public interface onTapListener {
		public void onTap(int index, MKPoiInfo info);
	}
}
