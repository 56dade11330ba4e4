package app.calendar;

/**
 * Lunar-calendar names and numbers for the date pickers: months 正月 … 腊月 (a leap month is
 * prefixed 闰), days 初一 … 三十 built like PickerLists' labels; month lengths from LunarCalendar.
 */
public class DateUtils {
	private static final String[] tensLabels = { "初", "十", "廿", "三" };
	private static final String[] onesLabels = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] monthNames = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "冬月", "腊月" };

	/** Number of the lunar year's leap month, 0 when it has none. */
	public static int leapMonth(int year) {
		for (int m = 1; m <= 12; m++) {
			if (LunarCalendar.lunarDaysInMonth(year, -m) > 0) {
				return m;
			}
		}
		return 0;
	}

	/** Days of the lunar year's leap month. */
	public static int leapMonthDays(int year) {
		return LunarCalendar.lunarDaysInMonth(year, -leapMonth(year));
	}

	public static String monthName(int month) {
		return month >= 1 && month <= 12 ? monthNames[month - 1] : "";
	}

	public static String dayName(int day) {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		return day >= 1 && day <= 30 ? tensLabels[day / 10] + onesLabels[day % 10] : "";
	}

	/** 1-12 for a month name or number, 0 for anything else (a leap month too). */
	public static int monthToNumber(String month) {
		String text = month.trim();
		if (text.matches("\\d{1,2}")) {
			int m = Integer.parseInt(text);
			return m >= 1 && m <= 12 ? m : 0;
		}
		for (int i = 0; i < monthNames.length; i++) {
			if (monthNames[i].equals(text)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** 1-31 for a day number, 1-30 for a lunar day name, -1 for anything else. */
	public static int dayToNumber(String day) {
		String text = day.trim();
		if (text.matches("\\d{1,2}")) {
			int d = Integer.parseInt(text);
			return d >= 1 && d <= 31 ? d : -1;
		}
		int index = parseDayIndex(text);
		return index == 0 ? -1 : index;
	}

	/** Position (1-based) of a lunar day name in the day list, 0 when it is none. */
	public static int parseDayIndex(String dayName) {
		for (int d = 1; d <= 30; d++) {
			if (dayName(d).equals(dayName)) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * Position (1-based) of a month name in the month list of a year whose leap month is
	 * leapMonth (0 for none): a leap month follows the month it repeats and shifts the months
	 * after it by one; 0 when it is none.
	 */
	public static int parseMonthIndex(String monthName, int leapMonth) {
		if (monthName.startsWith("闰")) {
			int m = monthToNumber(monthName.substring(1));
			return m == 0 ? 0 : m + 1;
		}
		int m = monthToNumber(monthName);
		return leapMonth > 0 && m > leapMonth ? m + 1 : m;
	}

	/** The lunar date of a solar date as "year-month-day" (a leap month as its number). */
	public static String toLunarDate(int year, int month, int day) {
		LunarCalendar lunar = new LunarCalendar(year, month, day);
		int lunarMonth = Math.abs(lunar.getLunarMonth());
		int lunarYear = lunarMonth > month ? year - 1 : year;
		return lunarYear + "-" + lunarMonth + "-" + lunar.getLunarDay();
	}
}
