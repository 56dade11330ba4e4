/*
 * Builds option lists for year, month and day pickers and opens a SelectDialog on them. The chosen
 * text is written back into the Button or EditText that launched the picker. The flavor argument
 * picks numeric solar lists sized by MonthDays, or lunar name lists built with DateUtils and
 * LunarCalendar. Each picker reads the widget's current text, turns it into a 1-based value and
 * steps back one to find the row to preselect. Empty year or month text shows a toast and opens
 * nothing.
 */
package app.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.calendar.SelectDialog.OnItemSelectListener;

import java.util.ArrayList;

public class PickerLists {
	/**
	 * Tens-prefix and ones-digit tables that dayList indexes with i / 10 and i % 10.
	 */
	private static final String[] tensLabels = { "初", "十", "廿", "三" };
	private static final String[] onesLabels = { "十", "一", "二", "三", "四",
			"五", "六", "七", "八", "九" };
	private static final String[] monthNames = { "正月", "二月", "三月",
			"四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月" };

	/**
	 * Yields "1" through max; a max of 0 or less gives an empty list.
	 */
	public static ArrayList<String> numberList(int max) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= max; i++) {
			list.add(i + "");
		}
		return list;
	}

	/**
	 * The leap entry goes straight after its base month: leapMonth 4 gives 13 rows with the leap
	 * month at index 4, and leapMonth 0 gives 12 rows. A max above 12 would index past monthNames.
	 */
	public static ArrayList<String> monthList(int max, int leapMonth, int mode) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= max; i++) {
			list.add(monthNames[i - 1]);
			if (i == leapMonth) {
				list.add("闰" + monthNames[i - 1]);
			}
		}
		return list;
	}

	/**
	 * Returns a 1-based month number, or 0 when the name is not one of the twelve plain names.
	 */
	private static int findMonthIndex(String monthName) {
		for (int i = 0; i < monthNames.length; i++) {
			if (monthNames[i].equals(monthName)) {
				return i + 1;
			}
		}
		return 0;
	}

	public static ArrayList<String> dayList(int year, String monthName) {
		ArrayList<String> list = new ArrayList<String>();
		int max = 0;
		// A name containing the leap marker takes its length from DateUtils.leapMonthDays instead
		// of a month-number lookup.
		if (monthName.contains("闰")) {
			max = DateUtils.leapMonthDays(year);
		} else {
			max = LunarCalendar
					.lunarDaysInMonth(year, findMonthIndex(monthName));
		}

		for (int i = 1; i <= max; i++) {
			// Days 10 and 20 are special-cased, since the table rule would give tensLabels[1] +
			// onesLabels[0] and tensLabels[2] + onesLabels[0]. Otherwise 15 maps to tensLabels[1]
			// + onesLabels[5], and 30 maps to tensLabels[3] + onesLabels[0].
			if (i == 10) {
				list.add("初十");
			} else if (i == 20) {
				list.add("二十");
			} else {
				list.add(tensLabels[i / 10] + onesLabels[i % 10]);
			}
		}
		return list;
	}

	public static void showDayPickerForButton(final Context context,
			int flavor, String yearText, String monthText,
			final Button button) {
		if (TextUtils.isEmpty(yearText)) {
			ToastUtils.showLongToast(context, "");
			return;
		}
		if (TextUtils.isEmpty(monthText)) {
			ToastUtils.showLongToast(context, "");
			return;
		}

		ArrayList<String> list = null;
		int position = 0;
		String current = button.getText().toString();
		// 65281 selects the solar calendar, anything else the lunar one
		if (flavor == 65281) {
			// In solar mode the widget text is already the 1-based day number; unparseable text
			// gives 0.
			position = NumberUtils.parseIntOrZero(current);
			int maxDays = MonthDays.daysInMonth(
					NumberUtils.parseIntOrZero(yearText),
					NumberUtils.parseIntOrZero(monthText));
			list = numberList(maxDays);
		} else {
			position = DateUtils.parseDayIndex(current);
			list = dayList(NumberUtils.parseIntOrZero(yearText), monthText);
		}

		// Converts the 1-based value to a list row, so day 15 preselects row 14; a 0 from
		// unparseable text gives -1.
		position--;
		final SelectDialog dialog = new SelectDialog(context, list, position);
		dialog.setTitle("");
		// The dialog is final so the listener can dismiss it after writing the choice back.
		dialog.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onItemSelected(View item, String text, int index) {
				button.setText(text);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same flow as showDayPickerForButton, but the choice goes into an EditText.
	 */
	public static void showDayPickerForEdit(final Context context, int flavor,
			String yearText, String monthText, final EditText edit) {
		if (TextUtils.isEmpty(yearText)) {
			ToastUtils.showLongToast(context, "");
			return;
		}
		if (TextUtils.isEmpty(monthText)) {
			ToastUtils.showLongToast(context, "");
			return;
		}

		ArrayList<String> list = null;
		int position = 0;
		String current = edit.getText().toString();
		if (flavor == 65281) {
			position = NumberUtils.parseIntOrZero(current);
			int maxDays = MonthDays.daysInMonth(
					NumberUtils.parseIntOrZero(yearText),
					NumberUtils.parseIntOrZero(monthText));
			list = numberList(maxDays);
		} else {
			position = DateUtils.parseDayIndex(current);
			list = dayList(NumberUtils.parseIntOrZero(yearText), monthText);
		}

		position--;
		final SelectDialog dialog = new SelectDialog(context, list, position);
		dialog.setTitle("");
		dialog.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onItemSelected(View item, String text, int index) {
				edit.setText(text);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Month counterpart of the day picker; it needs only the year text.
	 */
	public static void showMonthPickerForButton(final Context context,
			int flavor, String yearText, final Button button) {
		if (TextUtils.isEmpty(yearText)) {
			ToastUtils.showLongToast(context, "");
			return;
		}

		ArrayList<String> list = null;
		int position = 0;
		String current = button.getText().toString();
		if (flavor == 65281) {
			list = numberList(12);
			position = NumberUtils.parseIntOrZero(current);
		} else {
			int year = NumberUtils.parseIntOrZero(yearText);
			int leapMonth = DateUtils.leapMonth(year);
			list = monthList(12, leapMonth, 61698);
			// The leap month shifts later rows in the 13-row list, so leapMonth is passed in to
			// map the current name to a 1-based row.
			position = DateUtils.parseMonthIndex(current, leapMonth);
		}

		position--;
		final SelectDialog dialog = new SelectDialog(context, list, position);
		dialog.setTitle("");
		dialog.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onItemSelected(View item, String text, int index) {
				button.setText(text);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same flow as showMonthPickerForButton, but the choice goes into an EditText.
	 */
	public static void showMonthPickerForEdit(final Context context,
			int flavor, String yearText, final EditText edit) {
		if (TextUtils.isEmpty(yearText)) {
			ToastUtils.showLongToast(context, "");
			return;
		}

		ArrayList<String> list = null;
		int position = 0;
		String current = edit.getText().toString();
		if (flavor == 65281) {
			list = numberList(12);
			position = NumberUtils.parseIntOrZero(current);
		} else {
			int year = NumberUtils.parseIntOrZero(yearText);
			int leapMonth = DateUtils.leapMonth(year);
			list = monthList(12, leapMonth, 61698);
			position = DateUtils.parseMonthIndex(current, leapMonth);
		}

		position--;
		final SelectDialog dialog = new SelectDialog(context, list, position);
		dialog.setTitle("");
		dialog.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onItemSelected(View item, String text, int index) {
				edit.setText(text);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Inclusive at both ends, so 1901..2049 gives 149 entries; a start above end gives an empty
	 * list.
	 */
	public static ArrayList<String> rangeList(int start, int end) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = start; i <= end; i++) {
			list.add(i + "");
		}
		return list;
	}

	public static void showYearPickerForButton(final Context context,
			final Button button) {
		ArrayList<String> list = rangeList(1901, 2049);
		int position = 0;
		String current = button.getText().toString();
		// Row 0 is 1901, so 2024 maps to row 123. This offset already yields a 0-based row, so
		// there is no decrement. The range matches the bounds in DateUtils2.clampedNowMillis.
		position = NumberUtils.parseIntOrZero(current) - 1901;

		final SelectDialog dialog = new SelectDialog(context, list, position);
		dialog.setTitle("");
		dialog.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onItemSelected(View item, String text, int index) {
				button.setText(text);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
