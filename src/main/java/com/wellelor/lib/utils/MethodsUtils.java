/*
 * Two static helpers that act through the caller's Context: one puts plain text on the system
 * clipboard, and the other loads a background drawable, rounds its corners when it is a
 * GradientDrawable and clips the view to its outline.
 */
package com.wellelor.lib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Small view and clipboard helpers. */
public class MethodsUtils {

    public static void setClipBoard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Gives the view the background resource with corners of the given dimension. */
    public static void setViewCornerForRes(Context context, View view, int backgroundRes, int cornerDimenRes) {
        Drawable background = context.getResources().getDrawable(backgroundRes, context.getTheme());
        float radius = context.getResources().getDimension(cornerDimenRes);
        // mutate() gives this drawable its own state, so the new radius does not change other
        // drawables loaded from the same resource.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setCornerRadius(radius);
        }
        view.setBackground(background);
        view.setClipToOutline(true);
    }
}
