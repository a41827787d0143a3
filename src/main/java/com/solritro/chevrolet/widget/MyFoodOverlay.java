/*
 * Baidu map overlay of shop icons that reports taps on its items to an optional onTapListener,
 * passing the tapped index and OverlayItem. The constructor keeps the item and shop lists by
 * reference and records the icon drawable's intrinsic size.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.solritro.chevrolet.model.Shop;
import com.solritro.chevrolet.utils.LOG;

import java.util.List;

public class MyFoodOverlay  extends ItemizedOverlay  {
	private List<OverlayItem>  poiItem;  
	private List<Shop> shopItem;
	private Context context;
	private int height;
	private int width;
	private int number = 0 ; //标识属于第几个图标
	private LayoutInflater mInflater ;
	private boolean bShowInHomeView = false;
	private onTapListener mTapListener;

	/**
	 * @param context  上下文活动
	 * @param drawable 要初始化的图标
	 * @param item     标记点数据
	 */
	public MyFoodOverlay(Context context, Drawable drawable, List<OverlayItem> item, List<Shop> data, MapView mapView){
		// The drawable and the item list must be non-null, since their sizes are read below.
		super(drawable, mapView);
		this.context = context;
		this.poiItem = item;  
		this.shopItem = data;
		mInflater = LayoutInflater.from( context ); 
		this.height = drawable.getIntrinsicHeight();
		this.width = drawable.getIntrinsicWidth();
		LOG.d("my poi overlay height: " + height + " " + item.size());
	}
	
	public void setShowInHomeView() {
		bShowInHomeView = true;
	}
	
	@Override  
    protected boolean onTap(int i)  {
		// Remembers the tapped index and returns true, so the tap counts as handled by this
		// overlay; i must be a valid index into the item list.
		number = i;
		OverlayItem item = poiItem.get(i);
		if (mTapListener != null) {
			mTapListener.onTap(i, item);
		}
        return true;  
    } 
	
	public void setOnTapListener(onTapListener listener) {
		mTapListener = listener;
	}
	
	public interface onTapListener {
		void onTap(int position, OverlayItem item);
	}
}
