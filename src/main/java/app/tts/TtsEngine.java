/*
 * Wraps an Android TextToSpeech instance that speaks through either a built-in engine package or
 * the system default engine, and rebuilds it after failures. reloadEngine chooses the package and
 * creates the TextToSpeech. onInit then applies audio usage and speech rate and speaks any text
 * held back during startup, or it retries the init up to a limit. speak can turn lone symbols and
 * two-character pairs into spoken names. speakText sends the result, splits texts over 512
 * characters, and restarts the engine when a speak fails outside initialization.
 */
package app.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TtsEngine implements TextToSpeech.OnInitListener {

	private Context context;
	private TextToSpeech tts;
	// state: 1 = 初始化中, 2 = 已就绪, -1 = 初始化失败
	private int state, retryCount;
	/**
	 * Text whose speak failed while state was 1; onInit speaks it after a successful init, and a
	 * successful speak clears it.
	 */
	private String pendingText;
	private HashMap<String, String> pendingParams = new HashMap<String, String>();
	private ArrayList<String> queue = new ArrayList<String>();
	/**
	 * useDefaultEngine is true when the chosen package is the built-in one. reloadEngine compares
	 * it with the requested mode to decide whether to rebuild.
	 */
	private boolean useAccessibilityStream, useDefaultEngine = true;
	private String engineName;
	private HashMap<String, String> speakParams = new HashMap<String, String>();
	/**
	 * Queue mode for the next speak, overwritten by each public speak call; 0 is
	 * TextToSpeech.QUEUE_FLUSH.
	 */
	private int queueMode = 0;

	/**
	 * Because tts is still null here, reloadEngine always starts engine initialization during
	 * construction.
	 */
	public TtsEngine(Context context, boolean isUseSysTts, boolean isUseAccessibilityStream) {
		this.context = context;
		this.useAccessibilityStream = isUseAccessibilityStream;
		this.reloadEngine(isUseSysTts);
	}

	private void speakText(String text) {
		// A text of one or two characters that is itself a table key is replaced by its name, e.g.
		// "，" becomes "逗号".
		if (text.length() <= 2 && replacements != null) {
			String tmp = replacements.get(text);
			if (tmp != null) {
				text = tmp;
			}
		}
		int ret = TextToSpeech.SUCCESS;
		try {
			// If speak or speakLong throws, ret stays SUCCESS, so the text counts as spoken and no
			// restart follows.
			if (text.length() > 512) {
				ret = speakLong(text);
			} else {
				ret = tts.speak(text, queueMode, speakParams);
			}
		} catch (Exception e) {
		}
		if (ret == TextToSpeech.SUCCESS) {
			pendingText = null;
		} else if (state == 1) {
			pendingText = text;
		} else {

			try { // 重启TTS任务
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (tts != null) {
				try {
					tts.shutdown();
				} catch (Exception e) {
				}
			}
			state = 1;
			tts = null;
			try {
				tts = new TextToSpeech(context, this, "com.wellelor.voiceback");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Collects the package name of every installed service that answers the TTS service intent,
	 * system app or not; reloadEngine checks the default engine against this list.
	 */
	private List<String> findTtsEngines(PackageManager pm) {
		Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
		final List<ResolveInfo> engines = pm.queryIntentServices(intent, PackageManager.GET_SERVICES);
		final List<String> packageNames = new ArrayList<String>();
		for (final ResolveInfo info : engines) {
			final ServiceInfo service = info.serviceInfo;
			final ApplicationInfo app = service.applicationInfo;
			final String packageName = service.packageName;
			final boolean systemApp = ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			packageNames.add(packageName);
		}
		return packageNames;
	}

	/**
	 * Shuts down any current engine first and sets state to 1, so speaks that fail before onInit
	 * are held as pending.
	 */
	private void initEngine(String engineName) {
		if (tts != null) {
			try {
				tts.shutdown();
			} catch (Exception e) {
			}
		}
		state = 1;
		tts = new TextToSpeech(context, this, engineName);
	}

	/**
	 * 大于512字符的内容分隔后播报
	 */
	private int speakLong(String text) {
		int ret = TextToSpeech.SUCCESS, len = text.length();
		ArrayList<String> subs = new ArrayList<String>();
		// 分段切分播报，以空格切分
		for (int i = 0; i < len;) {
			// A chunk ends at the last space from i+1 to i+511, or at i+511 capped at the length
			// when there is none. The next chunk starts at that space. For example, 1000
			// characters without spaces give chunks 0–511 and 511–1000.
			int space = i + 512 - 1;
			int sub = TextUtils.lastIndexOf(text, ' ', i + 1, space);
			if (sub < 0) {
				sub = Math.min(space, len);
			}
			subs.add(TextUtils.substring(text, i, sub));
			i = sub;
		}
		// Only the first chunk uses the caller's queue mode; later chunks use QUEUE_ADD so they
		// follow it, and only the last call's result is returned.
		for (int i = 0; i < subs.size(); i++) {
			if (i == 0) {
				ret = tts.speak(subs.get(i), queueMode, speakParams);
			} else {
				ret = tts.speak(subs.get(i), TextToSpeech.QUEUE_ADD, speakParams);
			}
		}
		return ret;
	}

	@SuppressLint("NewApi")
	private void applyAudioUsage() {
		// Below Android O nothing is set. Otherwise the usage is accessibility when that switch is
		// on, and unknown usage when it is off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		int usage = AudioAttributes.USAGE_UNKNOWN;
		if (useAccessibilityStream) {
			usage = AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY;
		}
		if (tts != null) {
			tts.setAudioAttributes(new AudioAttributes.Builder().setUsage(usage).build());
		}
	}

	// //////////////////////////////---对外接口---/////////////////////////////////
	private float speechRate = 1.0f;

	/**
	 * The rate is not stored, so a later init applies the speechRate read in reloadEngine instead.
	 */
	public void setSpeechRate(float rate) {
		if (tts != null) {
			tts.setSpeechRate(rate);
		}
	}

	/**
	 * queueMode is updated before the checks, even when null or whitespace-only text is then
	 * ignored.
	 */
	public void speak(String text, int symbolMode, int queueMode) {
		this.queueMode = queueMode;
		if (text == null) {
			return;
		}
		text = text.trim();
		if (text.length() <= 0) {
			return;
		}
		// symbolMode 1 turns on reading of symbols and character pairs. Other values speak the trimmed
		// text as is.
		if (symbolMode == 1) {
			int byteCount = text.getBytes().length;
			// A single character taking more than one byte, e.g. "，", is replaced by its name if
			// the table has one; otherwise it is spoken as is.
			if (text.length() == 1 && byteCount > 1) { // 不支持TTS接口播报字符
				String tmp = resolveSymbol(text);
				if (tmp != null && tmp.length() > 0) {
					speakText(tmp);
					return;
				}
			} else if (text.length() == 2) {// 双符号朗读（去除汉字）
				StringBuilder sb = new StringBuilder();
				String tmp = text.substring(0, 1);
				if (tmp.matches("[a-zA-Z]")) {
					tmp = null;
				} else {
					tmp = resolveSymbol(tmp);
				}
				if (tmp != null && tmp.length() > 0) {
					sb.append(tmp);
				} else {
					sb.append(text.substring(0, 1));
				}
				tmp = text.substring(1);
				if (tmp.matches("[a-zA-Z]")) {
					tmp = null;
				} else {
					tmp = resolveSymbol(tmp);
				}
				if (tmp != null && tmp.length() > 0) {
					sb.append(tmp);
				} else {
					sb.append(text.substring(1));
				}
				speakText(sb.toString());
				return;
			}
			speakText(text);
		} else {
			speakText(text);
		}
	}

	/**
	 * The engine is rebuilt only when none exists or the requested mode differs from the current
	 * one. With the system option, the secure default synth is used if it is among the installed
	 * engines. A null or unlisted default falls back to the built-in package.
	 */
	public void reloadEngine(boolean isUseSysTts) {
		if (tts == null || useDefaultEngine != !isUseSysTts) {
			String engine = null;
			if (isUseSysTts) { // 使用系统合成
				engine = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.TTS_DEFAULT_SYNTH);
				List<String> packages = findTtsEngines(context.getPackageManager());
				if (packages == null || !packages.contains(engine)) {
					engine = "com.wellelor.voiceback";
				}
			} else { // 使用指定合成引擎
				engine = "com.wellelor.voiceback";
			}
			if (engine != null) {
				engineName = engine;
				useDefaultEngine = engineName.equals("com.wellelor.voiceback");
				// The system rate is stored in hundredths, so 150 becomes 1.5, and a missing value
				// gives 100, which is 1.0.
				speechRate = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.TTS_DEFAULT_RATE, 100) / 100.0f;
			} else {
				engineName = "com.wellelor.voiceback";
				useDefaultEngine = true;
			}
			initEngine(engineName);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			retryCount = 0;
			// LANG_COUNTRY_VAR_AVAILABLE is 2, the ready state.
			state = TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
			applyAudioUsage();
			setSpeechRate(speechRate);
			if (pendingText != null) {
				speakText(pendingText);
			}
		} else {
			// On failure the code sleeps 1 s and re-inits the same engine. With retryCount
			// counting from 0, that allows 11 retries before state becomes -1 (LANG_MISSING_DATA).
			// A successful init resets the count.
			if (retryCount > 10) {
				state = TextToSpeech.LANG_MISSING_DATA;
				return;
			} else {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				try {
					retryCount++;
					initEngine(engineName);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Spoken names of the punctuation and symbols that the engine does not voice by itself.
	 */
	private HashMap<String, String> replacements = new HashMap<String, String>();
	{
		// Symbols and names alternate, and the loop reads them in pairs, so the array must keep an
		// even length. This initializer runs before the constructor body, so the table is filled
		// before the first speak.
		String[] names = { "，", "逗号", ",", "逗号", "。", "句号", ".", "点", "、", "顿号", "；", "分号", ";", "分号",
				"：", "冒号", ":", "冒号", "？", "问号", "?", "问号", "！", "感叹号", "!", "感叹号", "“", "左引号",
				"”", "右引号", "\"", "引号", "‘", "左单引号", "’", "右单引号", "'", "单引号", "（", "左括号", "(", "左括号",
				"）", "右括号", ")", "右括号", "《", "左书名号", "》", "右书名号", "【", "左方括号", "】", "右方括号",
				"[", "左方括号", "]", "右方括号", "{", "左花括号", "}", "右花括号", "<", "小于号", ">", "大于号",
				"…", "省略号", "—", "破折号", "-", "减号", "_", "下划线", "·", "间隔号", "～", "波浪号", "~", "波浪号",
				"@", "艾特", "#", "井号", "$", "美元符号", "%", "百分号", "^", "脱字符", "&", "和号", "*", "星号",
				"+", "加号", "=", "等号", "/", "斜杠", "\\", "反斜杠", "|", "竖线", "`", "反引号", "￥", "人民币符号" };
		for (int i = 0; i < names.length; i += 2) {
			replacements.put(names[i], names[i + 1]);
		}
	}

	/**
	 * Returns null for any text without an entry.
	 */
	private String resolveSymbol(String text) {
		return replacements.get(text);
	}
}
