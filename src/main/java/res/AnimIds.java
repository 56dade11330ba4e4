/*
 * Exposes the R.anim id of the loading animation under a short name.
 */
package res;

import com.wellelor.boyinfo.R;

/** Dialog animations (R.anim). */
public final class AnimIds {
    private AnimIds() {
    }

    public static final int loadingRotate = R.anim.loading_rotate;
}
