/*
 * Shows the upgrade dialog from the constructor and records it per activity, so closeUpdate can
 * later dismiss the dialog shown for that activity.
 */
package support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.WeakHashMap;

/**
 * Upgrade prompt: asks whether to download the new version. type 1 is a forced upgrade, which
 * cannot be cancelled. The listener hears true when the user chose to download, else false.
 */
public class UpdateHelper {
    /**
     * Weak keys let an activity be collected even when closeUpdate is never called for it.
     */
    private static final WeakHashMap<Activity, AlertDialog> SHOWN = new WeakHashMap<Activity, AlertDialog>();

    public interface ResultListener {
        void onResult(boolean isDownload);
    }

    public UpdateHelper(Activity activity, int type, final ResultListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(type == 1 ? "当前版本已停止使用，请下载新版本" : "是否下载新版本")
                .setCancelable(type != 1)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(true);
                    }
                });
        if (type != 1) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onResult(false);
                }
            });
        }
        final Activity owner = activity;
        final AlertDialog shown = builder.show();
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removes the entry only if it still maps to this dialog, so dismissing an older
                // dialog keeps the record of a newer one.
                if (SHOWN.get(owner) == shown) {
                    SHOWN.remove(owner);
                }
            }
        });
        // A second dialog for the same activity replaces the first here without dismissing it.
        SHOWN.put(activity, shown);
    }

    public static void closeUpdate(Activity activity) {
        // Removing before dismissing leaves the dismiss listener nothing to remove. The result is
        // null when nothing is recorded, such as after a button press has already dismissed the
        // dialog.
        AlertDialog dialog = SHOWN.remove(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
