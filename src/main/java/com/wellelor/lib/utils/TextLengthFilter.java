package com.wellelor.lib.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits an input field by measured length: an ASCII character counts 1, any other (Chinese,
 * full-width) counts 2. Input that would pass the limit is cut to what still fits.
 */
public class TextLengthFilter implements InputFilter {
    private final int max;

    public TextLengthFilter(int max) {
        this.max = max;
    }

    public static int getLength(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            length += s.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        int room = max - getLength(kept);
        int i = start;
        while (i < end && room - getLength(String.valueOf(source.charAt(i))) >= 0) {
            room -= getLength(String.valueOf(source.charAt(i)));
            i++;
        }
        return i == end ? null : source.subSequence(start, i);
    }
}
