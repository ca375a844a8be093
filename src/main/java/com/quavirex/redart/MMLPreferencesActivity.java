/*
 * Shows the preference screen from R.xml.preferences; each change there is written straight to the
 * default shared preferences, which the next weather request takes its unit from.
 */
package com.quavirex.redart;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the weather unit, kept in the default shared preferences.
 */
public class MMLPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
