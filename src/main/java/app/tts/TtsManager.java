/*
 * Process-wide entry point for speech. On first use, getInstance creates one manager, reads the
 * two settings switches and builds a TtsEngine from the application context. speak forwards
 * non-empty text with queue mode 2 under a lock and logs the text each time.
 */
package app.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TtsManager {

	public Context context;
	private Object lock = new Object();
	private static TtsManager instance;
	private volatile boolean initialized = false;
	private TtsEngine engine = null;

	public static synchronized TtsManager getInstance(Context context) {
		if (instance == null) {
			instance = new TtsManager();
			// Using the application context keeps the singleton from holding on to an activity.
			instance.init(context.getApplicationContext());
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		boolean isUseSysTts = SettingsReader.isUseSysTts(context);
		boolean isUseAccessibilityStream = SettingsReader.isUseAccessibilityStream(context);
		engine = new TtsEngine(context, isUseSysTts, isUseAccessibilityStream);
		initialized = true;
	}

	public boolean speak(String text, int symbolMode) {
		// Before init this returns false; after init it returns true even for empty text, which is
		// only logged.
		if (!initialized) {
			Log.w("BoyTTSManager", "speak not init");
			return false;
		}
		synchronized (lock) {
			if (!TextUtils.isEmpty(text)) {
				engine.speak(text, symbolMode, 2);
			}
			StringBuilder logStr = new StringBuilder();
			logStr.append("text = ").append(text);
			Log.d("BoyTTSManager", logStr.toString());
			return true;
		}
	}
}
