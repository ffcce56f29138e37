/*
 * Writes the consent flag to the default shared preferences under the key consentProvided.
 */
package com.velnelor.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the user's consent under consentProvided, which SplashActivity reads.
 */
public class ConsentStore {
    public final SharedPreferences prefs;

    public ConsentStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setConsentProvided(boolean provided) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        prefs.edit().putBoolean("consentProvided", provided).apply();
    }
}
