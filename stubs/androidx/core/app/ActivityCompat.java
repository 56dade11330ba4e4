// Stand-in for AndroidX ActivityCompat (androidx.core.app.ActivityCompat): runtime permission
// requests through the framework Activity (before Android 6 permissions are granted at install).
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
