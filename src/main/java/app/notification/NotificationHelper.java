/*
 * Builds and posts the app's notifications: one for the audio player, one for a book being read,
 * and one that keeps PlayBackService in the foreground. getInstance hands out one shared helper.
 * Its constructor fetches the NotificationManager and, on Android O and later, creates a silent
 * high-importance channel and a NotificationCompat builder that the three methods reuse. Each
 * method branches on the SDK level: O and later fill the shared builder, while older versions
 * build a new Notification. All of them post under id 4387, so each new notification replaces the
 * one shown before.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookReadActivity;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.service.PlayBackService;

// 通知栏 辅助类
public class NotificationHelper {

	/**
	 * This is the helper that getInstance hands out. release sets it back to null, so the next
	 * getInstance call builds a fresh helper and channel.
	 */
	private static NotificationHelper instance;
	private Context context;
	private NotificationManager notificationManager;
	private NotificationChannel channel;
	/**
	 * The builder exists only on Android O and later and is reused by every call there. Fields
	 * that one call sets, such as content text, stay on it for later calls.
	 */
	private NotificationCompat.Builder builder;

	private String packageName;
	/**
	 * The builder is given the same id, which ties everything built from it to the silent channel
	 * created below.
	 */
	private String channelId = "hayyp_channel_id";

	public NotificationHelper(Context context) {
		this.context = context;
		packageName = this.context.getPackageName();
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			if (channel == null) {
				channel = new NotificationChannel(channelId, packageName, NotificationManager.IMPORTANCE_HIGH);
				// Clearing the sound keeps notifications on this channel silent even though the
				// importance is high.
				channel.setSound(null, null);
				notificationManager.createNotificationChannel(channel);
			}
			if (builder == null) {
				builder = new NotificationCompat.Builder(this.context, channelId);
			}
		}
	}

	/**
	 * Only the first caller's context is kept. Later callers get the same helper whatever context
	 * they pass.
	 */
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}

		return instance;
	}

	/**
	 * Only the manager, the channel and the shared reference are cleared. The context and the
	 * builder stay on this object.
	 */
	public void release() {
		this.notificationManager = null;
		this.channel = null;
		instance = null;
	}

	// 显示播放器通知栏
	public void showPlayerNotification() {
		// Tapping the notification opens AudioPlayerActivity. No content text is set here, so on O
		// and later any text left on the shared builder by an earlier call still shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = new Intent(this.context, AudioPlayerActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
			builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(this.context.getString(R.string.app_name))
					.setWhen(System.currentTimeMillis()).setOngoing(true).setDefaults(Notification.DEFAULT_LIGHTS)
					.setDefaults(Notification.DEFAULT_VIBRATE).setContentIntent(pendingIntent);

			notificationManager.notify(4387, builder.build());

		} else {
			Intent intent = new Intent(this.context, AudioPlayerActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
			Notification notify = new Notification.Builder(this.context).setSmallIcon(R.drawable.player_icon)
					.setTicker(this.context.getString(R.string.app_name))
					.setContentText(this.context.getString(R.string.app_name)).setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent).build();
			notificationManager.notify(4387, notify);

		}

	}

	/**
	 * This works like the player notification, but it opens LocalBookReadActivity and shows
	 * bookName as the content text.
	 */
	public void showReadNotification(String bookName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = new Intent(this.context, LocalBookReadActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
			builder.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(this.context.getString(R.string.app_name))
					.setContentText(bookName)
					.setWhen(System.currentTimeMillis()).setOngoing(true).setDefaults(Notification.DEFAULT_LIGHTS)
					.setDefaults(Notification.DEFAULT_VIBRATE).setContentIntent(pendingIntent);

			notificationManager.notify(4387, builder.build());

		} else {
			Intent intent = new Intent(this.context, LocalBookReadActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
			Notification notify = new Notification.Builder(this.context).setSmallIcon(R.drawable.player_icon)
					.setTicker(this.context.getString(R.string.app_name))
					.setContentText(bookName).setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent).build();
			notificationManager.notify(4387, notify);

		}
	}

	// 将播放服务设为前台服务
	public void startForegroundNotification(PlayBackService playBackService, String desc) {
		// startForeground attaches the notification to the service so that it runs in the
		// foreground. On O and later, any exception along the way is caught and only printed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {

				Intent targetIntent = new Intent(this.context, AudioPlayerActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(playBackService, 0, targetIntent, 0);
				//获取Notification实例
				builder.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(this.context.getString(R.string.app_name))
						.setWhen(System.currentTimeMillis()).setOngoing(true)
						.setDefaults(Notification.DEFAULT_LIGHTS)
						.setDefaults(Notification.DEFAULT_VIBRATE)
						.setChannelId(channelId)
						.setContentIntent(pendingIntent)
                        ;

				// A null or empty desc leaves whatever content text the shared builder already
				// holds.
				if(!TextUtils.isEmpty(desc)){
					builder.setContentText(desc);
				}
				Notification notification = builder.build();

				playBackService.startForeground(4387, notification);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Below O, a non-empty desc is appended to the app name after a colon, giving the app
			// name, then ":", then desc. An empty desc shows the app name alone.
			Intent targetIntent = new Intent(playBackService, AudioPlayerActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(playBackService, 0, targetIntent, 0);
			//获取Notification实例

			Notification notification = new Notification.Builder(playBackService)
					.setSmallIcon(R.drawable.player_icon)
					.setContentText(TextUtils.isEmpty(desc) ? playBackService.getString(R.string.app_name) : playBackService.getString(R.string.app_name) + ":" + desc)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent)
					.build();
			playBackService.startForeground(4387, notification);
		}

	}

}
