/*
 * Recognises the three package names that count as TTS providers and turns a TtsSettings object
 * into a Bundle of engine parameters. buildEngineBundle picks the engine name from
 * settings.packageName, then copies every settings group under fixed keys: the main voice, the
 * English voice and both alternative engine groups, whichever engine was chosen. The streamType
 * key is added only on API 26 and above.
 */
package app.tts3;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class TtsEngineConfig {
    /**
     * TextUtils.equals treats two nulls as equal, but none of the compared constants is null, so a
     * null package name returns false.
     */
    public static boolean isTtsPackage(String packageName) {
        if (TextUtils.equals(packageName, "com.wellelor.boyinfo")) {
            return true;
        }

        if (TextUtils.equals(packageName, "com.wellelor.boyinfo.fake_volc_tts")) {
            return true;
        }

        if (TextUtils.equals(packageName, "com.wellelor.fake_xunfei_ai_kit_tts")) {
            return true;
        }
        return false;
    }

    public static Bundle buildEngineBundle(TtsSettings settings) {
        Bundle bundle = new Bundle();
        // This default applies to any packageName other than the two fake packages, including
        // "com.wellelor.boyinfo" and null.
        String engineName = "com.wellelor.voiceback";
        // Matching is exact and case-sensitive, so any other spelling of either fake package falls
        // back to the default engine.
        if (TextUtils.equals(settings.packageName, "com.wellelor.boyinfo.fake_volc_tts")) {
            engineName = "com.wellelor.fake_volc_tts";
        } else if (TextUtils.equals(settings.packageName, "com.wellelor.fake_xunfei_ai_kit_tts")) {
            engineName = "com.wellelor.fake_xunfei_ai_kit_tts";
        }

        bundle.putString("tts_engine", engineName);
        // Values are copied as loaded; no range is checked here, so out-of-range preferences pass
        // straight through to the bundle.
        bundle.putString("role", settings.role);
        bundle.putInt("volume", settings.volume);
        bundle.putInt("pitch", settings.pitch);
        bundle.putInt("rate", settings.rate);
        bundle.putInt("speed_up_pitch", settings.speedUpPitch);
        bundle.putInt("digit_style", settings.digitStyle);
        bundle.putFloat("speed_ratio", settings.speedRatio);
        bundle.putFloat("volume_enhance", settings.volumeEnhance);
        bundle.putInt("eq_preset", settings.eqPreset);

        bundle.putString("eng_role", settings.engRole);
        bundle.putInt("eng_volume", settings.engVolume);
        bundle.putInt("eng_pitch", settings.engPitch);
        bundle.putInt("eng_rate", settings.engRate);
        bundle.putInt("eng_word_style", settings.engWordStyle);
        bundle.putInt("eng_speed_up_pitch", settings.engSpeedUpPitch);
        // STREAM_ACCESSIBILITY exists only from API 26, so on older releases no streamType key is
        // written at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bundle.putInt("streamType", settings.accessibleVolume ? AudioManager.STREAM_ACCESSIBILITY : AudioManager.STREAM_MUSIC);
        }
        bundle.putString("volc_role", settings.volcRole);
        bundle.putInt("volc_volume", settings.volcVolume);
        bundle.putInt("volc_pitch", settings.volcPitch);
        bundle.putInt("volc_speed_up_pitch", settings.volcSpeedUpPitch);
        bundle.putInt("volc_rate", settings.volcRate);
        bundle.putString("volc_emotion", settings.volcEmotion);

        // 讯飞参数
        bundle.putString("xunfei_aikit_tts_role", settings.xunfeiRole);
        bundle.putInt("xunfei_aikit_tts_volume", settings.xunfeiVolume);
        bundle.putInt("xunfei_aikit_tts_pitch", settings.xunfeiPitch);
        bundle.putInt("xunfei_aikit_tts_speed_up_pitch", settings.xunfeiSpeedUpPitch);
        bundle.putInt("xunfei_aikit_tts_speed", settings.xunfeiSpeed);
        bundle.putInt("xunfei_aikit_tts_word_style", settings.xunfeiWordStyle);
        bundle.putInt("xunfei_aikit_tts_number_style", settings.xunfeiNumberStyle);
        return bundle;
    }
}
