package app.res;

import com.wellelor.boyinfo.R;

/** Menu row text colours, a colour-state-list XML (R.color). */
public final class MenuXmlRes {
    private MenuXmlRes() {
    }

    public static final int colorStates = R.color.menu_text_colors;
}
