/*
 * Pins a copy of a group's header row over an ExpandableListView. On every scroll and layout,
 * configureHeaderView maps the first visible flat position to a group and child. It asks the
 * adapter's getExpandHeaderState what to do, lets configureExpandHeader fill the header, and
 * places it at y 0 or higher. dispatchDraw then paints it over the rows. The header is measured
 * and laid out here but not added as a child. mAdapter is set only when setAdapter gets an adapter
 * that also implements ExpandHeaderAdapter.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at the top pinned while its children
 * scroll by. The adapter (an ExpandHeaderAdapter) says when the header shows and fills it; a tap
 * on the pinned header collapses that group.
 */
public class RouteExpandListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface ExpandHeaderAdapter {
		/** 0 hidden, 1 shown, 2 pushed up by the next group. childPosition -1 is the group row. */
		int getExpandHeaderState(int groupPosition, int childPosition);

		void configureExpandHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);
	}

	private ExpandHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set only by configureHeaderView. While it is true, dispatchDraw paints the header and
	 * dispatchTouchEvent takes touches over it.
	 */
	private boolean mHeaderVisible = false;
	/**
	 * The header's measured size, taken in onMeasure and reused for every layout of the header.
	 */
	private int mHeaderWidth;
	private int mHeaderHeight;

	public RouteExpandListView(Context context) {
		super(context);
		init();
	}

	public RouteExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnScrollListener(this);
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// the list expands or collapses the group itself; only the status is kept
				if (mAdapter != null) {
					// Status 0 means the group was open before this click and is now closing; 1
					// means it was closed. The listener runs before the list toggles the group.
					mAdapter.setGroupClickStatus(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
				}
				return false;
			}
		});
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			// measureChild reads these params, so the header spans the list's width and takes its
			// own content height.
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (adapter instanceof ExpandHeaderAdapter) ? (ExpandHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Runs again after every layout, so a group expanded or collapsed without a scroll
			// still updates the header.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Shows, hides or pushes up the pinned header for the row at flat list position.
	 */
	private void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null) {
			mHeaderVisible = false;
			return;
		}
		// childPos is -1 when the first visible row is a group row. groupPos is negative when the
		// row has no group position.
		long packed = getExpandableListPosition(position);
		int groupPos = getPackedPositionGroup(packed);
		int childPos = getPackedPositionChild(packed);
		if (groupPos < 0) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getExpandHeaderState(groupPos, childPos)) {
		case 0:
			mHeaderVisible = false;
			break;
		case 1:
			mAdapter.configureExpandHeader(mHeaderView, groupPos, childPos, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		// Push-up: when the first row's bottom is above the header height, the header moves up by
		// the gap and fades in proportion. Example: height 60 and bottom 45 give y -15 and alpha
		// 255*45/60 = 191. Bottom 0 gives y -60 and alpha 0.
		case 2:
			View first = getChildAt(0);
			int y = 0;
			int alpha = 255;
			if (first != null && first.getBottom() < mHeaderHeight) {
				y = first.getBottom() - mHeaderHeight;
				alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
			}
			mAdapter.configureExpandHeader(mHeaderView, groupPos, childPos, alpha);
			// Lays the header out again only when its offset changed, so a scroll with no change
			// causes no extra layout.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
		// Runs for every state, including hidden, so a header that was just turned off is painted
		// away.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only y is checked: while the header shows, any touch in its vertical span is consumed
		// here and never reaches the rows below.
		if (mHeaderVisible && ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// The group comes from the first visible row, the one the header stands for, at
				// the moment of ACTION_UP.
				int groupPos = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
				if (groupPos >= 0) {
					collapseGroup(groupPos);
					mAdapter.setGroupClickStatus(groupPos, 0);
					setSelectedGroup(groupPos);
				}
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
