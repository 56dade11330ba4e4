/*
 * Exposes the R.dimen ids for the loading dialog's corner and the message text's horizontal and
 * vertical padding as constants.
 */
package res;

import com.wellelor.boyinfo.R;

/** Dialog dimensions (R.dimen). */
public final class DimenIds {
    private DimenIds() {
    }

    public static final int loadingCorner = R.dimen.loading_corner;
    public static final int messagePaddingHorizontal = R.dimen.message_padding_horizontal;
    public static final int messagePaddingVertical = R.dimen.message_padding_vertical;
}
