/*
 * Keeps the host activity behind a companion accessibility package. checkLicense runs its checks
 * in a fixed order: the companion is installed, its accessibility service is enabled, an optional
 * edition check passes, the signing certificates match, and a status integer is acceptable. It
 * stops at the first failure and shows a dialog that cannot be cancelled; most of its buttons
 * finish the activity. The status is read from the companion's shared preferences through
 * VoiceBackSettings, then replaced by a row from the companion's content provider when one comes
 * back. sendLicenseRequest starts a service in the companion with this app's package and version;
 * isVoiceBackReady and checkVoiceBackReady repeat the status read and report only whether it is 0.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class LicenseChecker {
    private Activity activity;
    private String appLabel;
    /**
     * The sw_type edition check in checkLicense runs only while this is false.
     */
    private boolean swCheckEnabled = true;
    /**
     * When true, checkLicense rejects nonzero status values before the per-value branches further
     * down; with the default false, those branches decide alone.
     */
    private boolean versionCheckEnabled = false;

    /**
     * Reads the app label once, so every dialog built by createAlertBuilder can use it as its
     * title.
     */
    public LicenseChecker(Activity activity) {
        this.activity = activity;
        this.appLabel = activity.getPackageManager().getApplicationLabel(
                this.activity.getApplicationInfo()).toString();
    }

    /**
     * Looks for the companion's service in the secure setting that lists enabled accessibility
     * services. Both the slash-shortened and the full class form are matched as plain substrings,
     * so an occurrence anywhere in the list counts. A null setting yields false.
     */
    private boolean isAccessibilityServiceEnabled() {
        String settingValue = Settings.Secure.getString(
                activity.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue == null) {
            return false;
        }
        int listSplit = settingValue
                .indexOf("com.wellelor.voiceback/.BoyhoodVoiceBackService");
        int serviceSplit = settingValue
                .indexOf("com.wellelor.voiceback.BoyhoodVoiceBackService");
        if (listSplit >= 0 || serviceSplit >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Shared dialog setup: the title comes from the app label when present and the message from a
     * resource id. The dialog is not cancelable, so the user must press the positive button that
     * each caller adds.
     */
    private AlertDialog.Builder createAlertBuilder(int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (appLabel != null) {
            builder.setTitle(appLabel);
        }
        builder.setMessage(msgId);
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Static form of checkVoiceBackReady for callers that hold only a Context. The status starts
     * from the companion's preferences, read through a package context; that read returns false
     * when the companion is absent. The jni_status row from the companion's provider then replaces
     * it when a row comes back. Only a final 0 counts as ready: for example, a preference of -1
     * with a provider value of 0 returns true.
     */
    public static boolean isVoiceBackReady(Context context) {
        int status;
        try {
            Context vbContext = context.createPackageContext(
                    "com.wellelor.voiceback", Context.CONTEXT_IGNORE_SECURITY);
            status = VoiceBackSettings.getJniStatus(vbContext);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            Uri CONTENT_URI = Uri
                    .parse("content://com.wellelor.voiceback.BaoyiProvider/settings");
            ContentResolver cr = context.getContentResolver();
            String[] selectionArgs = new String[] { "name", "value" };
            String where = "name = 'jni_status'";
            Cursor cursor = cr.query(CONTENT_URI, selectionArgs, where, null,
                    null);
            // With no row returned, or any provider error caught below, the preference value
            // stands.
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e) {}

        if (status == 0) {
            return true;
        }
        return false;
    }

    /**
     * Launches the companion's main activity in a new task; a failed launch is swallowed.
     */
    private void openVoiceBack() {
        try {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.wellelor.voiceback",
                    "com.wellelor.voiceback.activity.MainActivity");
            intent.setComponent(cn);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Uses version 0 and name "0.0" when this app's package info cannot be read. The intent is
     * bound to the companion package with setPackage and carries this app's package, version, a
     * fixed type and a fixed channel.
     */
    private void sendLicenseRequest() {
        PackageManager manager = activity.getPackageManager();
        int code = 0;
        String name = "0.0";
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(
                        activity.getPackageName(), 0);
                code = info.versionCode;
                name = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setPackage("com.wellelor.voiceback");
        intent.setAction("com.wellelor.LisenceService");
        intent.putExtra("extra_lisence_type", "st");
        intent.putExtra("extra_package", activity.getPackageName());
        intent.putExtra("extra_ver_code", code);
        intent.putExtra("extra_ver_name", name);
        intent.putExtra("extra_channel", "boyhd");
        activity.startService(intent);
    }

    /**
     * Opens the URL with whatever handles ACTION_VIEW; parse or launch failures are ignored.
     */
    private void openUrl(String oldurl) {
        try {
            Uri uri = Uri.parse(oldurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Local-time stamp in the form yyyyMMddHHmmss; checkLicense uses only its first four
     * characters.
     */
    public String getTimestamp() {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date());
    }

    /**
     * True only when the companion is installed and its application meta-data holds sw_type equal
     * to st, ignoring case. A missing package, missing meta-data or any other value gives false.
     */
    public boolean isSwTypeSt() {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo("com.wellelor.voiceback",
                            PackageManager.GET_META_DATA);
            String type = null;
            if (info != null && info.metaData != null) {
                type = info.metaData.getString("sw_type");
            }
            if (type != null && type.equalsIgnoreCase("st")) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same status computation as isVoiceBackReady, using the held activity as the context.
     */
    public boolean checkVoiceBackReady() {
        int status;
        try {
            Context vbContext = activity.createPackageContext(
                    "com.wellelor.voiceback", Context.CONTEXT_IGNORE_SECURITY);
            status = VoiceBackSettings.getJniStatus(vbContext);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            Uri CONTENT_URI = Uri
                    .parse("content://com.wellelor.voiceback.BaoyiProvider/settings");
            ContentResolver cr = activity.getContentResolver();
            String[] selectionArgs = new String[] { "name", "value" };
            String where = "name = 'jni_status'";
            Cursor cursor = cr.query(CONTENT_URI, selectionArgs, where, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e) {}

        if (status == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false on the first failing check, after showing its dialog; true means every check
     * passed. The order matters: the companion's signature lookup doubles as the install check,
     * and later steps call into that package, which throws when it is absent.
     */
    public boolean checkLicense() {
        Signature[] signSelf = null;
        Signature[] signVB = null;
        // A throw from either lookup leaves the companion's signatures null. The own lookup runs
        // first, so a failure there also ends in the missing-companion dialog.
        try {
            signSelf = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            PackageManager.GET_SIGNATURES)
                    .signatures;
            signVB = activity.getPackageManager()
                    .getPackageInfo("com.wellelor.voiceback",
                            PackageManager.GET_SIGNATURES)
                    .signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Companion not installed: the button opens the download URL from resources, then
            // finishes the activity.
            if (signVB == null) {
                AlertDialog.Builder alert = createAlertBuilder(LicenseMessages.voiceBackMissing);
                alert.setPositiveButton(LicenseMessages.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                openUrl(activity.getString(LicenseMessages.downloadUrl));
                                activity.finish();
                            }
                        });
                alert.create().show();
                return false;
            }
            // Installed but its service is not enabled: the button opens the companion so the user
            // can turn the service on.
            if (!isAccessibilityServiceEnabled()) {
                AlertDialog.Builder alert = createAlertBuilder(LicenseMessages.accessibilityDisabled);
                alert.setPositiveButton(LicenseMessages.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                openVoiceBack();
                                activity.finish();
                            }
                        });
                alert.create().show();
                return false;
            }
            // Edition check, following the same rule as isSwTypeSt.
            if (!swCheckEnabled) {
                ApplicationInfo info = activity.getPackageManager()
                        .getApplicationInfo("com.wellelor.voiceback",
                                PackageManager.GET_META_DATA);
                String type = null;
                if (info != null && info.metaData != null) {
                    type = info.metaData.getString("sw_type");
                }
                if (type == null || !type.equalsIgnoreCase("st")) {
                    AlertDialog.Builder alert = createAlertBuilder(LicenseMessages.wrongEdition);
                    alert.setPositiveButton(LicenseMessages.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    openVoiceBack();
                                    activity.finish();
                                }
                            });
                    alert.create().show();
                    return false;
                }
            }
            // Arrays.equals compares element by element in order, so both packages need the same
            // certificates in the same order.
            if (!Arrays.equals(signSelf, signVB)) {
                AlertDialog.Builder alert = createAlertBuilder(LicenseMessages.signatureMismatch);
                alert.setPositiveButton(LicenseMessages.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                activity.finish();
                            }
                        });
                alert.create().show();
                return false;
            }
            // Resolves the status the same way as checkVoiceBackReady. Here a createPackageContext
            // failure reaches the outer NameNotFoundException handler and returns false.
            int status;
            Context vbContext = activity.createPackageContext(
                    "com.wellelor.voiceback", Context.CONTEXT_IGNORE_SECURITY);
            status = VoiceBackSettings.getJniStatus(vbContext);
            try {
                Uri CONTENT_URI = Uri
                        .parse("content://com.wellelor.voiceback.BaoyiProvider/settings");
                ContentResolver cr = activity.getContentResolver();
                String[] selectionArgs = new String[] { "name", "value" };
                String where = "name = 'jni_status'";
                Cursor cursor = cr.query(CONTENT_URI, selectionArgs, where,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex("value"));
                }
                cursor.close();
            } catch (Exception e) {}
            // For -1, a companion versionCode below 100 fails: 99 is rejected, while 100 passes on
            // to the checks below. Any other nonzero value fails at once, and pressing the button
            // sends the licence request.
            if (versionCheckEnabled && status != 0) {
                if (status == -1) {
                    PackageManager pm = activity.getPackageManager();
                    int versionCode = pm
                            .getPackageInfo("com.wellelor.voiceback", 0).versionCode;
                    if (versionCode < 100) {
                        AlertDialog.Builder alert = createAlertBuilder(LicenseMessages.versionTooLow);
                        alert.setPositiveButton(LicenseMessages.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        activity.finish();
                                    }
                                });
                        alert.create().show();
                        return false;
                    }
                } else {
                    AlertDialog.Builder alert = createAlertBuilder(LicenseMessages.licenseFailed);
                    alert.setPositiveButton(LicenseMessages.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    sendLicenseRequest();
                                    activity.finish();
                                }
                            });
                    alert.create().show();
                    return false;
                }
            }
            // For -3 the request is sent before the dialog appears, and the button only finishes
            // the activity.
            if (status == -3) {
                sendLicenseRequest();
                AlertDialog.Builder alert = createAlertBuilder(LicenseMessages.licenseFailed);
                alert.setPositiveButton(LicenseMessages.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                activity.finish();
                            }
                        });
                alert.create().show();
                return false;
            }
            // -2 passes unless the stored last time and the current time differ in their first
            // four characters. The preference value is used first; the provider's lst_time row is
            // read only when that value is null or empty.
            if (status == -2) {
                String lastTime = VoiceBackSettings.getLastTime(vbContext);
                if (TextUtils.isEmpty(lastTime)) {
                    try {
                        Uri CONTENT_URI = Uri
                                .parse("content://com.wellelor.voiceback.BaoyiProvider/settings");
                        ContentResolver cr = activity.getContentResolver();
                        String[] selectionArgs = new String[] { "name", "value" };
                        String where = "name = 'lst_time'";
                        Cursor cursor = cr.query(CONTENT_URI, selectionArgs, where,
                                null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            lastTime = cursor.getString(cursor.getColumnIndex("value"));
                        }
                        cursor.close();
                    } catch (Exception e) {}
                }
                try {
                    // A year apart from the last recorded time suggests a wrong system clock
                    if (lastTime != null) {
                        // A short or non-numeric stored value throws here, and the catch lets the
                        // check pass. Equal leading digits give ky 0 and no redirect to date
                        // settings.
                        String ltTime = lastTime.substring(0, 4);
                        String nTime = getTimestamp().substring(0, 4);
                        int ky = Math.abs(Integer.parseInt(ltTime)
                                - Integer.parseInt(nTime));
                        if (ky >= 1) {
                            Intent in = new Intent(Settings.ACTION_DATE_SETTINGS);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(in);
                            activity.finish();
                            return false;
                        }
                    }
                } catch (Exception e) {}
            } else if (status != 0) {
                // Any other nonzero status: the request is sent at once, and the button opens the
                // companion.
                sendLicenseRequest();
                AlertDialog.Builder alert = createAlertBuilder(LicenseMessages.licenseFailed);
                alert.setPositiveButton(LicenseMessages.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                openVoiceBack();
                                activity.finish();
                            }
                        });
                alert.create().show();
                return false;
            } else {
                return true;
            }
            // Reached only on the -2 path when no redirect happened: a licence request is still
            // sent and true is returned.
            sendLicenseRequest();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
