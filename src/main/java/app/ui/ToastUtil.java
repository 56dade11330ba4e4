/*
 * Shows short custom toasts, and does nothing when the context is null or the shared enabled flag
 * is off.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * This field is public, static and mutable, so setting it to false silences both methods for
     * every caller until it is set back.
     */
    public static boolean enabled = true;

    public static void showResMessage(Context context, int resId){
        if (context != null && enabled)
            CustomToast.makeResText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String msg){
        if (context != null && enabled)
            CustomToast.makeCharText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
