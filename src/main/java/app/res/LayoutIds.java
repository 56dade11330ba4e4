package app.res;

import com.wellelor.boyinfo.R;

/** Row and toast layouts (R.layout). */
public final class LayoutIds {
    private LayoutIds() {
    }

    /** Root is a TextView. */
    public static final int textMenuItem = R.layout.menu_text_item;
    public static final int checkedMenuItem = R.layout.menu_checked_item;
    public static final int customToast = R.layout.custom_toast;
}
