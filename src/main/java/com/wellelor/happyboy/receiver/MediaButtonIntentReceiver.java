/*
 * Translates system media broadcasts into command intents for the playback services.
 * Audio-becoming-noisy sends a pause command straight to PlayBackService. A media button key is
 * mapped to a command string, filtered so only a first key-down counts, and sent to
 * MediaButtonService or PlayBackService depending on the intent's "type" extra. Two static fields
 * carry state between broadcasts: the time of the last sent press, used to turn a quick second
 * headset-hook press into "next", and whether a key is still held.
 */
package com.wellelor.happyboy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import com.wellelor.happyboy.service.MediaButtonService;
import com.wellelor.happyboy.service.PlayBackService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    /**
     * Event time of the last press that sent its own command, or 0 after a double-press; static so
     * it survives between onReceive calls.
     */
    private static long lastEventTime = 0;

    /**
     * Set on a first key-down when the button id is 0, and cleared by any other key action such as
     * key-up.
     */
    private static boolean keyHeldDown = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        String type = intent.getStringExtra("type");

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            Intent musicIntent = new Intent(context, PlayBackService.class);
            musicIntent.setAction("com.wellelor.boyradioplayer.musicservicecommand");
            musicIntent.putExtra("cmd_command",
                    "cmd_pause");
            context.startService(musicIntent);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventTime = event.getEventTime();
            // Defaults to 0 when the extra is missing, which is the case that enables the held-key
            // tracking below.
            int buttonID = intent.getIntExtra("cmd_buttonId", 0);
            String cmd = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    cmd = "cmd_next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    cmd = "cmd_previous";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    cmd = "cmd_stop";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    cmd = "cmd_toggle_pause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    cmd = "cmd_play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    cmd = "cmd_pause";
                    break;
                // Unmapped key codes leave cmd null, so the broadcast is ignored.
                default:
                    break;
            }
            if (cmd != null) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // While the key is held and the button id is 0, a further key-down sends no
                    // command.
                    if (keyHeldDown && buttonID == 0) {
                        if ("cmd_toggle_pause".equals(cmd)) {
                        } else if ("cmd_play".equals(cmd)) {
                        }
                    } else {
                        // Auto-repeat downs have a repeat count above 0 and are skipped.
                        if (event.getRepeatCount() == 0) {
                            Intent serviceIntent;
                            // A null type or "music" routes to PlayBackService; any other type
                            // goes to MediaButtonService.
                            if (type != null && !type.equals("music")) {
                                serviceIntent = new Intent(context, MediaButtonService.class);
                            } else {
                                serviceIntent = new Intent(context, PlayBackService.class);
                            }
                            serviceIntent.setAction("com.wellelor.boyradioplayer.musicservicecommand");
                            serviceIntent.putExtra("cmd_buttonId", buttonID);
                            serviceIntent.putExtra("type", type);
                            // Compared against the last press of any mapped key, not only the
                            // hook: hook at 1000 ms then again at 1200 ms gives 200 < 300, so
                            // "next" is sent instead of a toggle.
                            if (keycode == KeyEvent.KEYCODE_HEADSETHOOK
                                    && eventTime - lastEventTime < 300) {
                                serviceIntent.putExtra("cmd_command",
                                        "cmd_next");
                                startCommandService(context, serviceIntent);
                                // Resetting to 0 keeps a third quick press from chaining: at 1400
                                // ms, 1400 - 0 is not below 300, so it toggles again.
                                lastEventTime = 0;
                            } else {
                                serviceIntent.putExtra("cmd_command",
                                        cmd);
                                // Start failures are only printed, and the press time is still
                                // recorded.
                                startCommandService(context, serviceIntent);
                                lastEventTime = eventTime;
                            }
                            if (buttonID == 0) {
                                keyHeldDown = true;
                            }
                        }
                    }
                } else {
                    keyHeldDown = false;
                }
            }
        }
    }

    /**
     * On API 26 and above, the service is started in the foreground. Start failures are only
     * printed.
     */
    private static void startCommandService(Context context, Intent serviceIntent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
