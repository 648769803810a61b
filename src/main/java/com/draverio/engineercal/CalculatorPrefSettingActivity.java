/*
 * Shows the calculator's settings screen, built from the preference_calc XML resource through the
 * framework's older preference API.
 */
package com.draverio.engineercal;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class CalculatorPrefSettingActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_calc);
	}
}
