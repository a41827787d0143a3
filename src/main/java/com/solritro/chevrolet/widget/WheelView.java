/*
 * A picker drawn by hand. onDraw paints up to five adapter items centred on currentItem, with the
 * centre one bold and black between two lines. onTouchEvent turns vertical drags into whole steps
 * of currentItem. The size comes from the adapter's longest item and five rows. Until setAdapter
 * gets an adapter, nothing is drawn and touches are refused.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Plain vertical wheel: draws the current item in the middle and its neighbours above and below.
 * Dragging moves one item per row height.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter = null;
	private int currentItem = 0;

	private Paint itemPaint;
	private Paint valuePaint;
	/**
	 * 36 dp in pixels; this sets both the measured height per row and the drag distance per step.
	 */
	private int itemHeight;

	private float lastY;

	public WheelView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextSize(18 * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		itemHeight = (int) (36 * density);
	}

	/**
	 * The current item is reset to 0 when it falls outside the new adapter.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter == null || currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indexes outside the adapter are ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? adapter.getMaximumLength() : 2;
		// Width is the width of "0" times the longest length plus two, so with no adapter it fits
		// four digit widths.
		int width = (int) (itemPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft()
				+ getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int centerY = getHeight() / 2;
		float x = getWidth() / 2f;
		// drawText takes a baseline, so this shift puts the text's vertical middle on the row
		// centre.
		float textOffset = -(itemPaint.ascent() + itemPaint.descent()) / 2;
		int half = VISIBLE_ITEMS / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			// Rows before the first item or after the last stay blank, so item 0 shows two empty
			// rows above it.
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			canvas.drawText(text, x, centerY + i * itemHeight + textOffset,
					i == 0 ? valuePaint : itemPaint);
		}
		// lines around the selected row
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, itemPaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, itemPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// dragging up moves to later items
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				// Clamped to the item range so a long drag stops at an end; setCurrentItem would
				// otherwise ignore the index.
				int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
				setCurrentItem(target);
			}
			break;
		}
		return true;
	}
}
