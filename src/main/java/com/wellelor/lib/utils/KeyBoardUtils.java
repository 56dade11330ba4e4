/*
 * Asks the input method manager to show the soft keyboard for an edit field, or to hide it using
 * that field's window token.
 */
package com.wellelor.lib.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard for an input field. */
public class KeyBoardUtils {

    public static void openKeybord(EditText editText, Context context) {
        // The field is focused first because showSoftInput works only for the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is tied to the field's window token, so it closes the keyboard for that window
        // even when another view has focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
