package com.wellelor.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date formatting and parsing with SimpleDateFormat (Locale.CHINA). */
public class TimeUtil {

    public static String getTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Millis of the text read with the pattern; 0 when it does not parse. */
    public static long getTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The text read with one pattern and written with another; the text itself when it does not parse. */
    public static String getTime(String text, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.CHINA).format(new SimpleDateFormat(from, Locale.CHINA).parse(text));
        } catch (ParseException | NullPointerException e) {
            return text;
        }
    }
}
