/*
 * Rebuilds the activity's download list through DownloadingActivity.reloadBeans for any message it
 * receives, running on the looper of the thread that created it.
 */
package com.wellelor.happyboy.activities.download;

import android.os.Handler;
import android.os.Message;

class ReloadHandler extends Handler {
    final ItemChoiceListener choiceListener;

    ReloadHandler(ItemChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadingActivity.reloadBeans(choiceListener.longClickListener.activity);

    }
}
