package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for runtime permissions and reports the answer to the caller's callback. The
 * activity hands its onRequestPermissionsResult on to onRequestPermissionsResult here.
 */
public class PermissionManager {
    public static final int REQUEST_CODE = 0x5045;
    private static final PermissionManager INSTANCE = new PermissionManager();
    private PermissionCallback callback;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** Requests those not yet granted; when none is missing, reports at once that all are granted. */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        this.callback = callback;
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            this.callback = null;
            if (callback != null) {
                callback.onPermissionDenied();
            }
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionCallback cb = callback;
        if (cb == null) {
            return;
        }
        callback = null;
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                cb.onPermissionResult(permissions[i]);
            }
        }
        if (allGranted) {
            cb.onPermissionDenied();
        }
    }
}
