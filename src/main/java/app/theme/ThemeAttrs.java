package app.theme;

import com.wellelor.boyinfo.R;

/** Theme attributes of the contrast helper (R.attr). */
public final class ThemeAttrs {
    private ThemeAttrs() {
    }

    public static final int contrastEnabled = R.attr.contrastEnabled;
    public static final int alphaLevel = R.attr.alphaLevel;
    public static final int targetColor = R.attr.targetColor;
}
