/*
 * Checks the second TTS engine settings and the library checks in AppHelper, which read the
 * library package stored in TtsSettings preferences. The first test picks a library from the
 * dialog and expects the package stored, the role preference swapped for the library's own, and a
 * setting-change broadcast carrying a ParcelableTTSSetting. The second test sets the stored
 * package in turn and checks checkTtsLibraryVersion and showTtsConflictDialog, registering a
 * service for the com.wellelor.tts.news action for the built-in library.
 */
package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellelor.happyboy.activities.pronunciation_correction.PronunciationCorrectionSettingActivity;
import com.wellelor.tts.utils.ParcelableTTSSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.tts3.TtsSettings;
import app.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecondTTSEngineSettingActivityTest {
    /**
     * The application context whose broadcasts and package manager the shadows inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void choosingALibraryStoresItShowsItsSettingsAndBroadcastsThem() {
        SecondTTSEngineSettingActivity activity =
                Robolectric.buildActivity(SecondTTSEngineSettingActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Before a library is chosen the screen shows the plain role preference, not the volc one.
        assertNotNull(screen.findPreference("role"));
        assertNull(screen.findPreference("volc_tts_role"));
        activity.onWindowFocusChanged(true);
        // The volume summaries are read after the focus call made just above.
        assertEquals("100%", screen.findPreference("volume").getSummary().toString());
        assertEquals("不增强", screen.findPreference("volume_enhance").getSummary().toString());

        Preference library = screen.findPreference("tts_speak_library");
        // Calls the click handler directly; row 1 of the dialog it opens is the built-in natural
        // voice.
        activity.onPreferenceClick(library);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("内置自然语音", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        // Idling runs the work the choice posted before its results are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The preference stores the library's app package, while the broadcast below names the
        // engine com.wellelor.fake_volc_tts.
        assertEquals("com.wellelor.boyinfo.fake_volc_tts",
                activity.getPreferenceManager().getSharedPreferences().getString("tts_library_package", null));
        assertEquals("语音库：内置自然语音", library.getTitle().toString());
        assertNotNull(screen.findPreference("volc_tts_role"));
        assertNull(screen.findPreference("role"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The change broadcast is the last one sent.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.wellelor.action.second_tts_setting_change", last.getAction());
        Bundle settings = ((ParcelableTTSSetting) last.getParcelableExtra("tts")).settings;
        assertEquals("com.wellelor.fake_volc_tts", settings.getString("tts_engine"));

        activity.onPreferenceClick(screen.findPreference("pronunciation_correction"));
        assertEquals(PronunciationCorrectionSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void builtInLibraryNeedsTheNewsServiceAndTheScreenReadersEngineConflicts() {
        // With no library stored, the check returns false and no conflict dialog appears.
        assertFalse(AppHelper.checkTtsLibraryVersion(app));
        // Cleared so a dialog from earlier cannot satisfy the null check.
        ShadowDialog.reset();
        AppHelper.showTtsConflictDialog(app);
        assertNull(ShadowDialog.getLatestDialog());

        TtsSettings.getPreferences(app).edit().putString("tts_library_package", "com.wellelor.voiceback").apply();
        assertTrue(AppHelper.checkTtsLibraryVersion(app));
        AppHelper.showTtsConflictDialog(app);
        // With the screen reader's package stored, the conflict dialog is shown.
        assertNotNull(ShadowDialog.getLatestDialog());

        TtsSettings.getPreferences(app).edit().putString("tts_library_package", "com.wellelor.boyinfo").apply();
        ComponentName news = new ComponentName("com.wellelor.voiceback", "com.wellelor.voiceback.NewsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(news);
        shadowOf(app.getPackageManager()).addIntentFilterForService(news, new IntentFilter("com.wellelor.tts.news"));
        // With the NewsService and its action filter registered in the package manager, the
        // built-in library passes the check.
        assertTrue(AppHelper.checkTtsLibraryVersion(app));
    }
}
