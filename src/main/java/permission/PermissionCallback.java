package permission;

/** Answers of PermissionManager.requestPermissions. */
public interface PermissionCallback {
    /** A requested permission was refused (called once per refused permission). */
    void onPermissionResult(String permission);

    /** Every requested permission is granted; the request is over. */
    void onPermissionDenied();
}
