/*
 * A constant holder only; the private constructor blocks instances.
 */
package app.res;

import com.wellelor.boyinfo.R;

/** Menu row background (R.drawable). */
public final class MenuColors {
    private MenuColors() {
    }

    public static final int background = R.drawable.menu_item_background;
}
