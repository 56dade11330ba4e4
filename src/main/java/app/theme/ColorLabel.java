/*
 * Pairs a text label with a color and an enabled flag. Each label starts with the shared default
 * color and enabled, and nothing here changes either afterwards.
 */
package app.theme;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class ColorLabel {
    /**
     * Parsed once and shared by every label.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#4078C0");
    private final String label;
    @ColorInt
    private int color;
    private boolean enabled;

    public ColorLabel(String label) {
        this.label = label;
        this.color = DEFAULT_COLOR;
        enabled = true;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
