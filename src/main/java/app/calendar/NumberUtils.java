/*
 * Parses decimal text to an int; null or malformed text gives 0.
 */
package app.calendar;

public class NumberUtils {
	public static int parseIntOrZero(String text) {
		int result = 0;
		try {
			result = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}
}
