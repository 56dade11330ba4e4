/*
 * Shows a permission rationale dialog, built through DialogHelper, whose confirm button opens this
 * app's page in system settings. The finish flag ties the confirm button, the cancel button and
 * the back key to the calling activity: each of them finishes it when the flag is set.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.wellelor.boyinfo.R;

public class DialogUtils {
	
	public static void showPermissionDialog(final Activity activity, String message, final boolean finish) {
        // An empty or null message falls back to the stock rationale text, formatted with the app
        // name.
        Dialog dialog = DialogHelper.createSimpleDialog(activity
                , activity.getString(R.string.permission_title), TextUtils.isEmpty(message) ?
        activity.getString(R.string.permission_rationale_setting_tips, activity.getString(R.string.app_name)) : message
                , activity.getString(R.string.permission_rationale_setting)
                , activity.getString(R.string.cancle)
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // While the screen is locked, confirm does nothing: settings are not opened and
                // the activity is not finished, even when finish is set.
                if (!AppHelper.isScreenLocked(activity)) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", activity.getPackageName(), null));
                    // NEW_TASK starts the settings screen in its own task instead of on top of the
                    // calling activity's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    if (finish){
                        activity.finish();
                    }
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish){
                    activity.finish();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && finish) {
                    activity.finish();
                }
                // Returning false leaves the back key to the dialog's default handling, so the
                // dialog still closes after the activity is told to finish.
                return false;
            }
        });
        dialog.show();
    }
}
