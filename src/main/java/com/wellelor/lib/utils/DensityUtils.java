package com.wellelor.lib.utils;

import android.content.Context;
import android.util.TypedValue;

/** dp and sp to pixels on the current display. */
public class DensityUtils {

    /**
     * applyDimension scales by the display metrics and the cast truncates. Example: 11 dp at
     * density 1.5 gives 16.5, returned as 16.
     */
    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
