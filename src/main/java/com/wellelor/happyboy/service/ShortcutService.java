/*
 * Turns each start request into a broadcast: a non-empty intent action is rebroadcast as a new
 * Intent carrying only that action, without extras. The service cannot be bound, because onBind
 * returns null.
 */
package com.wellelor.happyboy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

public class ShortcutService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                sendBroadcast(new Intent(action));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
