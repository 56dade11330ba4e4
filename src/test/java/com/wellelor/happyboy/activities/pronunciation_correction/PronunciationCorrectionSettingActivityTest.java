/*
 * Tests the correction list screen against the shared CorrectionManager. setUp clears its
 * singleton by reflection and seeds two rules as JSON, so every test starts from the same list.
 * The first test adds a rule through the editor's result and exports the list to a file under
 * AppPaths.DIR. The second imports a text file through the folder picker's result and then filters
 * the list with the search box. Row text, applied corrections and file lines are all checked
 * against the seeded rules.
 */
package com.wellelor.happyboy.activities.pronunciation_correction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.pronunciation_correction.bean.CorrectionBean;
import com.wellelor.voiceback.activity.DesignatedFolderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.correction.CorrectionManager;
import storage.AppPaths;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PronunciationCorrectionSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Nulling the singleton field makes getInstance build a fresh manager for this test's
        // application instead of reusing the previous test's one.
        ReflectionHelpers.setStaticField(CorrectionManager.class, "instance", null);
        // Creates the directories above AppPaths.DIR before the manager saves anything.
        new File(AppPaths.DIR).getParentFile().mkdirs();
        // The second rule has an empty replacement and use false. The list shows it with the
        // no-reading wording and as switched off.
        CorrectionManager.getInstance(app).saveCorrections(
                "[{\"sourceText\":\"重庆\",\"replaceText\":\"虫庆\",\"isRules\":false,\"sort\":0,\"isUse\":true},"
                        + "{\"sourceText\":\"行长\",\"replaceText\":\"\",\"isRules\":false,\"sort\":1,\"isUse\":false}]");
    }

    private static CorrectionBean bean(String source, String replace) {
        CorrectionBean bean = new CorrectionBean();
        bean.setSourceText(source);
        bean.setReplaceText(replace);
        bean.setUse(true);
        return bean;
    }

    private static String row(ListView list, int position) {
        // Each call inflates a fresh row from the adapter with no convert view. The text therefore
        // reflects the adapter's data at that moment, without the ListView being laid out.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.textview)).getText().toString();
    }

    @Test
    public void addedRuleIsListedSavedAndExported() throws Exception {
        PronunciationCorrectionSettingActivity activity =
                Robolectric.buildActivity(PronunciationCorrectionSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals("重庆 读作 虫庆，\n启用", row(list, 0));
        assertEquals("行长 不读，\n关闭", row(list, 1));

        activity.findViewById(R.id.ibtn_add).performClick();
        // The add button starts the editor for a result with index -1. The test answers it
        // directly with result code 1, the code the editor sets on save.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NewPronunciationCorrectionActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(-1, editor.getIntExtra("index", 0));
        shadowOf(activity).receiveResult(editor, 1,
                new Intent().putExtra("index", -1).putExtra("data", bean("银行", "银杭")));
        // The new rule is appended after the two seeded ones and the manager applies it at once:
        // both 重庆 and 银行 in the input are replaced.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("虫庆去银杭", CorrectionManager.getInstance(app).applyCorrections("重庆去银行"));

        activity.findViewById(R.id.btn_export).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog starts the export, and idling the main looper runs the queued work
        // before the directory is listed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] exported = new File(AppPaths.DIR).listFiles((dir, name) -> name.contains("-发音修正-"));
        assertEquals(1, exported.length);
        assertEquals("重庆  虫庆  否  是", Files.readAllLines(exported[0].toPath()).get(1));
        assertEquals(4, Files.readAllLines(exported[0].toPath()).size());
    }

    @Test
    public void importSkipsTheHeaderAndKnownPairsAndSearchFilters() throws Exception {
        PronunciationCorrectionSettingActivity activity =
                Robolectric.buildActivity(PronunciationCorrectionSettingActivity.class).setup().get();
        File file = new File(AppPaths.DIR, "rules.txt");
        // The file holds a header line, a pair already in the list, one new rule and a line with
        // too few fields. Only the new rule is added, which leaves three rows.
        Files.write(file.toPath(), "备注说明：说明  a  b  c\n重庆  虫庆  否  是\n长  常  是  否\n坏行\n"
                .getBytes(StandardCharsets.UTF_8));
        // Makes AsyncTask background work run inline on the calling thread, so the import
        // completes once the main looper is idled below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.btn_import).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DesignatedFolderActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(AppPaths.DIR, picker.getStringExtra("path"));
        // Feeds back the picker's answer, result code 2 carrying the chosen file's path.
        shadowOf(activity).receiveResult(picker, 2, new Intent().putExtra("path", file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // The imported rule has rules 是 and use 否, so its row shows it switched off.
        assertEquals("长 读作 常，\n关闭", row(list, 2));

        ((EditText) activity.findViewById(R.id.mEtSearch)).setText("常");
        // Typing hides the add button at once, but the list is filtered only after 500 ms of
        // looper time. The count then drops to the single row containing 常.
        assertEquals(View.GONE, activity.findViewById(R.id.ibtn_add).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(1, list.getAdapter().getCount());
    }
}
