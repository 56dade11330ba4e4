/*
 * Converts between date text and epoch milliseconds using SimpleDateFormat with Locale.CHINA and
 * the default time zone. It also pulls a millisecond count out of text such as "/Date(123)/".
 * Parse failures return 0 or an empty string rather than throwing.
 */
package app.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils2 {
	public static long clampedNowMillis() {
		// The bounds are reparsed on every call. max is the start of the last day, so a later
		// moment on that day clamps back to that midnight.
		long min = parseMillis("1901-01-01", "yyyy-MM-dd");
		long max = parseMillis("2049-12-31", "yyyy-MM-dd");
		long now = System.currentTimeMillis();
		if (now >= min) {
			if (now > max) {
				return max;
			} else {
				return now;
			}
		} else {
			return min;
		}
	}

	public static long parseMillis(String dateText, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Stays 0, the epoch, when parsing fails, so bad input reads as an ordinary instant.
		long millis = 0;
		try {
			Date date = format.parse(dateText);
			millis = date.getTime();
		} catch (ParseException e) {
		}
		return millis;
	}

	public static String formatMillis(long millis, String pattern) {
		Date date = new Date(millis);
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);
		return formatter.format(date);
	}

	public static String reformatDate(String dateText, String fromPattern,
			String toPattern) {
		SimpleDateFormat fromFormatter = new SimpleDateFormat(fromPattern,
				Locale.CHINA);
		try {
			Date date = fromFormatter.parse(dateText);
			SimpleDateFormat toFormatter = new SimpleDateFormat(toPattern,
					Locale.CHINA);
			return toFormatter.format(date);
		} catch (ParseException e) {
		}
		return "";
	}

	public static long parseJsonDateMillis(String dateText) {
		long result = 0;
		try {
			// Takes the first "(" followed by an optional minus sign and digits, so
			// "/Date(123+0800)/" gives 123 and the offset is dropped. Null text or an overflowing
			// digit run lands in the catch and yields 0.
			Matcher matcher = Pattern.compile("\\((-?\\d+)").matcher(dateText);
			result = matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	public static String formatJsonDate(String dateText) {
		long millis = parseJsonDateMillis(dateText);
		// A failed extraction formats millis 0, the epoch day in the default zone.
		return formatMillis(millis, "yyyy-MM-dd");
	}
}
