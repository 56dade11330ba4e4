/*
 * Shows and stores the settings for a secondary text-to-speech engine in the private preference
 * file "SECOND_TTS_SETTING_setting", and adapts the screen to whichever engine package is stored
 * under "tts_library_package". onCreate binds the preference widgets, builds the engine list with
 * refreshLibraryTitle, then calls updatePreferenceVisibility and updateVolcEmotion for the stored
 * package. While the activity is resumed, PreferenceChangeListener reacts to every stored change:
 * it refreshes the summaries, broadcasts the loaded TtsSettings, and re-runs the visibility or
 * emotion logic for the key that changed. Picking an engine in the library dialog writes its label
 * and package through setLibrary, which feeds that same listener path.
 */
package com.wellelor.happyboy.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.pronunciation_correction.PronunciationCorrectionSettingActivity;
import com.wellelor.happyboy.beans.TtsEngineInfo;
import com.wellelor.happyboy.view.SeekBarPreference;
import com.wellelor.lib.utils.SPUtils;
import com.wellelor.tts.utils.ParcelableTTSSetting;

import app.tts3.TtsSettings;
import app.util.AppActivityRegistry;
import app.util.AppHelper;
import app.util.DialogHelper;
import app.util.TtsEngineLoader;

import java.util.ArrayList;

/**
 * Implements the UI for a Text-to-Speech engine.
 */
