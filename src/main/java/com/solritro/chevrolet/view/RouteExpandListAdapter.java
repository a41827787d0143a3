/*
 * Feeds an expandable list of route plans to a RouteExpandListView and tells that view how to draw
 * its pinned header. Group rows inflate list_row_bus_scheme and child rows inflate
 * layout_bus_child, then the superclass binds the groupFrom and childFrom map values into those
 * views. The list view asks getExpandHeaderState whether the header is hidden, shown or pushed up,
 * and configureExpandHeader fills the header from the same group map. A per-group click status is
 * kept in a map that callers set and read.
 */
package com.solritro.chevrolet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.widget.RouteExpandListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteExpandListAdapter extends SimpleExpandableListAdapter implements RouteExpandListView.ExpandHeaderAdapter {
	private Context context;
	private RouteExpandListView listView;
	/**
	 * Maps a group position to its click status; a group that was never set reads as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public RouteExpandListAdapter(Context context,
			RouteExpandListView listView,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.context = context;
		this.listView = listView;
	}

	public void refresh() {
		super.notifyDataSetChanged();
	}

	/**
	 * Example for a group with 3 children: childPosition 2 gives 2, childPosition 0 gives 1, and
	 * childPosition -1 (the group row itself) gives 0 when collapsed and 1 when expanded. With no
	 * children, childCount - 1 is -1, so the group row gets 2 before the collapsed check runs.
	 */
	public int getExpandHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			// header pushed up by the next group
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			// header hidden
			return 0;
		} else {
			// header visible
			return 1;
		}
	}

	/**
	 * Fills the pinned header from the group's map: "g" as the title, "distance" as the content,
	 * and a one-based plan label, so group 0 shows 方案1.
	 */
	public void configureExpandHeader(View header, int groupPosition, int childPosition,
			int alpha) {
		@SuppressWarnings("unchecked")
		Map<String, String> groupData = (Map<String, String>) getGroup(groupPosition);
		TextView tv = (TextView) header.findViewById(R.id.tv_title);
		tv.setText(groupData.get("g"));
		
		TextView tv_content = (TextView) header.findViewById(R.id.tv_content);
		tv_content.setText(groupData.get("distance"));
		
		TextView tv_no = (TextView) header.findViewById(R.id.tv_no);
		tv_no.setText("方案" + (groupPosition + 1));
	}

	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Inflating here means the superclass receives a non-null convertView, so it reuses it and
		// only binds the groupFrom keys into this layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row_bus_scheme, null);

		}

		ImageView iv = (ImageView) convertView.findViewById(R.id.img_expand);
		TextView tv_no = (TextView) convertView.findViewById(R.id.tv_no);
		tv_no.setText("方案" + (groupPosition + 1));
		// The arrow points up for an expanded group and down for a collapsed one.
		if (isExpanded) {
			iv.setImageResource(R.drawable.icon_expand_up);
		} else {
			
			iv.setImageResource(R.drawable.icon_expand_down);
		}
		return super.getGroupView(groupPosition, isExpanded, convertView, parent);

	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A recycled view that is not a RelativeLayout is replaced by a fresh layout_bus_child
		// before the icon lookup.
		if (convertView == null
				|| (!(convertView instanceof RelativeLayout))) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_bus_child, null);
		} 
		@SuppressWarnings("unchecked")
		Map<String, String> data = (Map<String, String>) getChild(groupPosition, childPosition);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_type);
		// Only the exact string "1" under "type" shows the bus icon; any other value, or a missing
		// key, shows the walk icon.
		if("1".equals(data.get("type"))){
			iv.setImageResource(R.drawable.icon_bus);
		}else{
			iv.setImageResource(R.drawable.icon_walk);
		}
		return super.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
	}
}
