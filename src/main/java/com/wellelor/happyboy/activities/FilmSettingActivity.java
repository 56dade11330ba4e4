/*
 * Settings screen whose preferences are inflated from the film_setting XML and stored in a private
 * shared-preferences file named film_play_setting.
 */
package com.wellelor.happyboy.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.wellelor.boyinfo.R;

public class FilmSettingActivity extends PreferenceActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setTitle(R.string.str_title_set);
		// The mode and file name are set before addPreferencesFromResource, so the inflated
		// preferences read and write that file.
		this.getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		
		this.getPreferenceManager().setSharedPreferencesName("film_play_setting");
	
		addPreferencesFromResource(R.xml.film_setting);
		
	}
}