public class SecondTTSEngineSettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private PreferenceCategory globalCategory;
    /**
     * The preference file named in onCreate; every read here and every change the listener sees
     * goes through this object.
     */
    private SharedPreferences preferences;
    /**
     * Registered in onResume and unregistered in onPause, so stored changes are handled only while
     * the screen is in the foreground.
     */
    private PreferenceChangeListener changeListener;
    private Preference engCategory;
    private Preference chCategory;
    private PreferenceCategory volcCategory;
    private PreferenceCategory xunfeiCategory;
    private ListPreference role;
    private ListPreference digitStyle;
    private ListPreference engRole;
    private ListPreference engWordStyle;
    private ListPreference volcRole;
    private ListPreference volcEmotion;
    private Preference speakLibraryPref;
    private Context context;
    private ListPreference volumeEnhance;
    private ListPreference speedRatio;
    private ListPreference eqPreset; // EQ preset
    private SeekBarPreference volcVolume;
    private SeekBarPreference volcPitch;
    private SeekBarPreference volcSpeedUpPitch;
    private SeekBarPreference volcSpeed;
    private SeekBarPreference engSpeedUpPitch;
    private SeekBarPreference engVolume;
    private SeekBarPreference engRate;
    private SeekBarPreference engPitch;
    private SeekBarPreference speedUpPitch;
    private SeekBarPreference volume;
    private SeekBarPreference pitch;
    private SeekBarPreference rate;
    /**
     * Filled by refreshLibraryTitle and read by the library dialog in onPreferenceClick, so the
     * dialog offers engines in this list's order.
     */
    private ArrayList<TtsEngineInfo> engines = new ArrayList<>();
    private PreferenceCategory vivoCategory;
    private ListPreference vivoRole;
    private SeekBarPreference vivoVolume;
    private SeekBarPreference vivoSpeed;
    private SeekBarPreference vivoPitch;
    private ListPreference vivoEmotion;
    private SeekBarPreference xunfeiSpeedUpPitch;
    private SeekBarPreference xunfeiVolume;
    private SeekBarPreference xunfeiSpeed;
    private SeekBarPreference xunfeiPitch;
    private ListPreference xunfeiRole;
    private ListPreference xunfeiNumberStyle;
    private ListPreference xunfeiWordStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        AppActivityRegistry.getInstance().addActivity(this);
        // The mode and file name are set before addPreferencesFromResource so the inflated
        // preferences read and write "SECOND_TTS_SETTING_setting" rather than the default
        // preference file.
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        getPreferenceManager().setSharedPreferencesName("SECOND_TTS_SETTING_setting");
        addPreferencesFromResource(R.xml.second_tts_setting_layout);
        preferences = getPreferenceManager().getSharedPreferences();
        changeListener = new PreferenceChangeListener();
        globalCategory = (PreferenceCategory) findPreference("category_global_tts");
        chCategory = findPreference("category_ch_tts");
        engCategory = findPreference("category_eng_tts");
        role = (ListPreference)findPreference("role");
        digitStyle = (ListPreference)findPreference("digit_style");
        engRole = (ListPreference)findPreference("eng_role");
        engWordStyle = (ListPreference)findPreference("eng_word_style");
        volumeEnhance = (ListPreference) findPreference("volume_enhance");
        speedRatio = (ListPreference) findPreference("speed_ratio");
        eqPreset = (ListPreference) findPreference(getString(R.string.pref_tts_eq_preset));

        volume = (SeekBarPreference) findPreference("volume");
        pitch = (SeekBarPreference) findPreference("pitch");
        speedUpPitch = (SeekBarPreference) findPreference("speed_up_pitch");
        rate = (SeekBarPreference) findPreference("rate");

        engVolume = (SeekBarPreference) findPreference("eng_volume");
        engPitch = (SeekBarPreference) findPreference("eng_pitch");
        engSpeedUpPitch = (SeekBarPreference) findPreference("eng_speed_up_pitch");
        engRate = (SeekBarPreference) findPreference("eng_rate");

        // speakLibraryPref must be found before refreshLibraryTitle runs, because that method sets
        // its title.
        speakLibraryPref = findPreference("tts_speak_library");
        speakLibraryPref.setOnPreferenceClickListener(this);
        // All three clickable entries share this activity as listener; onPreferenceClick tells
        // them apart by key.
        findPreference("tts_text_to_speak").setOnPreferenceClickListener(this);

        findPreference("pronunciation_correction").setOnPreferenceClickListener(this);

        //volc
        volcCategory = (PreferenceCategory) findPreference("category_volc_tts");
        volcRole = (ListPreference) findPreference("volc_tts_role");
        volcVolume = (SeekBarPreference) findPreference("volc_tts_volume");
        volcPitch = (SeekBarPreference) findPreference("volc_tts_pitch");
        volcSpeedUpPitch = (SeekBarPreference) findPreference("volc_tts_speed_up_pitch");
        volcSpeed = (SeekBarPreference) findPreference("volc_tts_speed");
        volcEmotion = (ListPreference) findPreference("volc_tts_emotion");

        //xunfei
        xunfeiCategory = (PreferenceCategory) findPreference("category_xunfei_aikit_tts");
        xunfeiRole = (ListPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_role));
        xunfeiVolume = (SeekBarPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_volume));
        xunfeiPitch = (SeekBarPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_pitch));
        xunfeiSpeedUpPitch = (SeekBarPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_speed_up_pitch));
        xunfeiSpeed = (SeekBarPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_speed));
        xunfeiWordStyle = (ListPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_word_style));
        xunfeiNumberStyle = (ListPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_number_style));

        //vivo
        vivoCategory = (PreferenceCategory) findPreference("category_vivo_tts");
        vivoRole = (ListPreference) findPreference("pref_key_vivo_tts_role");
        vivoVolume = (SeekBarPreference) findPreference("pref_key_vivo_tts_volume");
        vivoSpeed = (SeekBarPreference) findPreference("pref_key_vivo_tts_speed");
        vivoPitch = (SeekBarPreference) findPreference("pref_key_vivo_tts_pitch");
        vivoEmotion = (ListPreference) findPreference("pref_key_vivo_tts_emotion");

        refreshLibraryTitle();
        // Below API level 26 the "accessible_volume" entry is taken off the screen entirely.
        if (Build.VERSION.SDK_INT < 26) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(findPreference("accessible_volume"));
        }

        // With no stored package, the screen is laid out for "com.wellelor.boyinfo", the same
        // default the listener and updateVolcEmotion fall back to.
        String currentTts = preferences.getString("tts_library_package", "com.wellelor.boyinfo");
        updatePreferenceVisibility(currentTts);

        // The emotion entry is shown or hidden from the start according to the stored role, which
        // defaults to "can_can".
        final String value = preferences.getString("volc_tts_role", "can_can");
        updateVolcEmotion(currentTts, value);
        AppHelper.checkTtsLibraryVersion(this);
    }

    /**
     * Updates the dialog entry's title and stores both the label and the package; the change
     * listener watches the "tts_library_package" key written here to relayout the screen.
     */
    private void setLibrary(String packageName,String label){
        speakLibraryPref.setTitle(getString(R.string.tts_speak_library, label));
        SPUtils.put(preferences, "tts_library", label);
        SPUtils.put(preferences, "tts_library_package", packageName);
    }

    /**
     * Each add(0, …) pushes onto the front, so after the four inserts the list runs innerEngine,
     * volcEngine, xunfeiEngine, vivoEngine, then the engines found by TtsEngineLoader. Calling
     * this again rebuilds the list from scratch.
     */
    private void refreshLibraryTitle(){
        engines = TtsEngineLoader.queryTtsEngines(context);
        TtsEngineInfo vivoEngine = new TtsEngineInfo();
        vivoEngine.label = "Vivo在线语音(VIVO友情赞助)";
        vivoEngine.name = "com.wellelor.vivo";
        engines.add(0,vivoEngine);

        TtsEngineInfo xunfeiEngine = new TtsEngineInfo();
        xunfeiEngine.label = "内置示例新科大语音";
        xunfeiEngine.name = "com.wellelor.fake_xunfei_ai_kit_tts";
        engines.add(0,xunfeiEngine);

        TtsEngineInfo volcEngine = new TtsEngineInfo();
        volcEngine.label = "内置自然语音";
        volcEngine.name = "com.wellelor.boyinfo.fake_volc_tts";
        engines.add(0,volcEngine);

        TtsEngineInfo innerEngine = new TtsEngineInfo();
        innerEngine.label = "内置语音";
        innerEngine.name = "com.wellelor.boyinfo";
        engines.add(0,innerEngine);

        // The stored "tts_library" value is compared against each engine's name; on a match that
        // engine's label is shown, otherwise the stored value is shown unchanged (the default is
        // innerEngine.label).
        String libraryName = (String) SPUtils.get(preferences, "tts_library", innerEngine.label);
        for (int i = 0; i < engines.size(); i++) {
            String name = engines.get(i).name;
            if (name.equals(libraryName)) {
                libraryName = engines.get(i).label;
                break;
            }
        }
        speakLibraryPref.setTitle(getString(R.string.tts_speak_library, libraryName));
    }

    /**
     * Each branch adds and removes the categories and global extras in full, so the layout is
     * correct whichever branch ran before. Adding a group that is already shown or removing one
     * that is already gone leaves the screen as it was.
     */
    private void updatePreferenceVisibility(String currentTts) {
        boolean isInnerTTS = TextUtils.equals(currentTts, "com.wellelor.boyinfo");
        boolean isVolcTTS = TextUtils.equals(currentTts,"com.wellelor.boyinfo.fake_volc_tts");
        boolean isFakeXunFeiTTS = TextUtils.equals(currentTts,"com.wellelor.fake_xunfei_ai_kit_tts");
        boolean isVivo = TextUtils.equals(currentTts,"com.wellelor.vivo");
        // Any package other than the four built-in names counts as an installed engine: the global
        // speed-ratio, volume-enhance and EQ entries are shown and every engine-specific category
        // is removed.
        if(!isInnerTTS && !isVolcTTS && !isVivo && !isFakeXunFeiTTS){
            globalCategory.addPreference(speedRatio);
            globalCategory.addPreference(volumeEnhance);
            globalCategory.addPreference(eqPreset); // Show EQ preset only for custom TTS
            getPreferenceScreen().removePreference(chCategory);
            getPreferenceScreen().removePreference(xunfeiCategory);
            getPreferenceScreen().removePreference(engCategory);
            getPreferenceScreen().removePreference(volcCategory);
            getPreferenceScreen().removePreference(vivoCategory);
        }else{
            // This check stands apart from the else-if chain below, but the four package names
            // differ, so at most one of the two blocks acts.
            if (isInnerTTS) {
                getPreferenceScreen().addPreference(chCategory);
                getPreferenceScreen().addPreference(engCategory);
                globalCategory.addPreference(speedRatio);
                globalCategory.addPreference(volumeEnhance);
                globalCategory.addPreference(eqPreset); // Show EQ preset for inner TTS
                getPreferenceScreen().removePreference(volcCategory);
                getPreferenceScreen().removePreference(xunfeiCategory);
                getPreferenceScreen().removePreference(vivoCategory);
            }

            if(isFakeXunFeiTTS){
                globalCategory.addPreference(speedRatio);
                globalCategory.addPreference(volumeEnhance);
                globalCategory.addPreference(eqPreset); // Show EQ preset for FakeXunFei TTS
                getPreferenceScreen().removePreference(volcCategory);
                getPreferenceScreen().removePreference(chCategory);
                getPreferenceScreen().removePreference(engCategory);
                getPreferenceScreen().removePreference(vivoCategory);
                getPreferenceScreen().addPreference(xunfeiCategory);
            }else if (isVolcTTS) {
                globalCategory.addPreference(speedRatio);
                globalCategory.addPreference(volumeEnhance);
                globalCategory.addPreference(eqPreset); // Show EQ preset for Volc TTS
                getPreferenceScreen().addPreference(volcCategory);
                getPreferenceScreen().removePreference(chCategory);
                getPreferenceScreen().removePreference(engCategory);
                getPreferenceScreen().removePreference(vivoCategory);
                getPreferenceScreen().removePreference(xunfeiCategory);
            }else if(isVivo){
                getPreferenceScreen().addPreference(vivoCategory);
                globalCategory.removePreference(volumeEnhance);
                globalCategory.removePreference(speedRatio);
                globalCategory.removePreference(eqPreset); // Hide EQ preset for Vivo TTS
                getPreferenceScreen().removePreference(chCategory);
                getPreferenceScreen().removePreference(engCategory);
                getPreferenceScreen().removePreference(xunfeiCategory);
                getPreferenceScreen().removePreference(volcCategory);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(changeListener);
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The keys come from the three click registrations in onCreate; any other key falls
        // through and only returns false.
        switch (preference.getKey()) {
            case "tts_speak_library":
                // The choices skip any engine whose name equals the primary or the secondary
                // engine from AppHelper, so the engines already assigned are not offered again.
                int count = engines.size();
                final ArrayList<String> packages = new ArrayList<>();
                final ArrayList<String> labels = new ArrayList<>();
                String defaultValue = "内置语音";
                String storedLabel = (String) SPUtils.get(preferences, "tts_library", defaultValue);
                String ttsEngine = AppHelper.getTtsEngine(this);
                String secondaryTtsEngine = AppHelper.getSecondaryTtsEngine(this);
                for (int i = 0; i < count; i++) {
                    String name = engines.get(i).name;
                    if (name.equals(ttsEngine) || name.equals(secondaryTtsEngine)) {
                        continue;
                    }
                    labels.add(engines.get(i).label);
                    packages.add(name);
                }
                String[] libraries = new String[labels.size()];
                // Stays -1 when no offered label equals the stored "tts_library" label; with
                // duplicate labels the last match wins.
                int defaultItem = -1;
                for (int i = 0; i < labels.size(); i++) {
                    libraries[i] = labels.get(i);
                    if (storedLabel.equals(labels.get(i))) {
                        defaultItem = i;
                    }
                }

                DialogHelper.createSingleChoiceDialog(context, "请选择语音库", libraries, defaultItem, context.getString(R.string.dialog_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes labels and packages alike, because both lists were filled
                        // together in the same order.
                        String label = labels.get(which);
                        String packageName = packages.get(which);
                        setLibrary(packageName,label);
                        AppHelper.checkTtsLibraryVersion(SecondTTSEngineSettingActivity.this);
                        dialog.cancel();
                    }
                });
                break;
            case "tts_text_to_speak":
                Intent intent = new Intent();
                // Opens the system text-to-speech settings screen by action; NEW_TASK starts it in
                // its own task.
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case "pronunciation_correction":
                Intent i = new Intent(this, PronunciationCorrectionSettingActivity.class);
                startActivity(i);
                break;
        }
        // Always returns false, whichever branch ran.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (preferences != null) {
            updateSummaries();
        }
    }

    /**
     * Called on focus changes and after every stored change, so each summary reflects the current
     * stored value. List entries show the label for their value; sliders show a percentage.
     */
    public void updateSummaries() {
        // engWordStyle is used directly as an index into tts_en_style_list, so it must lie within
        // that array or the lookup throws.
        TtsSettings ttsSettings = TtsSettings.load(this);
        // Update summary
        role.setSummary(role.getEntry());
        digitStyle.setSummary(digitStyle.getEntry());
        engRole.setSummary(engRole.getEntry());
        engWordStyle.setSummary(getResources().getStringArray(R.array.tts_en_style_list)[ttsSettings.engWordStyle]);

        // Update volume enhancement summary
        String[] volumeValues = getResources().getStringArray(R.array.pref_tts_volume_enhance_values);
        // Picks the label whose value parses to exactly the stored volumeEnhance float. If none
        // matches, the summary is left unchanged.
        for (int i = 0; i < volumeValues.length; i++) {
            if (Float.parseFloat(volumeValues[i]) == ttsSettings.volumeEnhance) {
                volumeEnhance.setSummary(getResources().getStringArray(R.array.pref_tts_volume_enhance_entries)[i]);
                break;
            }
        }

        // Update other summaries
        int volumePercent = preferences.getInt(volume.getKey(), volume.defaultValue) * 5;
        int pitchPercent = preferences.getInt(pitch.getKey(), pitch.defaultValue) * 5;
        // Speed up pitch is shown without scaling
        int speedUpPitchPercent = preferences.getInt(speedUpPitch.getKey(), speedUpPitch.defaultValue);
        int ratePercent = preferences.getInt(rate.getKey(), rate.defaultValue) * 5;

        volume.setSummary(volumePercent + "%");
        pitch.setSummary(pitchPercent + "%");
        speedUpPitch.setSummary(speedUpPitchPercent + "%");
        rate.setSummary(ratePercent + "%");

        // English settings summaries
        int engVolumePercent = preferences.getInt(engVolume.getKey(), engVolume.defaultValue) * 5;
        int engPitchPercent = preferences.getInt(engPitch.getKey(), engPitch.defaultValue) * 5;
        // Speed up pitch is shown without scaling
        int engSpeedUpPitchPercent = preferences.getInt(engSpeedUpPitch.getKey(), engSpeedUpPitch.defaultValue);
        int engRatePercent = preferences.getInt(engRate.getKey(), engRate.defaultValue) * 5;

        engVolume.setSummary(engVolumePercent + "%");
        engPitch.setSummary(engPitchPercent + "%");
        engSpeedUpPitch.setSummary(engSpeedUpPitchPercent + "%");
        engRate.setSummary(engRatePercent + "%");

        // These sliders are scaled by their own maximum with integer division, which truncates:
        // value 7 with max 15 gives 700 / 15 = 46%. The maximum must be nonzero.
        int volcVolumePercent = preferences.getInt(volcVolume.getKey(), volcVolume.defaultValue) * 100 / volcVolume.getMaxValue();
        int volcPitchPercent = preferences.getInt(volcPitch.getKey(), volcPitch.defaultValue) * 100 / volcPitch.getMaxValue();
        int volcSpeedUpPitchPercent = preferences.getInt(volcSpeedUpPitch.getKey(), volcSpeedUpPitch.defaultValue) * 100 / volcSpeedUpPitch.getMaxValue();
        int volcSpeedPercent = preferences.getInt(volcSpeed.getKey(), volcSpeed.defaultValue) * 100 / volcSpeed.getMaxValue();
        volcVolume.setSummary(volcVolumePercent + "%");
        volcPitch.setSummary(volcPitchPercent + "%");
        volcSpeedUpPitch.setSummary(volcSpeedUpPitchPercent + "%");
        volcSpeed.setSummary(volcSpeedPercent + "%");

        int vivoVolumePercent = preferences.getInt(vivoVolume.getKey(), vivoVolume.defaultValue) * 100 / vivoVolume.getMaxValue();
        int vivoPitchPercent = preferences.getInt(vivoPitch.getKey(), vivoPitch.defaultValue) * 100 / vivoPitch.getMaxValue();
        int vivoSpeedPercent = preferences.getInt(vivoSpeed.getKey(), vivoSpeed.defaultValue) * 100 / vivoSpeed.getMaxValue();
        vivoVolume.setSummary(vivoVolumePercent + "%");
        vivoPitch.setSummary(vivoPitchPercent + "%");
        vivoSpeed.setSummary(vivoSpeedPercent + "%");


        int xunfeiVolumePercent = preferences.getInt(xunfeiVolume.getKey(), xunfeiVolume.defaultValue) * 100 / xunfeiVolume.getMaxValue();
        int xunfeiPitchPercent = preferences.getInt(xunfeiPitch.getKey(), xunfeiPitch.defaultValue) * 100 / xunfeiPitch.getMaxValue();
        int xunfeiSpeedUpPitchPercent = preferences.getInt(xunfeiSpeedUpPitch.getKey(), xunfeiSpeedUpPitch.defaultValue) * 100 / xunfeiSpeedUpPitch.getMaxValue();
        int xunfeiSpeedPercent = preferences.getInt(xunfeiSpeed.getKey(), xunfeiSpeed.defaultValue) * 100 / xunfeiSpeed.getMaxValue();
        xunfeiVolume.setSummary(xunfeiVolumePercent + "%");
        xunfeiPitch.setSummary(xunfeiPitchPercent + "%");
        xunfeiSpeedUpPitch.setSummary(xunfeiSpeedUpPitchPercent + "%");
        xunfeiSpeed.setSummary(xunfeiSpeedPercent + "%");
    }

    /**
     * Reacts to any key in the file: summaries and the broadcast run on every change, and layout
     * updates run only for the package or the role key.
     */
    class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            updateSummaries();
            Intent intent = new Intent();
            intent.setAction("com.wellelor.action.second_tts_setting_change");
            // When TtsSettings.load returns null the broadcast is still sent, just without the
            // "tts" extra.
            TtsSettings ttsSettings = TtsSettings.load(SecondTTSEngineSettingActivity.this);
            if (ttsSettings != null) {
                ParcelableTTSSetting parcelable = new ParcelableTTSSetting(ttsSettings);
                Bundle bundle = new Bundle();
                bundle.putParcelable("tts", parcelable);
                intent.putExtras(bundle);
            }
            sendBroadcast(intent);
            // A new engine package relayouts the categories. Any exception from reading or
            // applying it is printed and not rethrown, so the rest of the listener has already
            // run.
            if(TextUtils.equals(key,"tts_library_package")){
                try {
                    String libraryPackage = prefs.getString(key,"com.wellelor.boyinfo");
                    updatePreferenceVisibility(libraryPackage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else  if(TextUtils.equals(key,"volc_tts_role")){
                // The role branch reads both values from the stored preferences so that
                // updateVolcEmotion sees the current package and role.
                updateVolcEmotion(preferences.getString("tts_library_package","com.wellelor.boyinfo"),preferences.getString("volc_tts_role","can_can"));
            }
        }
    }
    /**
     * Acts only when the package is the volc or the xunfei built-in name; for any other package,
     * or for a null argument, the emotion entry is left as it is. The "can_can" role shows the
     * entry and any other role hides it.
     */
    private void updateVolcEmotion(String libraryPackage, String value) {
        if(libraryPackage == null || value == null) return;
        if(!TextUtils.equals(libraryPackage,"com.wellelor.boyinfo.fake_volc_tts")
                && !TextUtils.equals(libraryPackage,"com.wellelor.fake_xunfei_ai_kit_tts")){
            return;
        }
        if (TextUtils.equals(value, "can_can")) {
            // Checks whether the entry is already shown before adding it back, so repeated calls
            // with "can_can" keep a single copy in volcCategory.
            if (volcCategory.findPreference("volc_tts_emotion") == null) {
                volcCategory.addPreference(volcEmotion);
            }
        } else {
            volcCategory.removePreference(volcEmotion);
        }
    }
}
