/*
 * Left-pads one-character text with a zero, so "5" becomes "05".
 */
package app.calendar;

public class PadUtils {
	public static String padTwoDigits(String text) {
		if (text.length() == 1) {
			return "0" + text;
		}
		return text;
	}
}
