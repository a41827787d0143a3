/*
 * Only passes the layout constructor through, so header pinning comes wholly from
 * RouteExpandListView.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The category list (list_poi_category in view_poi_category): an expandable list with the same
 * pinned group header as RouteExpandListView, built from the layout.
 */
public class ExpandListView extends RouteExpandListView {

	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
