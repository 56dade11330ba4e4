/*
 * Puts decimal input on an edit field and adds a filter that refuses any edit giving a second dot
 * or too many fraction digits.
 */
package com.wellelor.lib.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

/** Input rules for edit fields. */
public class EditTextUtils {

    /** Decimal-number input with at most the given number of fraction digits. */
    public static void setEditNumber(EditText editText, final int decimals) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // setFilters replaces the whole filter array, so filters set earlier on the field, such as
        // a length limit, are dropped.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would look after the edit, so the check sees inserts,
                // pastes and replacements alike.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                // With decimals 2, typing "1" after "3.14" gives "3.141", three digits after the
                // dot, so the edit is refused. "3.1.4" is refused for its second dot.
                if (dot >= 0 && (result.length() - dot - 1 > decimals || result.indexOf('.', dot + 1) >= 0)) {
                    return "";
                }
                // Returning null accepts the edit unchanged.
                return null;
            }
        }});
    }
}
