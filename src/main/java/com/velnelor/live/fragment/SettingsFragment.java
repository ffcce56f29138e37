/*
 * Shows the preference screen inflated from the preferences XML resource, which edits the keys
 * AppConfig reads.
 */
package com.velnelor.live.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.velnelor.live.R;

/**
 * The preferences that AppConfig reads.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Passing rootKey through lets the framework open a nested screen of the same resource
        // when asked.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
