/*
 * Chooses and wraps one speech engine based on a package name stored in shared preferences, and
 * keeps it in step with later preference changes. The constructor reads the package name, builds
 * the engine through createEngine and registers preferenceListener. Changing the package or volume
 * key stops the old engine, builds a new one and reattaches the saved completion listener, while
 * speed, volume-enhance or preset changes only reset the engine. speak runs the text through the
 * correction step before passing it on.
 */
package app.tts2;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;

import com.wellelor.lib.utils.SPUtils;

import java.util.HashMap;

import app.audio.ExtendedTtsEngine;
import app.audio.InitListener;
import app.audio.VivoTtsEngine;
import app.correction.CorrectionManager;
import app.tts3.TtsEngineConfig;

public class TtsManager {
    private Context context;

    private InitListener initListener;

    private TtsEngine engine;

    public TextToSpeech.OnUtteranceCompletedListener completionListener;

    private SharedPreferences preferences;

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The old engine is stopped first, because createEngine replaces the reference without
            // stopping anything.
            if (key.equals("tts_library_package")
                    || key.equals("accessible_volume")) {
                if (getEngine(TtsManager.this) != null) {
                    getEngine(TtsManager.this).getStatus();
                    getEngine(TtsManager.this).stop();
                }
                String packageName = sharedPreferences.getString("tts_library_package", "com.wellelor.boyinfo");


                updateEngine(TtsManager.this, packageName);

                // The new engine has no listener yet, so the stored one is passed on again; a
                // stored null is kept but not forwarded.
                setCompletionListener(completionListener);

                getEngine(TtsManager.this).reset();

            } else if ((key.equals("speed_ratio"))
                    || (key.equals("volume_enhance"))
                    || (key.equals("eq_preset"))) {
                // These settings keep the current engine and only reset it; nothing happens if no
                // engine exists yet.
                if (getEngine(TtsManager.this) != null) {
                    getEngine(TtsManager.this).reset();
                }

            }

        }
    };

    public TtsManager(Context context, InitListener initListener) {
        this.context = context;
        this.initListener = initListener;
        // The preference file opened here is the same one the listener is registered on, so edits
        // to it drive engine updates.
        preferences = SPUtils.getSharedPerf(context.getApplicationContext(), "SECOND_TTS_SETTING" + "_" + "setting");
        String packageName = (String) SPUtils.get(preferences,"tts_library_package", "com.wellelor.boyinfo");
        if (packageName != null) {
            createEngine(packageName);
        }
        preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    /**
     * Always assigns a new engine. A package that TtsEngineConfig recognises gets
     * ExtendedTtsEngine, one specific package gets VivoTtsEngine, and any other package falls back
     * to the basic app.audio.TtsEngine.
     */
    private void createEngine(String packageName) {
        if (TtsEngineConfig.isTtsPackage(packageName)) {
            this.engine = new ExtendedTtsEngine(context, initListener);
        } else if (packageName.equals("com.wellelor.vivo")) {
            this.engine = new VivoTtsEngine(context, initListener);


        } else {
            this.engine = new app.audio.TtsEngine(context, initListener);

        }
    }

    /**
     * Only ExtendedTtsEngine supports this; for other engine types the call does nothing.
     */
    public void resetEngine() {
        if (this.engine instanceof ExtendedTtsEngine) {
            ((ExtendedTtsEngine) this.engine).resetEngine();
        }
    }

    public void setCompletionListener(
            android.speech.tts.TextToSpeech.OnUtteranceCompletedListener listener) {
        this.completionListener = listener;

        if (listener != null) {
            this.engine.setCompletionListener(listener);
        }
    }

    public void stop() {
        if (this.engine != null) {
            this.engine.stop();
        }
    }

    /**
     * Corrections are applied before the engine check, and the method returns 0 when there is no
     * engine.
     */
    public int speak(String text, int queueMode, HashMap<String, String> param) {
        text = CorrectionManager.getInstance(context).applyCorrections(text);
        if (this.engine != null) {
            return this.engine.speak(text, queueMode, param);
        }
        return 0;
    }

    public int getStatus() {
        if (this.engine != null) {
            return this.engine.getStatus();
        }
        return 0;
    }

    /**
     * These static accessors let the anonymous preference listener read and rebuild this manager's
     * engine.
     */
    static TtsEngine getEngine(TtsManager manager) {
        return manager.engine;
    }

    static void updateEngine(TtsManager manager, String packageName) {
        manager.createEngine(packageName);
    }

    /**
     * Only unregisters the preference listener; the engine itself is not stopped here.
     */
    public void release() {
        preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
    }
}
