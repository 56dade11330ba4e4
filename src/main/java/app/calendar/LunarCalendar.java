package app.calendar;

public class LunarCalendar {
	private int year;
	private int month;
	private int day;
	private int lunarYear;
	private int lunarMonth;
	private int lunarDay;

	private final String[] tiangan = { "", "", "", "", "", "", "",
			"", "", "" };
	private final String[] dizhi = { "", "", "", "", "", "",
			"", "", "", "", "", "" };

	public LunarCalendar(int year, int month, int day) {
		setDate(year, month, day);
	}

	// Converts the solar date to a lunar date; returns 1 if the year is out of range.
	private int computeLunar() {
		if (year < 1901 || year > 2100) {
			return 1;
		}

		lunarYear = 4597;
		lunarMonth = 11;
		lunarDay = 11;
		int startYear = 1901;

		if (year >= 2000) {
			lunarYear = 4696;
			lunarMonth = 11;
			lunarDay = 25;
			startYear = 2000;
		}

		int leapDays = 0;
		for (int i = startYear; i < year; i++) {
			leapDays += 365;
			if (isLeapYear(i)) {
				leapDays += 1;
			}
		}

		for (int i = 1; i < month; i++) {
			leapDays += daysInSolarMonth(year, i);
		}

		leapDays += day - 1;
		lunarDay += leapDays;

		int daysInMonth = lunarMonthDays(lunarYear, lunarMonth);
		int leapMonth = leapMonth(lunarYear, lunarMonth);
		while (lunarDay > daysInMonth) {
			if (Math.abs(leapMonth) < Math.abs(lunarMonth)) {
				lunarYear++;
			}
			lunarMonth = leapMonth;
			lunarDay -= daysInMonth;
			daysInMonth = lunarMonthDays(lunarYear, leapMonth);
			leapMonth = leapMonth(lunarYear, lunarMonth);
		}

		return 0;
	}

	private static final String[] unitLabels = { "", "", "", "" };
	private static final int[] specialYears = {};
	private static final char[] packedTable = {};

	// Days in a lunar month; a negative month stands for the leap month of that number.
	private static int lunarMonthDays(int year, int month) {
		int index = year - 4597;
		int result = 0;
		if (1 <= month && month <= 8) {
			if (((packedTable[2 * index] >> (month - 1)) & 1) == 1) {
				result = 29;
			} else {
				result = 30;
			}
		} else if (9 <= month && month <= 12) {
			if (((packedTable[2 * index + 1] >> (month - 9)) & 1) == 1) {
				result = 29;
			} else {
				result = 30;
			}
		} else {
			if (((packedTable[2 * index + 1] >> 4) & 0x0F) != Math.abs(month)) {
				return result;
			}
			for (int i = 0; i < specialYears.length; i++) {
				if (specialYears[i] == index) {
					result = 30;
					return result;
				}
			}
			result = 29;
		}
		return result;
	}

	public static boolean isLeapYear(int year) {
		boolean leap = year % 4 == 0;
		leap = year % 100 != 0 ? leap : false;
		leap = year % 400 != 0 ? leap : true;
		return leap;
	}

	// Month following the given one; a leap month is returned as a negative number.
	private int leapMonth(int year, int month) {
		int result = Math.abs(month);
		result++;
		if (month > 0 && ((packedTable[2 * (year - 4597) + 1] >> 4) & 0x0F) == month) {
			result = -month;
		}
		if (result == 13) {
			result = 1;
		}

		return result;
	}

	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.lunarYear = 0;
		this.lunarMonth = 0;
		this.lunarDay = 0;
		computeLunar();
	}

	public static int daysInSolarMonth(int year, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 2:
			return isLeapYear(year) ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		}
		return 30;
	}

	public static int lunarDaysInMonth(int year, int month) {
		return lunarMonthDays(year + 4597 - 1900, month);
	}

	public int getLunarDay() {
		return lunarDay;
	}

	public int getLunarMonth() {
		return lunarMonth;
	}
}
