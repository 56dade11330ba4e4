/*
 * String resource ids for the licence check's dialogs, so the check can refer to each message by
 * its role.
 */
package app.license;

import com.wellelor.boyinfo.R;

/**
 * The messages and button text of the licence check's dialogs.
 */
public class LicenseMessages {
    public static final int voiceBackMissing = R.string.license_voiceback_missing;
    /**
     * The confirm button reuses the app-wide dialog_commit text and has no licence string of its
     * own.
     */
    public static final int confirm = R.string.dialog_commit;
    public static final int downloadUrl = R.string.license_download_url;
    public static final int accessibilityDisabled = R.string.license_accessibility_disabled;
    public static final int wrongEdition = R.string.license_wrong_edition;
    public static final int signatureMismatch = R.string.license_signature_mismatch;
    public static final int versionTooLow = R.string.license_version_too_low;
    public static final int licenseFailed = R.string.license_failed;
}
