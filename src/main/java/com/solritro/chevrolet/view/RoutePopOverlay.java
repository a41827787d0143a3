/*
 * Extends the AMap PoiOverlay so that selecting a step also opens a small text popup anchored at
 * the step's point. It keeps the map from addToMap, whose projection and window location place the
 * popup. It also keeps the current popup so that the next selection can close it.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.PoiOverlay;
import com.solritro.chevrolet.R;

import java.util.List;

/**
 * One point per route step. showPopupWindow centres the map on a step and shows its text (the
 * item title) in a popup just above the point.
 */
public class RoutePopOverlay extends PoiOverlay {
	private Activity mActivity;
	private List<PoiItem> mItems;
	private MapView mMapView;
	private PopupWindow mPopup;

	public RoutePopOverlay(Activity activity, Drawable drawable, List<PoiItem> items) {
		super(drawable, items);
		mActivity = activity;
		mItems = items;
	}

	@Override
	public void addToMap(MapView map) {
		super.addToMap(map);
		mMapView = map;
	}

	/**
	 * Any popup already open is closed first. False when index is outside the items or the
	 * overlay is not on a map.
	 */
	@Override
	public boolean showPopupWindow(int index) {
		// The superclass check runs first, so a bad index returns false before mItems.get could
		// throw.
		if (!super.showPopupWindow(index) || mMapView == null) {
			return false;
		}
		if (mPopup != null) {
			mPopup.dismiss();
		}
		PoiItem item = mItems.get(index);
		View view = mActivity.getLayoutInflater().inflate(R.layout.layout_route_pop, null);
		((TextView) view.findViewById(R.id.popup_text)).setText(item.getTitle());
		mPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The view is not laid out yet, so it is measured here to get the size used for centring.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point pt = mMapView.getProjection().toPixels(item.getPoint(), null);
		int[] loc = new int[2];
		mMapView.getLocationInWindow(loc);
		// Example: a map at window (0, 100), a point at (200, 300) in the map and a 120×40 popup
		// give (140, 360), centred horizontally with the bottom edge on the point.
		mPopup.showAtLocation(mMapView, Gravity.NO_GRAVITY,
				loc[0] + pt.x - view.getMeasuredWidth() / 2,
				loc[1] + pt.y - view.getMeasuredHeight());
		return true;
	}
}
