/*
 * Builds a vertical list of tappable rows. addBasicItem only queues an icon and a title; nothing
 * shows until commit. commit removes every view and makes one UITableViewCell per queued item.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical table of rows (UITableViewCell, layout table_cell_setting). Rows are collected with
 * addBasicItem and shown by commit; a tap reports the row's index, in the order added.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	/**
	 * Items are never removed, so each commit shows every item added since construction.
	 */
	private List<BasicItem> mItems = new ArrayList<BasicItem>();
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * The row shows the title only; the one caller passes no subtitle.
	 */
	public void addBasicItem(int drawable, String title, String subtitle) {
		mItems.add(new BasicItem(drawable, title));
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * Rebuilds all rows from the items added so far.
	 */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			BasicItem item = mItems.get(i);
			// The cell gets the item's icon and null for its other two arguments; its title view
			// is made visible and filled here.
			UITableViewCell cell = new UITableViewCell(getContext(), item.drawable, null, null);
			TextView titleView = cell.getTitleView();
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(item.title);

			// Captured per row so that each listener reports its own position in mItems. For
			// example, the third item added reports 2.
			final int index = i;
			cell.setClickable(true);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.onClick(index);
				}
			});
			addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private static class BasicItem {
		int drawable;
		String title;

		BasicItem(int drawable, String title) {
			this.drawable = drawable;
			this.title = title;
		}
	}
}
