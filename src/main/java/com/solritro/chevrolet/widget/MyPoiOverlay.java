/*
 * Baidu itemized overlay that keeps the POI list it is given and, on a tap, records the index and
 * hands it with the matching list item to an optional onTapListener, returning true to consume the
 * tap.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

import java.util.List;

/**
 * mapView的POI覆盖物类，管理POI图标并处理点击事件
 */
public class MyPoiOverlay extends ItemizedOverlay {
	private int width;
	private int height;
	private onTapListener mTapListener;

	//POI列表
	private List<OverlayItem> poiItem;
	private Context context;
	private LayoutInflater mInflater;

	//记录当前点击的点的索引
	private int number = 0;

	//是否显示详情按钮
	private boolean showDetailBtn = true;

	private boolean bShowInHomeView = false;

	/**
	 * 构造函数，
	 * @param drawable 默认地图图钉
	 * @param mapView
	 * @param poiItem  POI列表
	 */
	public MyPoiOverlay(Context context, Drawable drawable, List<OverlayItem> poiItem,
						MapView mapView) {
		super(drawable, mapView);
		this.context = context;
		this.poiItem = poiItem;
		this.mInflater = LayoutInflater.from(context);
		// Intrinsic size of the default pin drawable, read once at construction.
		this.height = drawable.getIntrinsicHeight();
		this.width = drawable.getIntrinsicWidth();
	}

	public void setShowInHomeView(){
		bShowInHomeView = true;
	}

	/**
	 * 隐藏详情按钮
	 */
	public void hiddenDetailBtn(){
		this.showDetailBtn = false;
	}

	@Override
	protected boolean onTap(int i) {
		this.number = i;
		// The overlay index goes straight into poiItem, so the list must hold an entry for every
		// overlay item or get throws.
		OverlayItem item = poiItem.get(i);

		if(mTapListener != null){
			mTapListener.onTap(i,item);
		}
		return true;
	}

	public void setOnTapListener(onTapListener listener) {
		this.mTapListener = listener;
	}

	public interface onTapListener {
		public void onTap(int index, OverlayItem item);
	}

}
