/*
 * Fills the category list from SimpleExpandableListAdapter data and also supplies the pinned group
 * header. Group rows and the pinned header both go through bindGroup, so each shows the group
 * title, an icon found by resource name and an expand arrow. getExpandHeaderState reads expansion
 * from the ExpandListView passed in, which has to be the list this adapter is set on.
 */
package com.solritro.chevrolet.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.widget.ExpandListView;
import com.solritro.chevrolet.widget.RouteExpandListView;

import java.util.List;
import java.util.Map;

/**
 * Category groups (key "g", icon name under "drawable") and their children for ExpandListView,
 * which pins the header of the group at the top.
 */
public class ExpandListAdapter extends SimpleExpandableListAdapter implements RouteExpandListView.ExpandHeaderAdapter {
	private Context context;
	private ExpandListView listView;

	public ExpandListAdapter(Context context,
			ExpandListView listView,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.context = context;
		this.listView = listView;
	}

	/**
	 * Same rule as RouteExpandListAdapter: 2 on the last child (pushed up), 0 on a collapsed
	 * group row, 1 otherwise.
	 */
	public int getExpandHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		// Example: a group of 4 children gives 2 at childPosition 3. A group with no children
		// gives 2 even on its own row (-1), since 0 - 1 is -1.
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	public void configureExpandHeader(View header, int groupPosition, int childPosition,
			int alpha) {
		// The header is bound as expanded, so it always shows the up arrow; alpha is not applied.
		bindGroup(header, groupPosition, true);
	}

	/** The category list does not use the click status. */
	public void setGroupClickStatus(int groupPosition, int status) {
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The superclass fills the views named in groupFrom/groupTo and recycles convertView;
		// bindGroup then overwrites the title, icon and arrow.
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		bindGroup(view, groupPosition, isExpanded);
		return view;
	}

	/**
	 * Title, group icon (looked up by name, none when unknown) and the expand arrow.
	 */
	private void bindGroup(View view, int groupPosition, boolean isExpanded) {
		@SuppressWarnings("unchecked")
		Map<String, String> group = (Map<String, String>) getGroup(groupPosition);
		TextView title = (TextView) view.findViewById(R.id.groupto);
		title.setText(group.get("g"));
		ImageView icon = (ImageView) view.findViewById(R.id.groupIcon);
		// With no drawable entry, the icon is left as the inflated or recycled view had it.
		if (group.get("drawable") != null) {
			icon.setImageResource(context.getResources().getIdentifier(group.get("drawable"),
					"drawable", context.getPackageName()));
		}
		ImageView expand = (ImageView) view.findViewById(R.id.img_expand);
		expand.setImageResource(isExpanded ? R.drawable.icon_expand_up : R.drawable.icon_expand_down);
	}
}
