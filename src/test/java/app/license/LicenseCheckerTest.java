/*
 * Starts MainActivity under Robolectric, where the companion screen reader app is absent, and
 * checks that LicenseChecker refuses. It then checks that BaseCommonMethod.validation shows a
 * dialog whose positive button opens the download page.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.lib.utils.BaseCommonMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseCheckerTest {

    @Test
    public void withoutTheCompanionAppTheCheckRefusesAndPointsToItsDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(LicenseChecker.isVoiceBackReady(activity));

        BaseCommonMethod.validation(activity, false);
        // ShadowAlertDialog keeps the most recently shown dialog, which is the one validation just
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("本应用需要配合读屏软件使用，请先下载安装读屏软件", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work queued by the click, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The download page arrives as the data of the next started intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://voiceback.example/download", open.getDataString());
    }
}
