/*
 * Carries the TTS settings through a Parcel as one Bundle that TtsEngineConfig builds from a
 * TtsSettings. The public constructor builds the bundle, and CREATOR rebuilds the object by
 * reading back the single bundle that writeToParcel wrote.
 */
package com.wellelor.tts.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.tts3.TtsEngineConfig;
import app.tts3.TtsSettings;

/**
 * The second-TTS settings as they travel in the settings-change broadcast: the built-in library's
 * engine bundle (engine, roles, volumes, pitches, rates, styles).
 */
public class ParcelableTTSSetting implements Parcelable {
    public final Bundle settings;

    public ParcelableTTSSetting(TtsSettings ttsSettings) {
        settings = TtsEngineConfig.buildEngineBundle(ttsSettings);
    }

    private ParcelableTTSSetting(Parcel in) {
        // This class's loader is passed so that values of the app's own classes inside the bundle
        // can be unmarshalled.
        settings = in.readBundle(ParcelableTTSSetting.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(settings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableTTSSetting> CREATOR = new Creator<ParcelableTTSSetting>() {
        @Override
        public ParcelableTTSSetting createFromParcel(Parcel in) {
            return new ParcelableTTSSetting(in);
        }

        @Override
        public ParcelableTTSSetting[] newArray(int size) {
            return new ParcelableTTSSetting[size];
        }
    };
}
