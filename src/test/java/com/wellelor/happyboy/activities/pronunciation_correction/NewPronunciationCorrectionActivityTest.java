/*
 * Drives the pronunciation-correction editor under Robolectric. Each test opens it with an "index"
 * extra and an optional CorrectionBean, fills the source and replacement fields, and presses save.
 * It then reads either the result the activity finished with or the latest toast. The first test
 * covers a new rule, opened with index -1 and no bean. The second edits an existing rule and
 * checks that refused saves keep the screen open until a valid pair is saved.
 */
package com.wellelor.happyboy.activities.pronunciation_correction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wellelor.happyboy.activities.pronunciation_correction.bean.CorrectionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.res.MenuIds;
import ids.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewPronunciationCorrectionActivityTest {

    /**
     * Builds the launch Intent with the same "index" and "data" extras that the result Intent is
     * later read for. It takes the activity through setup so its views are filled from the bean
     * before a test touches them.
     */
    private NewPronunciationCorrectionActivity open(int index, CorrectionBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPronunciationCorrectionActivity.class)
                .putExtra("index", index).putExtra("data", bean);
        return Robolectric.buildActivity(NewPronunciationCorrectionActivity.class, intent).setup().get();
    }

    /**
     * Both fields are set before save is clicked because the save handler reads them on the click.
     * Nothing clears earlier toasts or results between calls.
     */
    private static void type(NewPronunciationCorrectionActivity activity, String source, String replace) {
        ((EditText) activity.findViewById(ViewIds.sourceTextEdit)).setText(source);
        ((EditText) activity.findViewById(ViewIds.replaceTextEdit)).setText(replace);
        activity.findViewById(ViewIds.saveButton).performClick();
    }

    private static String toast() {
        // Expects the latest toast to carry a custom view that holds a text view with this id, and
        // returns that view's text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(MenuIds.toastText)).getText().toString();
    }

    @Test
    public void newRuleIsReturnedWithResultCodeOne() {
        NewPronunciationCorrectionActivity activity = open(-1, null);
        ((CheckBox) activity.findViewById(ViewIds.rulesCheckBox)).setChecked(true);
        type(activity, "重庆", "虫庆");

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        CorrectionBean bean = (CorrectionBean) result.getSerializableExtra("data");
        // The index comes back unchanged as -1. The list screen treats that as a new entry and
        // appends it.
        assertEquals(-1, result.getIntExtra("index", 0));
        assertEquals("重庆", bean.getSourceText());
        assertEquals("虫庆", bean.getReplaceText());
        assertTrue(bean.isRules());
        assertTrue(bean.isUse());
        assertEquals(-1, bean.getSort());
    }

    @Test
    public void editedRuleKeepsItsSortAndEmptyOrEqualTextsAreRefused() {
        CorrectionBean old = new CorrectionBean();
        old.setSourceText("乐");
        old.setReplaceText("勒");
        old.setSort(3);
        NewPronunciationCorrectionActivity activity = open(3, old);
        assertEquals("乐", ((EditText) activity.findViewById(ViewIds.sourceTextEdit)).getText().toString());
        // The bean was built without setUse, so the use checkbox starts unchecked.
        assertFalse(((CheckBox) activity.findViewById(ViewIds.useCheckBox)).isChecked());

        type(activity, "", "勒");
        assertEquals("请输入源文本", toast());
        type(activity, "勒", "勒");
        assertEquals("内容不可一样", toast());
        // Neither refused attempt finishes the activity, and each is checked only through the
        // toast it leaves.
        assertFalse(activity.isFinishing());

        // An empty replacement is accepted, so only an empty source or two equal texts are
        // refused. The edited bean keeps its sort of 3, and index 3 is passed back with it.
        type(activity, "乐", "");
        CorrectionBean bean = (CorrectionBean) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("index", 0));
        assertEquals(3, bean.getSort());
        assertEquals("", bean.getReplaceText());
    }
}
