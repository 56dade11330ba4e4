/*
 * Holds every speech setting with built-in defaults and fills a fresh instance from the
 * multi-process preferences file SECOND_TTS_SETTING_setting. load reads each key with the current
 * field value as the fallback, except that role and engRole take their defaults from string
 * resources and the eq preset key name itself comes from a resource. Several values are stored as
 * strings and parsed, so a non-numeric stored string makes load throw NumberFormatException.
 * TtsEngineConfig.buildEngineBundle turns the result into engine parameters.
 */
package app.tts3;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellelor.boyinfo.R;

public class TtsSettings {
    public String role;
    public String engRole;
    /**
     * With this default, buildEngineBundle chooses the default engine name.
     */
    public String packageName = "com.wellelor.boyinfo";
    public float speedRatio = 1.0f;
    public int eqPreset = 0;
    public boolean accessibleVolume = false;

    // 火山引擎 TTS 参数
    public String volcRole = "can_can";
    public int volcVolume = 10;
    public int volcPitch = 10;
    public int volcRate = 1;
    public String volcEmotion = "default";
    // 火山引擎-第二TTS 倍速不降调
    public int volcSpeedUpPitch = 50;

    // 讯飞AIKIT TTS 参数
    public String xunfeiRole = "xiaoyan";
    public int xunfeiVolume = 50;
    public int xunfeiPitch = 50;
    public int xunfeiSpeed = 50;
    public int xunfeiSpeedUpPitch = 50;
    public int xunfeiNumberStyle = 0;
    public int xunfeiWordStyle = 0;

    public float volumeEnhance = 1.0f;
    public int volume = 20;
    public int pitch = 9;
    public int speedUpPitch = 50;
    public int engSpeedUpPitch = 50;
    public int rate = 10;
    public int digitStyle = 0;
    public int extraFlagInt = 0;

    public int extraIndex = 1;
    public boolean extraFlag = false;

    // 英文
    public int engVolume = 20;
    public int engPitch = 9;
    public int engRate = 10;
    public int engWordStyle = 0;

    public static TtsSettings load(Context context) {
        // A new instance is built on every call, so the field defaults act as fallbacks and no
        // earlier load is reused.
        SharedPreferences prefs = getPreferences(context);
        TtsSettings settings = new TtsSettings();

        settings.packageName = prefs.getString("tts_library_package", settings.packageName);
        // Floats are stored as strings, and the fallback is the default rendered by concatenation:
        // for example 1.0f becomes "1.0", which parses back to 1.0.
        settings.volumeEnhance = Float.parseFloat(prefs.getString("volume_enhance", settings.volumeEnhance + ""));
        settings.speedRatio = Float.parseFloat(prefs.getString("speed_ratio", settings.speedRatio + ""));
        // The fallback is the literal "0", not the field default, although both are zero.
        settings.eqPreset = Integer.parseInt(prefs.getString(context.getString(R.string.pref_tts_eq_preset), "0"));
        // When no role is stored, the default role resource is used rather than the field, which
        // starts as null.
        settings.role = prefs.getString("role", context.getString(R.string.pref_tts_role_default_value));
        settings.volume = prefs.getInt("volume", settings.volume);
        settings.pitch = prefs.getInt("pitch", settings.pitch);
        settings.speedUpPitch = prefs.getInt("speed_up_pitch", settings.speedUpPitch);
        settings.rate = prefs.getInt("rate", settings.rate);
        settings.digitStyle = Integer.parseInt(prefs.getString("digit_style", settings.digitStyle + ""));

        settings.engRole = prefs.getString("eng_role", context.getString(R.string.default_eng_tts_role));
        settings.engVolume = prefs.getInt("eng_volume", settings.engVolume);
        settings.engPitch = prefs.getInt("eng_pitch", settings.engPitch);
        settings.engSpeedUpPitch = prefs.getInt("eng_speed_up_pitch", settings.engSpeedUpPitch);
        settings.engRate = prefs.getInt("eng_rate", settings.engRate);
        settings.engWordStyle = Integer.parseInt(prefs.getString("eng_word_style", settings.engWordStyle + ""));
        settings.accessibleVolume = prefs.getBoolean("accessible_volume", settings.accessibleVolume);

        // 加载 火山引擎 TTS 参数
        settings.volcRole = prefs.getString("volc_tts_role", settings.volcRole);
        settings.volcVolume = prefs.getInt("volc_tts_volume", settings.volcVolume);
        settings.volcPitch = prefs.getInt("volc_tts_pitch", settings.volcPitch);
        // The volc_tts_speed key fills volcRate; the key and field names differ.
        settings.volcRate = prefs.getInt("volc_tts_speed", settings.volcRate);
        settings.volcEmotion = prefs.getString("volc_tts_emotion", settings.volcEmotion);
        settings.volcSpeedUpPitch = prefs.getInt("volc_tts_speed_up_pitch", settings.volcSpeedUpPitch);

        // 加载 讯飞AIKIT TTS 参数
        settings.xunfeiRole = prefs.getString("xunfei_aikit_tts_role", settings.xunfeiRole);
        settings.xunfeiVolume = prefs.getInt("xunfei_aikit_tts_volume", settings.xunfeiVolume);
        settings.xunfeiPitch = prefs.getInt("xunfei_aikit_tts_pitch", settings.xunfeiPitch);
        settings.xunfeiSpeed = prefs.getInt("xunfei_aikit_tts_speed", settings.xunfeiSpeed);
        settings.xunfeiSpeedUpPitch = prefs.getInt("xunfei_aikit_tts_speed_up_pitch", settings.xunfeiSpeedUpPitch);
        // Number and word styles are string preferences parsed to int; a missing key falls back to
        // 0.
        settings.xunfeiNumberStyle= Integer.parseInt(prefs.getString("xunfei_aikit_tts_number_style", settings.xunfeiNumberStyle + ""));
        settings.xunfeiWordStyle= Integer.parseInt(prefs.getString("xunfei_aikit_tts_word_style", settings.xunfeiWordStyle + ""));

        return settings;
    }

    /**
     * MODE_MULTI_PROCESS makes the platform check the file for changes written by other processes,
     * so each load call sees their recent writes.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SECOND_TTS_SETTING_setting",
                Context.MODE_MULTI_PROCESS);
    }
    
}
