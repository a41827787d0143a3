/*
 * Builds three WheelViews side by side from string labels and turns their positions back into a
 * Calendar. The day labels are computed once from midnight of the day the view is created.
 * getDateTimeWheel adds the day index to that same midnight, so label and result always agree even
 * if the view outlives the day. The hour and minute wheels hold 0–23 and 0–59, so an item's index
 * is its value.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reservation picker: a day wheel (today and the following days), an hour wheel and a minute
 * wheel. It starts at the current time and getDateTimeWheel returns the chosen moment.
 */
public class DateTimeWheel extends LinearLayout {
	/**
	 * Today plus the 29 days after it.
	 */
	private static final int DAYS = 30;

	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minsWheel;
	// midnight of the first day on the day wheel
	private Calendar firstDay;

	public DateTimeWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		Calendar now = Calendar.getInstance(Locale.CHINESE);
		firstDay = (Calendar) now.clone();
		firstDay.set(Calendar.HOUR_OF_DAY, 0);
		firstDay.set(Calendar.MINUTE, 0);
		firstDay.set(Calendar.SECOND, 0);
		firstDay.set(Calendar.MILLISECOND, 0);

		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 EEE", Locale.CHINESE);
		String[] days = new String[DAYS];
		Calendar day = (Calendar) firstDay.clone();
		for (int i = 0; i < DAYS; i++) {
			days[i] = sdf.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Weights 2, 1 and 1 with zero widths give the day wheel half the row and the other two
		// wheels a quarter each.
		dayWheel = addWheel(context, days, 0, 2);
		hourWheel = addWheel(context, numbers(24, "时"), now.get(Calendar.HOUR_OF_DAY), 1);
		minsWheel = addWheel(context, numbers(60, "分"), now.get(Calendar.MINUTE), 1);
	}

	private WheelView addWheel(Context context, String[] items, int current, int weight) {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(new ArrayWheelAdapter(items));
		wheel.setCurrentItem(current);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return wheel;
	}

	private static String[] numbers(int count, String unit) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			// Example: 5 with the hour unit gives "05" followed by that unit.
			items[i] = String.format(Locale.CHINESE, "%02d%s", i, unit);
		}
		return items;
	}

	/**
	 * The chosen day, hour and minute, with seconds set to zero.
	 */
	public Calendar getDateTimeWheel() {
		Calendar result = (Calendar) firstDay.clone();
		// Example: day item 2, hour 14 and minute 30 give two days after the first day at
		// 14:30:00.000; seconds and milliseconds stay zero from firstDay.
		result.add(Calendar.DAY_OF_MONTH, dayWheel.getCurrentItem());
		result.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
		result.set(Calendar.MINUTE, minsWheel.getCurrentItem());
		return result;
	}

	private static class ArrayWheelAdapter implements WheelAdapter {
		private String[] items;

		ArrayWheelAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public String getItem(int index) {
			return items[index];
		}

		@Override
		public int getMaximumLength() {
			// The length of the longest label, or 0 when there are none.
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
