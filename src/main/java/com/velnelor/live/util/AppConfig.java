/*
 * Reads the events URL and the events cache lifetime from the default shared preferences, falling
 * back to built-in defaults when a key is unset.
 */
package com.velnelor.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings that the Settings screen edits.
 */
public class AppConfig {
    public static final String KEY_EVENTS_URL = "eventsUrl";
    public static final String KEY_EVENT_CACHE_MINUTES = "eventCacheMinutes";
    public static final String DEFAULT_EVENTS_URL = "http://localhost:8080/events";
    /**
     * Held as a string because the settings editor saves text; getEventCacheMinutes parses it.
     */
    public static final String DEFAULT_EVENT_CACHE_MINUTES = "30";
    public final SharedPreferences prefs;

    public AppConfig(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getEventsUrl() {
        return prefs.getString(KEY_EVENTS_URL, DEFAULT_EVENTS_URL);
    }

    public long getEventCacheMinutes() {
        // Trims before parsing, so " 5 " gives 5; text that is not a number makes Long.parseLong
        // throw NumberFormatException.
        return Long.parseLong(prefs.getString(KEY_EVENT_CACHE_MINUTES, DEFAULT_EVENT_CACHE_MINUTES).trim());
    }
}
