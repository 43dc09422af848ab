/*
 * Builds year, month, day, hour and minute pickers on whichever of those WheelViews the given view
 * contains, each backed by a NumericAdapter range. initDateTimePicker must run before getTime. It
 * stores the starting values, which getTime uses for any absent wheel, and links the day wheel to
 * the year and month wheels so its range follows the month length.
 */
package com.valvarel.haierwireless.widget.time;

import android.view.View;

import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.wheel.widget.OnWheelChangedListener;
import com.valvarel.haierwireless.wheel.widget.WheelAdapter;
import com.valvarel.haierwireless.wheel.widget.WheelView;

import java.util.Calendar;

/**
 * 年月日时分滚轮。布局里有哪几个滚轮（year、month、day、hour、min）就用哪几个，
 * 其余的值保持初始化时的值。getTime() 返回 "年-月-日 时:分"
 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;
	public int screenheight;
	private final View view;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private int year, month, day, hour, min;

	public WheelMain(View view, int type) {
		this.view = view;
	}

	/** month 从0开始，与 Calendar.MONTH 相同 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = h;
		this.min = m;
		// Wheel indexes are offsets from the range start: year 1990 is index 0, and the month
		// wheel shows 1 to 12, so the 0-based month is shifted by one.
		wv_year = wheel(R.id.year, START_YEAR, END_YEAR, year);
		wv_month = wheel(R.id.month, 1, 12, month + 1);
		wv_day = wheel(R.id.day, 1, daysOf(year, month), day);
		wv_hours = wheel(R.id.hour, 0, 23, h);
		wv_mins = wheel(R.id.min, 0, 59, m);
		// Listeners are added only after the initial positions are set, so the setup itself does
		// not trigger them.
		OnWheelChangedListener dayCount = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the 1-based month wheel back to Calendar's 0-based month. The day is
				// capped at the new month's length: day 31 with February of a non-leap year
				// becomes 28, which is index 27.
				int days = daysOf(value(wv_year, WheelMain.this.year), value(wv_month, WheelMain.this.month + 1) - 1);
				int current = Math.min(value(wv_day, WheelMain.this.day), days);
				// setAdapter silently resets the wheel to index 0, so setCurrentItem restores the
				// capped day.
				wv_day.setAdapter(new NumericAdapter(1, days));
				wv_day.setCurrentItem(current - 1);
			}
		};
		if (wv_day != null) {
			if (wv_year != null) {
				wv_year.addChangingListener(dayCount);
			}
			if (wv_month != null) {
				wv_month.addChangingListener(dayCount);
			}
		}
	}

	private WheelView wheel(int id, int minValue, int maxValue, int current) {
		WheelView wheel = (WheelView) view.findViewById(id);
		if (wheel != null) {
			wheel.setAdapter(new NumericAdapter(minValue, maxValue));
			wheel.setCurrentItem(current - minValue);
		}
		return wheel;
	}

	private static int value(WheelView wheel, int initial) {
		if (wheel == null) {
			return initial;
		}
		// Reads the displayed number back from the adapter; an absent wheel yields the stored
		// initial value.
		return Integer.parseInt(wheel.getAdapter().getItem(wheel.getCurrentItem()));
	}

	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Setting day 1 keeps the calendar in the requested month before asking for its actual
		// length, e.g. 29 for February of a leap year.
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		// Fields are not zero-padded: hour 9 and minute 5 appear as "9:5".
		return value(wv_year, year) + "-" + value(wv_month, month + 1) + "-" + value(wv_day, day) + " "
				+ value(wv_hours, hour) + ":" + value(wv_mins, min);
	}

	private static class NumericAdapter implements WheelAdapter {
		private final int minValue, maxValue;

		NumericAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive, so 1 to 12 gives 12 items.
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(minValue + index);
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(maxValue).length();
		}
	}
}
