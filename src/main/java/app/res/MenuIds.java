package app.res;

import com.wellelor.boyinfo.R;

/** Row and toast view ids (R.id). */
public final class MenuIds {
    private MenuIds() {
    }

    /** CheckedTextView in checkedMenuItem. */
    public static final int title = R.id.menu_title;
    public static final int toastText = R.id.toast_text;
    public static final int toastIcon = R.id.toast_icon;
}
