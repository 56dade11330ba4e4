/*
 * Computes Gregorian leap years and month lengths, which size the solar day picker's list.
 */
package app.calendar;

public class MonthDays {
	public static String[] monthLabels = { "", "", "", "", "",
			"", "" };

	public static boolean isLeapYear(int year) {
		boolean leap = year % 4 == 0;
		leap = year % 100 != 0 ? leap : false;
		// The order matters: 1900 passes %4, is cleared by %100 and stays false; 2000 is cleared,
		// then set back to true.
		leap = year % 400 != 0 ? leap : true;
		return leap;
	}

	public static int daysInMonth(int year, int month) {
		int result = 0;

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			result = 31;
			break;
		case 2:
			result = isLeapYear(year) ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			result = 30;
			break;
		}
		// A month outside 1..12 matches no case and returns 0.
		return result;
	}
}
