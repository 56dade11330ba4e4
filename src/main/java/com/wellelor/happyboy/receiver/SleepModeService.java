/*
 * Handles the sleep-timer broadcast: sleep settings are reset on every call, then the sleep action
 * cancels notification 65545, calls stopSelf on each StoragePaths.cache entry cast to Service and
 * broadcasts "time_over", while any other action calls finishAll on AppActivityRegistry.
 */
package com.wellelor.happyboy.receiver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppActivityRegistry;
import app.util.AppHelper;

import app.storage.StoragePaths;

public class SleepModeService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppHelper.resetSleepSettings(context);
		if (intent.getAction().equals("com.wellelor.service.SLEEP")) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(65545);
			for (int i = 0; i < StoragePaths.cache.size(); i++) {
				((Service) StoragePaths.cache.get(i)).stopSelf();
			}
			context.sendBroadcast(new Intent("time_over"));
		} else {
			AppActivityRegistry.getInstance().finishAll();
		}
	}

}
