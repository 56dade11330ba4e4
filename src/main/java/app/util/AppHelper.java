/*
 * Static helpers shared by the app's screens, with no state kept in the class itself. They read
 * text-to-speech engine settings from a content provider and compare them with a stored library
 * choice, show guard dialogs, schedule a sleep alarm and a delayed speech call, and size text from
 * the screen. They also adjust the accessibility events that views send. Shared state lives in
 * preferences, the provider, and the static size fields of AppConstants, which updateScreenMetrics
 * writes. showTtsConflictDialog and checkTtsLibraryVersion rely on the engine getters and
 * hasNewsService, and speakDelayed and playSilentClip create Handlers, so they must run on a
 * thread with a Looper.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;

import app.notification.NotificationHelper;
import app.ui.ToastUtil;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.SecondTTSEngineSettingActivity;
import com.wellelor.lib.utils.SPUtils;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppHelper {

    /**
     * Scales the longer screen side by 18/320 and floors the result at 18. For 1080 by 2340 that
     * is 2340*18/320 = 131.625, cast to 131; for 200 by 300 it is 16, which the floor raises to
     * 18.
     */
    private static int computeScaledSize(int width, int height) {
        return Math.max((int) ((((float) Math.max(width, height)) * 18.0f) / 320.0f), 18);
    }

    /**
     * Builds a request for permanent focus (AUDIOFOCUS_GAIN) tagged as media music, with listener
     * receiving later focus changes; building it requests nothing, so the caller still has to hand
     * it to the audio manager.
     */
    public static AudioFocusRequestCompat createAudioFocusRequest(final AudioManager.OnAudioFocusChangeListener listener) {
        return new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(listener)
                .build();
    }

    /**
     * Shows the dialog only when the configured voice library package (default com.wellelor.boyinfo)
     * equals the primary or the secondary engine. Both getters fall back to com.wellelor.voiceback,
     * so an unreadable provider compares that package.
     */
    public static void showTtsConflictDialog(final Context context) {
        // Both lookups query the content provider on the calling thread before the stored choice
        // is read.
        String ttsEngine = getTtsEngine(context);
        String secondTTSEngine = getSecondaryTtsEngine(context);
        String ttsLibrary = (String) SPUtils.get(context, "SECOND_TTS_SETTING_setting", "tts_library_package", "com.wellelor.boyinfo");
        // Only the positive button gets a listener; the negative button passes null, so it starts
        // nothing.
        if (ttsLibrary.equals(ttsEngine) || ttsLibrary.equals(secondTTSEngine))
            DialogHelper.createSimpleDialog(context, null, "检测到当前语音库与灵犀读屏语音库冲突,请选择前往语音设置界面选择其他语音库进行朗读", "设置", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    context.startActivity(new Intent(context, SecondTTSEngineSettingActivity.class));
                }
            }, null).show();
    }

    public static void resetSleepSettings(Context context) {
        // Only stored values change; an alarm already set by startSleepTimer is not cancelled here
        // and still fires.
        SPUtils.put(context, "set_data", "sleep_time_start", 0L);
        SPUtils.put(context, "set_data", "sleep_time_state", false);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller needs one. After 800 ms, text
     * is handed to ControlKeyBroadcaster.speak with 0.
     */
    public static void speakDelayed(final Context context, final String text) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ControlKeyBroadcaster.speak(context, text, 0);
            }
        }, 800L);
    }

    /**
     * Releases NotificationHelper before cancelling notificationId. If no NotificationManager is
     * returned, only the release happens.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationHelper.getInstance(context).release();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Returns com.wellelor.voiceback when the provider query fails, returns no cursor, has no
     * matching row, or the value is null.
     */
    public static String getSecondaryTtsEngine(Context context) {
        // Starts null so every failure path ends at the fallback return.
        String secondary_tts_engine = null;
        try {
            Uri CONTENT_URI = Uri.parse("content://com.wellelor.voiceback.BaoyiProvider/settings");
            String[] projection = new String[]{"name", "value"};
            // The name is fixed inside the selection string and no selection arguments are passed.
            String selection = "name = 'secondary_tts_engine'";
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, projection, selection, null, null);
            if (cursor != null) {
                // Only the first matching row is read; any further rows are ignored.
                if (cursor.moveToFirst()) {
                    secondary_tts_engine = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return secondary_tts_engine == null ? "com.wellelor.voiceback" : secondary_tts_engine;
    }

    /**
     * Same lookup as getSecondaryTtsEngine, but for the "tts_engine" row, with the same
     * com.wellelor.voiceback fallback.
     */
    public static String getTtsEngine(Context context) {
        String tts_engine = null;
        try {
            Uri CONTENT_URI = Uri.parse("content://com.wellelor.voiceback.BaoyiProvider/settings");
            String[] projection = new String[]{"name", "value"};
            String selection = "name = 'tts_engine'";
            // As in getSecondaryTtsEngine, the name is fixed in the selection and only the first
            // row counts.
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, projection, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    tts_engine = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tts_engine == null ? "com.wellelor.voiceback" : tts_engine;
    }

    /**
     * 随机生成16位字母+数字组合
     */
    public static String generateRandomCode() {
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        // Each of the 16 positions is a coin flip: 0 gives an upper-case letter from 65 plus
        // nextInt(26), so nextInt(26) = 2 gives 'C', and 1 gives one digit.
        for (int i = 0; i < 16; i++) {
            if (secureRandom.nextInt(2) == 0) {
                stringBuilder.append((char) (secureRandom.nextInt(26) + 65));
            } else {
                // append(int) writes the number as decimal text; nextInt(10) is below 10, so this
                // is always one character and the result always has 16.
                stringBuilder.append(secureRandom.nextInt(10));
            }
        }
        return stringBuilder.toString();
    }

    public static Bitmap rotateBitmap(Bitmap bitmap,int degrees){
        try {
            Matrix matirx = new Matrix();
            matirx.postRotate(degrees);
            // Rotates with filtering (last argument true), and the result is sized to the rotated
            // bounds, so 90 degrees on 100x40 gives 40x100. The input is not recycled; on any
            // exception, such as a null bitmap, the input is returned as is.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matirx, true);
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }


    /**
     * Reads the day of week in the device's default time zone, so the same millis can name
     * different days on different devices. DAY_OF_WEEK is always one of the seven constants, so
     * exactly one branch appends and the empty start value is never returned alone.
     */
    public static String formatWeekday(long time) {
        String weekday = "";
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            weekday = weekday + "星期日";
        }
        if (dayOfWeek == Calendar.MONDAY) {
            weekday = weekday + "星期一";
        }
        if (dayOfWeek == Calendar.TUESDAY) {
            weekday = weekday + "星期二";
        }
        if (dayOfWeek == Calendar.WEDNESDAY) {
            weekday = weekday + "星期三";
        }
        if (dayOfWeek == Calendar.THURSDAY) {
            weekday = weekday + "星期四";
        }
        if (dayOfWeek == Calendar.FRIDAY) {
            weekday = weekday + "星期五";
        }
        if (dayOfWeek == Calendar.SATURDAY) {
            return weekday + "星期六";
        }
        return weekday;
    }

    /**
     * Uses the default display of the application context and writes three sizes into static
     * fields that every later reader sees. With a base of 131, the large size is (int) 157.2 = 157
     * and the small size is (int) 104.8 = 104.
     */
    public static int updateScreenMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        double baseSize = (double) computeScaledSize(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
        AppConstants.baseTextSize = (int) baseSize;
        AppConstants.largeTextSize = (int) (1.2d * baseSize);
        AppConstants.smallTextSize = (int) (baseSize * 0.8d);
        return (int) baseSize;
    }

    public static void openShop(final Context context) {
        // The shop is opened by explicit component; if that package or activity is missing, the
        // exception is swallowed and nothing is shown.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.wellelor.voiceback", "com.wellelor.market.shop.BaoYiShopActivity"));
            intent.setAction(Intent.ACTION_MAIN);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * True only when at least one service resolves the "com.wellelor.tts.news" action; a null or
     * empty result means false.
     */
    public static boolean hasNewsService(PackageManager packageManager) {
        List<ResolveInfo> services = packageManager.queryIntentServices(new Intent("com.wellelor.tts.news"), PackageManager.GET_SERVICES);
        if (services == null) {
            return false;
        }
        if (services.size() <= 0) {
            return false;
        }
        return true;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as locked, so callers take the locked path when the
        // state cannot be read.
        if (keyguardManager == null) {
            return true;
        }
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * When isFinished is true, the activity finishes after the settings button, the cancel button,
     * or the back key.
     */
    public static void showAllFilesPermissionDialog(final Activity activity, boolean isFinished) {
        Dialog dialog = DialogHelper.createSimpleDialog(activity, null, "星语助手需要使用访问所有文件权限来实现图书下载、音乐下载等软件运行必备数据的存储,以保证一些功能正常使用。点击确认后请选择打开授予管理权限开关", activity.getString(R.string.permission_rationale_setting), activity.getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the all-files access settings screen for this app's own package.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                if (isFinished) {
                    activity.finish();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isFinished) {
                    activity.finish();
                }
            }
        });
        // Returning false leaves the back key to the dialog's normal handling as well.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && isFinished) {
                    activity.finish();
                }
                return false;
            }
        });
        // An outside touch would close the dialog without running either listener, so it is
        // disabled and only the buttons or back remain.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void playSilentClip(Context context) {
        // Plays the raw empty clip; a Handler bound to the caller's Looper then stops, resets and
        // releases the player 1000 ms later, and until then that Handler alone holds the player.
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.empty);
        mediaPlayer.start();
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            }
        }.sendEmptyMessageDelayed(0, 1000L);
    }

    /** Font sizes of the readers from the screen size (see updateScreenMetrics). */
    public static void initReaderState(Activity activity) {
        updateScreenMetrics(activity);
    }

    /** Volume keys set the music stream; the screen stays on when str_keep_screen is set. */
    public static void initReaderWindow(Activity activity) {
        activity.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        // Reads with default false, so the flag is added only when the setting was stored as true;
        // it is never cleared here.
        if (activity.getSharedPreferences("boyinfo_setting", Context.MODE_PRIVATE).getBoolean("str_keep_screen", false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Pauses the app's own player (PlayBackService), so that reading aloud is heard alone. */
    public static void stopOtherAudio(Context context) {
        // The broadcast names no package, so any registered receiver of this action gets it.
        Intent pause = new Intent("com.wellelor.boyradioplayer.musicservicecommand.pause");
        pause.putExtra("command", "cmd_pause");
        context.sendBroadcast(pause);
    }

    /**
     * The alarm fires the "com.wellelor.service.SLEEP" broadcast the given minutes from now; for 30 that
     * is 30*1000*60 = 1,800,000 ms. setAlarmClock fires even in idle modes.
     */
    public static void startSleepTimer(Context context, int minutes) {
        ToastUtil.showMessage(context, "睡眠模式开始,时间" + minutes + "分钟");
        // Request code 0 with the same action yields the same PendingIntent on each call, and
        // AlarmManager replaces an alarm for the same PendingIntent, so a second call moves the
        // timer instead of adding one. setPackage keeps the broadcast inside this app.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent("com.wellelor.service.SLEEP").setPackage(context.getPackageName()), 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + ((long) ((minutes * 1000) * 60)), null), broadcast);
    }

    /**
     * Returns false and shows the update dialog only when the stored library is the default
     * package and no service answers the news action; any other stored library returns true
     * without a check.
     */
    public static boolean checkTtsLibraryVersion(final Context context) {
        String ttsLibrary = (String) SPUtils.get(context, "SECOND_TTS_SETTING_setting", "tts_library_package", "com.wellelor.boyinfo");
        if (ttsLibrary.equals("com.wellelor.boyinfo")) {
            if (!hasNewsService(context.getPackageManager())) {
                DialogHelper.createSimpleDialog(context, null, "您当前使用的灵犀读屏版本过低，无法正常使用星语助手内置语音库，请到灵犀商店更新灵犀读屏到最新版或者手动安装三方语音库使用。", "前往灵犀商店", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openShop(context);
                    }
                }, null).show();
                return false;
            }
        }
        return true;
    }

    public static void suppressAccessibilityEvents(View view) {
        // Silences scroll and content-change events. Ones the view sends itself are dropped, ones
        // bubbling up from children pass on with their text cleared, and ones being built get
        // cleared text instead of the default fill. Every initialized event gets event time 5000,
        // and the node-provider and node-info overrides only call super.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                event.setEventTime(5000);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    event.getText().clear();
                } else {
                    super.onInitializeAccessibilityEvent(host, event);
                }
            }

            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    event.getText().clear();
                    // Returning true lets the child's event continue upward, now without text.
                    return true;
                }
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }

            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_SCROLLED && event.getEventType() != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    super.sendAccessibilityEventUnchecked(host, event);
                }
            }

            @Override
            public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
                return super.getAccessibilityNodeProvider(host);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType != AccessibilityEvent.TYPE_VIEW_SCROLLED && eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    super.sendAccessibilityEvent(host, eventType);
                }
            }
        });
    }

    public static void setAccessibilityText(View view, final String text) {
        if (view == null) return;
        // Replaces the text of click events with text and drops scroll events, while
        // content-change events pass unchanged, unlike suppressAccessibilityEvents. Setting this
        // delegate replaces any earlier one on the view, and a null view is left as it is.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                event.setEventTime(5000);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    event.getText().clear();
                    event.getText().add(text);
                } else {
                    super.onInitializeAccessibilityEvent(host, event);
                }
            }

            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    event.getText().clear();
                    event.getText().add(text);
                    return true;
                }
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }

            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                    return;
                }
                super.sendAccessibilityEventUnchecked(host, event);
            }

            @Override
            public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
                return super.getAccessibilityNodeProvider(host);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (AccessibilityEvent.TYPE_VIEW_SCROLLED == eventType) {
                    return;
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });
    }

}
