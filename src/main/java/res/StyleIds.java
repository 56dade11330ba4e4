/*
 * Exposes the R.style theme ids for the base and loading dialogs as constants.
 */
package res;

import com.wellelor.boyinfo.R;

/** Dialog themes (R.style). */
public final class StyleIds {
    private StyleIds() {
    }

    public static final int baseDialog = R.style.base_dialog;
    public static final int loadingDialog = R.style.loading_dialog;
}
