package com.wellelor.happyboy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the touch-exploration state that the readers broadcast
 * ("com.wellelor.action.TOUCH_EXPLORATION", extra "exploration_state").
 */
public class TouchExplorationChangeReceiver extends BroadcastReceiver {
    public static boolean touchExplorationEnabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        touchExplorationEnabled = intent.getBooleanExtra("exploration_state", touchExplorationEnabled);
    }
}
