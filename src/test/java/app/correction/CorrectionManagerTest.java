/*
 * Exercises CorrectionManager's replacement rules, which are saved as a JSON array and applied to
 * text in order. setUp clears the singleton's static instance field, so each test gets a manager
 * built fresh from the application context. rule writes one JSON object with the field names the
 * manager reads.
 */
package app.correction;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CorrectionManagerTest {
    private CorrectionManager manager;

    @Before
    public void setUp() {
        // Without this reset, rules saved by one test would stay in the shared instance for the
        // next test.
        ReflectionHelpers.setStaticField(CorrectionManager.class, "instance", null);
        manager = CorrectionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The strings are pasted in unescaped, so they must not contain quotes, and backslashes must
     * already be JSON-escaped, as in the regex test.
     */
    private static String rule(String source, String replace, boolean regex, boolean use) {
        return "{\"sourceText\":\"" + source + "\",\"replaceText\":\"" + replace + "\",\"isRules\":" + regex
                + ",\"sort\":0,\"isUse\":" + use + "}";
    }

    @Test
    public void enabledRulesApplyInOrderAndDisabledOnesAreSkipped() {
        // The rules chain: 重庆 becomes 虫庆, then 虫 becomes 崇, giving 崇庆; the disabled 庆 rule would
        // have turned that into 崇X.
        manager.saveCorrections("[" + rule("重庆", "虫庆", false, true) + "," + rule("虫", "崇", false, true)
                + "," + rule("庆", "X", false, false) + "]");
        assertEquals("崇庆火锅", manager.applyCorrections("重庆火锅"));
        // the saved rules are read back from the file by a fresh manager
        ReflectionHelpers.setStaticField(CorrectionManager.class, "instance", null);
        assertEquals(manager.readCorrectionFile(),
                CorrectionManager.getInstance(RuntimeEnvironment.getApplication()).readCorrectionFile());
    }

    @Test
    public void regexRulesAreMultilineAndAnEmptyMatchEnds() {
        // After JSON decoding the pattern reads ^第(\d+)章. ^ matches at each line start, so both
        // lines become 第n节 and then get a leading dash, and the zero-width ^ match still ends.
        manager.saveCorrections("[" + rule("^第(\\\\d+)章", "第$1节", true, true) + "," + rule("^", "-", true, true) + "]");
        assertEquals("-第1节 开始\n-第2节", manager.applyCorrections("第1章 开始\n第2章"));
    }

    @Test
    public void aBrokenRegexRuleIsSkippedAndTheOthersStillApply() {
        // "第(" is not a valid regex; the test expects that rule to be skipped while the plain 章
        // rule still applies.
        manager.saveCorrections("[" + rule("第(", "x", true, true) + "," + rule("章", "节", false, true) + "]");
        assertEquals("第1节", manager.applyCorrections("第1章"));
    }

    @Test
    public void tooLongResultGivesTheOriginalText() {
        manager.saveCorrections("[" + rule("a", "aaaa", false, true) + "]");
        StringBuilder text = new StringBuilder();
        // Half the maximum speech input length of 'a', each turned into four, would be twice the
        // limit, so the manager returns the input unchanged.
        for (int i = 0; i < TextToSpeech.getMaxSpeechInputLength() / 2; i++) {
            text.append('a');
        }
        assertEquals(text.toString(), manager.applyCorrections(text.toString()));
        // null input yields an empty string.
        assertEquals("", manager.applyCorrections(null));
    }
}
