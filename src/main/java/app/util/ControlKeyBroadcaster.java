package app.util;

import android.content.Context;
import android.content.Intent;

import app.tts.TtsManager;

/**
 * Helper class for sending broadcasts to control key events and passing text to the TTS manager.
 */
public class ControlKeyBroadcaster {
    static char[] noControlKeys = {};

    /**
     * Sends a broadcast to indicate a control key event.
     *
     * @param context     The context to use for sending the broadcast
     * @param change_name Indicates whether to include an empty list of control
     *                    keys as additional data
     */
    public static void sendControlKeyEvent(Context context, boolean change_name) {
        Intent intent = new Intent("com.wellelor.action.CONTROL_KEY_EVENT");
        if (change_name) { // 清空控制键
            intent.putExtra("control_key_array", noControlKeys);
        }
        intent.putExtra("control_key_event", change_name);
        context.sendBroadcast(intent);
    }

    public static void sendControlKeyEventWithKeys(Context context, boolean change_name, char[] control_key_array) {
        Intent intent = new Intent("com.wellelor.action.CONTROL_KEY_EVENT");
        intent.putExtra("control_key_event", change_name);
        if (control_key_array != null) {
            intent.putExtra("control_key_array", control_key_array);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Hands the text and the integer value to the {@link TtsManager}.
     *
     * @param context The context used to obtain the TTS manager
     * @param text    the tts text.
     * @param symbolMode 1 to read symbols and character pairs by name
     */
    public static void speak(Context context, String text, int symbolMode) {
        TtsManager.getInstance(context).speak(text,symbolMode);

    }
}
