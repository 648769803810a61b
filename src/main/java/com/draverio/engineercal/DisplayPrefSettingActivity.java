/*
 * Hosts a single preference screen on the platform's older PreferenceActivity and adds no
 * behaviour beyond loading it.
 */
package com.draverio.engineercal;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen whose entries all come from the preference_display XML resource.
 */
public class DisplayPrefSettingActivity extends PreferenceActivity {
	/**
	 * Silences the deprecation warning that addPreferencesFromResource raises.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_display);
	}
}
