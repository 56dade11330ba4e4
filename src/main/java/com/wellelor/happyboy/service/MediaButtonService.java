/*
 * Relays media button commands as app-wide broadcasts: a start intent with the music service
 * command action has its "cmd_command" extra, such as "cmd_next", sent as the action of a new
 * broadcast.
 */
package com.wellelor.happyboy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class MediaButtonService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null){

            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("com.wellelor.boyradioplayer.musicservicecommand")){

                String cmd = intent.getStringExtra("cmd_command");
                if (!TextUtils.isEmpty(cmd)) {
                    Intent commandIntent = new Intent(cmd);
                    sendBroadcast(commandIntent);
                    // START_STICKY is returned only after a command was broadcast; other starts
                    // return the base result.
                    return START_STICKY;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
