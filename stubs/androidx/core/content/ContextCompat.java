// Stand-in for AndroidX ContextCompat (androidx.core.content.ContextCompat): permission checks
// and the device-protected storage context, through the framework Context.
package androidx.core.content;

import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** Null before Android 7, which has no device-protected storage. */
    public static Context createDeviceProtectedStorageContext(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.createDeviceProtectedStorageContext() : null;
    }
}
