/*
 * Exposes the R.drawable id of the loading background under a short name.
 */
package res;

import com.wellelor.boyinfo.R;

/** Dialog backgrounds (R.drawable). */
public final class MenuXmlRes {
    private MenuXmlRes() {
    }

    public static final int loadingBackground = R.drawable.loading_background;
}
