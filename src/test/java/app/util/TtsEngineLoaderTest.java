/*
 * Tests TTS engine discovery and the control-key broadcast under Robolectric. install registers
 * services with the shadow package manager so that queryTtsEngines can find them through the TTS
 * service intent. The broadcast test reads back, in send order, the intents the application sent.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;

import com.wellelor.happyboy.beans.TtsEngineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsEngineLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the ServiceInfo the loader reads: label, package and system flag from
     * applicationInfo.flags. The intent filter on INTENT_ACTION_TTS_SERVICE lets an intent-based
     * service query match the component.
     */
    private void install(String pkg, String cls, String label, boolean system) {
        ServiceInfo info = new ServiceInfo();
        info.packageName = pkg;
        info.name = cls;
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ComponentName component = new ComponentName(pkg, cls);
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE));
    }

    @Test
    public void installedEnginesAreListedWithTheirLabels() {
        install("com.example.tts", "com.example.tts.Engine", "示例语音", true);
        // An empty label and no system flag; the test expects the class name to be used as the
        // label in that case.
        install("org.other.tts", "org.other.tts.Service", "", false);
        List<TtsEngineInfo> engines = TtsEngineLoader.queryTtsEngines(app);
        assertEquals(2, engines.size());
        // The order of the returned list is not fixed, so each engine is picked out by its package
        // name rather than by index.
        TtsEngineInfo first = engines.get(0).name.equals("com.example.tts") ? engines.get(0) : engines.get(1);
        TtsEngineInfo second = engines.get(0) == first ? engines.get(1) : engines.get(0);
        assertEquals("示例语音", first.label);
        assertTrue(first.system);
        assertEquals("org.other.tts.Service", second.label);
        assertFalse(second.system);
    }

    @Test
    public void controlKeysAreClearedOrSetByBroadcast() {
        ControlKeyBroadcaster.sendControlKeyEvent(app, true);
        ControlKeyBroadcaster.sendControlKeyEventWithKeys(app, false, new char[] {'a'});
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        // The first broadcast, sent without a key array, still carries an empty char array rather
        // than none, and its boolean extra is the true that was passed.
        assertEquals("com.wellelor.action.CONTROL_KEY_EVENT", sent.get(0).getAction());
        assertArrayEquals(new char[0], sent.get(0).getCharArrayExtra("control_key_array"));
        assertTrue(sent.get(0).getBooleanExtra("control_key_event", false));
        assertArrayEquals(new char[] {'a'}, sent.get(1).getCharArrayExtra("control_key_array"));
    }
}
