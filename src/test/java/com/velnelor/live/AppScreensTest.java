/*
 * Robolectric tests of the app's screens apart from the events list: splash routing by consent and
 * latest version, the consent button, the update notice, the home buttons, the settings editor and
 * the Cast expanded controls. Tests write the same default shared preferences that AppConfig and
 * ConsentStore use. Robolectric's shadows show which activity a screen started next.
 */
package com.velnelor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.EditTextPreference;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.velnelor.live.activity.ConsentActivity;
import com.velnelor.live.activity.EventsActivity;
import com.velnelor.live.activity.ExpandedControlsActivity;
import com.velnelor.live.activity.MainActivity;
import com.velnelor.live.activity.SettingsActivity;
import com.velnelor.live.activity.SplashActivity;
import com.velnelor.live.activity.UpdateActivity;
import com.velnelor.live.fragment.SettingsFragment;
import com.velnelor.live.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * The same default preferences the app reads, so values put here steer the screens under test.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Launches SplashActivity as the launcher does and returns the screen it opens. */
    static String launch() {
        // setup runs create, start and resume; the splash must already be finishing once it has
        // routed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // Callers compare this class name against the screen they expect.
        String next = shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        System.out.println("SplashActivity routed to " + next);
        return next;
    }

    @Test
    public void launchRoutesByConsentThenVersion() {
        // With no consent flag the splash opens ConsentActivity; once consent is stored it goes
        // home while latestVersionCode is 54, and to UpdateActivity at 55, so 54 counts as current
        // and 55 as newer.
        assertEquals(ConsentActivity.class.getName(), launch());
        prefs.edit().putBoolean("consentProvided", true).apply();
        assertEquals(MainActivity.class.getName(), launch());
        prefs.edit().putInt("latestVersionCode", 54).apply();
        assertEquals(MainActivity.class.getName(), launch());
        prefs.edit().putInt("latestVersionCode", 55).apply();
        assertEquals(UpdateActivity.class.getName(), launch());
    }

    @Test
    public void acceptingConsentGoesOnToHome() {
        // The consent screen is built before the first launch, so that launch still finds no
        // consent and routes to ConsentActivity.
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        assertEquals(ConsentActivity.class.getName(), launch());
        // Accepting stores consentProvided, restarts the splash and finishes the consent screen,
        // so the following launch goes home.
        consent.findViewById(R.id.button_accept).performClick();
        assertTrue(prefs.getBoolean("consentProvided", false));
        assertEquals(SplashActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(consent.isFinishing());
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void updateNoticeSaysANewerVersionIsOut() {
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // The test expects the notice as the first child of the content view.
        TextView notice = (TextView) ((ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(notice.getText().toString().contains("newer version"));
    }

    @Test
    public void homeLeadsToEventsAndSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.button_events).performClick();
        assertEquals(EventsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsEditTheEventsUrlAndHomeCloses() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is looked up in android.R.id.content, where SettingsActivity hosts it.
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) fragment.findPreference(AppConfig.KEY_EVENTS_URL)).setText("http://localhost:9999/events");
        ((EditTextPreference) fragment.findPreference(AppConfig.KEY_EVENT_CACHE_MINUTES)).setText("5");
        // setText on each preference saves it, so a fresh AppConfig reads the new URL and the
        // number 5 parsed from the text "5".
        AppConfig config = new AppConfig(settings);
        assertEquals("http://localhost:9999/events", config.getEventsUrl());
        assertEquals(5, config.getEventCacheMinutes());
        // The home item must be handled, returning true, and must finish the settings screen.
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void expandedControlsShowTheRouteButtonAndSendVolumeToCast() {
        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
        MenuBuilder menu = new MenuBuilder(controls);
        assertTrue(controls.onCreateOptionsMenu(menu));
        MenuItem route = menu.findItem(R.id.media_route_menu_item);
        assertTrue(route.isVisible());

        // A connected session is put straight on the session manager so the volume key goes to
        // Cast; the finally block clears it so later tests see no session.
        CastSession session = new CastSession();
        session.connected = true;
        CastContext.getSharedInstance(controls).getSessionManager().currentCastSession = session;
        try {
            assertTrue(controls.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            // One volume-up press must leave the session volume at 0.6.
            assertEquals(0.6, session.getVolume(), 1e-9);
        } finally {
            CastContext.getSharedInstance(controls).getSessionManager().currentCastSession = null;
        }
    }
}
