package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Utility class for monitoring system dialog events such as recent apps button
 * and home key press.
 */
public class ScreenCloseMonitor {

    private SystemDialogReceiver receiver;
    private IntentFilter filter;
    private Context context;
    private ScreenCloseListener listener;

    /**
     * Interface for listening to screen close events.
     */
    public interface ScreenCloseListener {
        void onRecentAppsPressed();
        void onHomeKeyPressed();
    }

    /**
     * BroadcastReceiver to handle system dialog intents.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        SystemDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && listener != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        listener.onHomeKeyPressed();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        listener.onRecentAppsPressed();
                    }
                }
            }
        }
    }

    /**
     * Constructor.
     *
     * @param context Context used to register the receiver
     */
    public ScreenCloseMonitor(Context context) {
        this.context = context;
        receiver = new SystemDialogReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Register for system dialog change broadcasts.
     */
    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregister system dialog change broadcasts.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Sets the listener for screen close events.
     *
     * @param listener Listener to be notified
     */
    public void setListener(ScreenCloseListener listener) {
        this.listener = listener;
    }
}
