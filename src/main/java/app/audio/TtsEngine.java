/*
 * Wraps a platform TextToSpeech, bound to an engine package chosen in preferences, together with a
 * TtsAudioListener that speaks with rate, pitch and effect settings from the same preferences.
 * initEngine creates the TextToSpeech, and its init callback records the status, builds or
 * reconfigures the listener, and forwards the status to InitListener. The stored settings apply
 * only when the license check passes; otherwise values of 1.0 and effect 0 are used. speak
 * restarts initialization instead of speaking when the last status was not SUCCESS.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.wellelor.lib.utils.SPUtils;

import app.license.LicenseChecker;
import tts.engine.TtsAudioListener;

import java.util.HashMap;

public class TtsEngine extends app.tts2.TtsEngine {
    private Context context;
    private SharedPreferences prefs;
    private InitListener initListener;
    private TextToSpeech tts;
    private TtsAudioListener engine;
    /**
     * Written from the init callback and read by speak to choose between speaking and
     * reinitializing.
     */
    private int initStatus;

    public TtsEngine(Context context, InitListener listener) {
        this.context = context;
        initListener = listener;
        initEngine(context);

    }

    @Override
    public void reset() {
        if (engine != null){
            float speed = Float.parseFloat((String) SPUtils.get(prefs, "speed_ratio", "1.0"));
            float pitch = Float.parseFloat((String) SPUtils.get(prefs, "volume_enhance", "1.0"));
            int eqPreset = Integer.parseInt((String) SPUtils.get(prefs, "eq_preset", "0"));
            if (LicenseChecker.isVoiceBackReady(context)) {
                engine.setSpeechRate(speed);
                engine.setPitch(pitch);
                engine.setEffectMode(eqPreset);
            } else {
                engine.setSpeechRate(1.0F);
                engine.setPitch(1.0F);
                engine.setEffectMode(0);
            }
        }
    }

    @Override
    public int setCompletionListener(TextToSpeech.OnUtteranceCompletedListener completedListener) {
        // A listener set before the first init callback is dropped because engine is still null;
        // the result is always 0.
        if (engine != null){
            engine.setOnUtteranceCompletedListener(completedListener);
        }
        return 0;
    }

    @Override
    public void stop() {
        // Releases the listener but keeps the reference, then shuts down the TextToSpeech.
        if (engine != null) {
            engine.release();
        }
        tts.shutdown();
    }

    @Override
    public int speak(String text, int queueMode, HashMap<String, String> params) {
        // On any status other than SUCCESS the text is dropped and a new engine is started
        // instead. initStatus is also 0 (SUCCESS) before the first callback.
        if (initStatus == TextToSpeech.SUCCESS){
            // Before the first callback, engine is null and the text is skipped even though the
            // status reads as SUCCESS.
            if (engine != null) {
                engine.speakWithParams(text, queueMode, params);
            }
        } else {
            // 重新初始化tts引擎
            if (tts != null) {
                tts.shutdown();
            }
            initEngine(context);
        }
        // The queue mode is returned unchanged, whichever branch ran.
        return queueMode;
    }

    @Override
    public int getStatus() {
        // Stops current speech through the listener instead of querying a status, and always
        // returns 0.
        if (engine != null){
            engine.stopSpeaking();
        }
        return 0;
    }

    /**
     * Also called from speak to restart. The new TextToSpeech replaces the old one, and the
     * callback then reuses the existing listener through reconfigure.
     */
    public void initEngine(Context context){
        prefs = SPUtils.getSharedPerf(context.getApplicationContext(), "SECOND_TTS_SETTING_setting");
        String engineName = (String) SPUtils.get(prefs, "tts_library_package", "com.wellelor.voiceback");
        // Bound to the package stored under tts_library_package. The callback runs later, once the
        // engine is bound, and reads whatever tts field is current at that moment.
        this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                initStatus = status;
                // Preferences are read again on every init, so changes made since the previous one
                // take effect.
                boolean use = (Boolean) SPUtils.get(prefs, "accessible_volume", false);
                float speechRate = Float.parseFloat((String) SPUtils.get(prefs, "speed_ratio", "1.0"));
                float pitch = Float.parseFloat((String) SPUtils.get(prefs, "volume_enhance", "1.0"));
                int eqPreset = Integer.parseInt((String) SPUtils.get(prefs, "eq_preset", "0"));
                if(LicenseChecker.isVoiceBackReady(TtsEngine.this.context)) {
                    if (engine == null) {
                        engine = new TtsAudioListener(TtsEngine.this.context, tts, false, speechRate,  use, pitch);
                    } else {
                        engine.reconfigure(TtsEngine.this.context, tts, false, speechRate, pitch);
                        engine.setAccessibilityUsage(use);
                    }
                    engine.setEffectMode(eqPreset);
                } else {
                    if (engine == null){
                        engine = new TtsAudioListener(TtsEngine.this.context, tts, false,1.0f, use, 1.0f);
                    } else {
                        engine.reconfigure(TtsEngine.this.context, tts, false, 1.0f, 1.0f);
                        engine.setAccessibilityUsage(use);
                    }
                    engine.setEffectMode(0);
                }
                // Called for failed statuses too, after the listener has been built against this
                // TextToSpeech.
                initListener.onInit(status);
            }
        }, engineName);
        // The audio usage is chosen right after construction, before the init callback. The call
        // needs API 26, so older versions keep the default attributes.
        boolean use = (Boolean) SPUtils.get(prefs, "accessible_volume", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (use) {
                tts.setAudioAttributes((new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY).build());
            } else {
                tts.setAudioAttributes((new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_UNKNOWN).build());
            }
        }
    }
}
