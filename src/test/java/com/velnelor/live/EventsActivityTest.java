/*
 * Robolectric tests of the events screen against a local HTTP server that serves a JSON file. They
 * cover the date tabs and their order, event statuses, the cache window, error toasts, the
 * six-hour rule for ended events, the link chooser and the Cast path. A reply maps each date key
 * to an array of events, each with title, type, start and end times in seconds, and a
 * channel_list. The activity keeps its events in static lists, so every test tracks the screens it
 * opens and closes them, and the server, after it runs.
 */
package com.velnelor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.velnelor.live.activity.EventsActivity;
import events.EventsServer;
import com.velnelor.live.activity.ExpandedControlsActivity;
import com.velnelor.live.db.ChannelDatabase;
import com.velnelor.live.model.Event;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * The current time in seconds, the unit the test replies use; day() turns it back into
     * milliseconds for formatting.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private final String today = day(0);
    private final String tomorrow = day(1);
    private HttpServer server;
    private Path file;

    /**
     * Every screen this class has built, so that launchAndWait and close can tear them down;
     * launchAndWait keeps at most one at a time.
     */
    private final List<ActivityController<EventsActivity>> launched = new ArrayList<>();

    /** Closes the screens and the server, since the events lists are static and outlive a screen. */
    @After
    public void close() {
        closeScreen();
        // server is null when a test never served, or stopped and cleared it itself.
        if (server != null) server.stop(0);
    }

    private void closeScreen() {
        // Runs each screen through pause, stop and destroy before the list is emptied.
        for (ActivityController<EventsActivity> screen : launched) screen.pause().stop().destroy();
        launched.clear();
    }

    private String day(int offset) {
        // Adds whole days of 86400 seconds, so offset 1 formats the date 24 hours ahead in the
        // default time zone.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format((now + offset * 86400L) * 1000);
    }

    private static JSONObject event(String title, long start, long end, JSONObject... channels) throws Exception {
        // Builds one event in the reply format; the type is always Football, and channel_list
        // holds the given channels in order.
        return new JSONObject().put("title", title).put("type", "Football").put("start", start).put("end", end)
                .put("channel_list", new JSONArray(Arrays.asList(channels)));
    }

    private static JSONObject channel(String name, String... links) throws Exception {
        return new JSONObject().put("name", name).put("links", new JSONArray(Arrays.asList(links)));
    }

    /** Two dates, the later one first: tomorrow's upcoming event, then today's live, ended and recent events. */
    private String twoDates() throws Exception {
        JSONObject reply = new JSONObject();
        // Tomorrow's event starts 86400 s from now and ends 90000 s, 25 hours, from now, so it is
        // upcoming; it has no channels.
        reply.put(tomorrow, new JSONArray().put(event("Next Match", now + 86400, now + 90000)));
        // Today: Live Match runs from an hour ago to an hour ahead. Old Match ended 25200 s (7 h)
        // ago. Recent Match ended 18000 s (5 h) ago. The two ended events sit either side of the
        // six-hour cutoff.
        reply.put(today, new JSONArray()
                .put(event("Live Match", now - 3600, now + 3600, channel("Sky", "http://a/1.m3u8", "http://a/2.m3u8")))
                .put(event("Old Match", now - 36000, now - 25200, channel("Sky", "http://a/1.m3u8")))
                .put(event("Recent Match", now - 21600, now - 18000, channel("Sky", "http://a/1.m3u8"))));
        return reply.toString();
    }

    /** Serves the reply from the events stand-in server and points the events URL setting at it. */
    private void serve(String reply) throws Exception {
        // The server reads this temp file, so a test can change the reply later just by rewriting
        // the file.
        file = Files.createTempFile("events", ".json");
        Files.writeString(file, reply);
        // Port 0 lets the system pick a free port, which the next line reads back into the URL
        // setting.
        server = EventsServer.start(file, 0);
        prefs.edit().putString("eventsUrl", "http://localhost:" + server.getAddress().getPort() + "/events").apply();
    }

    private EventsActivity launchAndWait() throws InterruptedException {
        closeScreen();
        // setup creates, starts and resumes the screen, which begins the fetch.
        launched.add(Robolectric.buildActivity(EventsActivity.class).setup());
        EventsActivity activity = launched.get(0).get();
        // Waits up to 200 × 50 ms, 10 s, for the progress bar to hide, idling the main looper each
        // round so the reply callback can run there.
        for (int i = 0; i < 200 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs any work posted after the bar was hidden.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ExpandableListView page(EventsActivity activity, int index) {
        // Matches pages by the section number in their arguments rather than by their place in the
        // fragment manager.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof EventsActivity.EventsFragment && fragment.getArguments().getInt(EventsActivity.EventsFragment.ARG_SECTION_NUMBER) == index)
                return (ExpandableListView) fragment.getView();
        throw new AssertionError("no page " + index);
    }

    private static String event(EventsActivity activity, int page, int group) {
        // The page's adapter holds Event objects as groups, so a group position maps straight to
        // an event name.
        return ((Event) page(activity, page).getExpandableListAdapter().getGroup(group)).getName();
    }

    @Test
    public void fetchesSortedDateTabsWithStatusesAndOpensOnTheFirstLiveOrUpcomingEvent() throws Exception {
        serve(twoDates());
        EventsActivity activity = launchAndWait();
        // getDates is static and lists the date keys in date order, today first.
        assertEquals(Arrays.asList(today, tomorrow), EventsActivity.getDates());
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals(today, activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals(1, activity.viewPager.getCurrentItem());
        // On today's page, the live event is group 0.
        assertEquals("Live Match", event(activity, 0, 0));
        assertEquals("Next Match", event(activity, 1, 0));
        String[] statuses = new String[4];
        // Statuses are placed by event name, since the order of getEvents is not checked here;
        // both ended events read MATCH OVER whichever side of six hours they are.
        for (Object e : EventsActivity.getEvents()) {
            Event ev = (Event) e;
            statuses[Arrays.asList("Next Match", "Live Match", "Old Match", "Recent Match").indexOf(ev.getName())] = ev.getStatus();
        }
        assertEquals(Arrays.asList("UPCOMING", "LIVE", "MATCH OVER", "MATCH OVER"), Arrays.asList(statuses));
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.textview_time)).getText().toString().endsWith(")"));
        // A successful fetch stores its time and the raw reply text as the cache.
        assertTrue(prefs.getLong("lastEventsTime", 0) > 0);
        // twoDates is rebuilt from the same now, so it produces the same text the server sent.
        assertEquals(twoDates(), prefs.getString("eventCache", null));
        // The mini controller must be a fragment rather than a view with that id, and the pager
        // must be laid out with a nonzero height.
        assertTrue(activity.findViewById(R.id.cast_minicontroller) == null && activity.getSupportFragmentManager().findFragmentById(R.id.cast_mini_controller) instanceof MiniControllerFragment && activity.viewPager.getHeight() > 0);
    }

    @Test
    public void aRelaunchWithinTheCacheMinutesUsesTheCacheAndALaterOneFetches() throws Exception {
        serve(twoDates());
        launchAndWait();
        Files.writeString(file, "{}");
        // This launch falls inside the cache window, so it shows the two cached tabs even though
        // the file now serves {}.
        EventsActivity cached = launchAndWait();
        assertEquals(2, cached.tabLayout.getTabCount());
        assertEquals(View.GONE, cached.errorLayout.getVisibility());

        // Dating the last fetch back 30 minutes, the default lifetime, makes the next launch fetch
        // again; it gets the empty reply and shows the error view.
        prefs.edit().putLong("lastEventFetchTime", System.currentTimeMillis() - 30 * 60000).apply();
        EventsActivity fetched = launchAndWait();
        assertEquals(View.VISIBLE, fetched.errorLayout.getVisibility());
    }

    @Test
    public void anEmptyOrBadReplyShowsTheErrorViewAndKeepsTheCache() throws Exception {
        // The cache is primed with the text "null" so the test can tell whether it was
        // overwritten.
        prefs.edit().putString("eventCache", "null").apply();
        // An empty object has no dates, so the error view shows, the tabs hide and the cache keeps
        // its old text.
        serve("{}");
        EventsActivity empty = launchAndWait();
        assertEquals(View.VISIBLE, empty.errorLayout.getVisibility());
        assertEquals(View.GONE, empty.tabLayout.getVisibility());
        assertEquals("null", prefs.getString("eventCache", null));

        // Text that is not JSON gives the parse-failure toast with code 604.
        Files.writeString(file, "not json");
        EventsActivity bad = launchAndWait();
        assertEquals("Failed To Parse Response 604", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, bad.errorLayout.getVisibility());
    }

    @Test
    public void aFailedFetchShowsTheErrorViewAndToast() throws Exception {
        serve("{}");
        // Stopping the server before launch makes the request fail, giving the fetch-error toast
        // with code 607; clearing the field keeps close from stopping it twice.
        server.stop(0);
        server = null;
        EventsActivity activity = launchAndWait();
        assertEquals("Error Fetching Data 607", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void datesSortInDateOrderWithUnparseableKeysAfter() throws Exception {
        JSONObject reply = new JSONObject();
        // The keys are out of order and one is not a date; a fresh lastEventFetchTime makes the
        // screen use this cache, with no server involved.
        for (String key : new String[]{"02-01-2027", "Extra", "01-01-2027"})
            reply.put(key, new JSONArray().put(event(key, now + 100, now + 200)));
        prefs.edit().putString("eventCache", reply.toString()).putLong("lastEventFetchTime", System.currentTimeMillis()).apply();
        launchAndWait();
        // Date keys sort by day, and the key that does not parse as a date goes last.
        assertEquals(Arrays.asList("01-01-2027", "02-01-2027", "Extra"), EventsActivity.getDates());
    }

    @Test
    public void eventsEndedOverSixHoursAgoStayClosed() throws Exception {
        serve(twoDates());
        ExpandableListView list = page(launchAndWait(), 0);
        // Clears the analytics events recorded so far so that only the click's event is checked.
        FirebaseAnalytics.getInstance(list.getContext()).events.clear();
        // Group 1 ended 7 hours ago, beyond six, so the click keeps it closed, shows a toast and
        // logs DisabledEventClicked.
        list.performItemClick(null, 1, 1);
        assertFalse(list.isGroupExpanded(1));
        assertEquals("Event Ended. The Live Stream Is No Longer Available", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("DisabledEventClicked"), FirebaseAnalytics.getInstance(list.getContext()).events);
        // Group 2 ended 5 hours ago, inside the six-hour window, so it expands.
        list.performItemClick(null, 2, 2);
        assertTrue(list.isGroupExpanded(2));
    }

    private static String[] chooserItems(AlertDialog dialog) {
        ListView items = dialog.getListView();
        String[] labels = new String[items.getAdapter().getCount()];
        // Reads each label from the dialog's list adapter, in order.
        for (int i = 0; i < labels.length; i++) labels[i] = items.getAdapter().getItem(i).toString();
        return labels;
    }

    /** Taps the channel of today's live event, which has two links, and returns the chooser it opens. */
    private static AlertDialog tapLiveMatchChannel(ExpandableListView list) {
        // Expands the live event and clicks flat position 1, its first child row, the Sky channel.
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int which) {
        ListView items = dialog.getListView();
        // Clicking through the list view runs the dialog's item listener; the idle lets the
        // resulting start or Cast load finish.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChannelWithTwoLinksOpensAChooserAndPlaysTheChosenLink() throws Exception {
        serve(twoDates());
        EventsActivity activity = launchAndWait();
        ExpandableListView list = page(activity, 0);
        AlertDialog chooser = tapLiveMatchChannel(list);
        // Labels are numbered from 1; choosing index 1 opens the second URL in a viewer.
        assertEquals(Arrays.asList("Link 1", "Link 2"), Arrays.asList(chooserItems(chooser)));
        choose(chooser, 1);
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("http://a/2.m3u8", played.getDataString());

        // With a connected session, choosing index 0 loads the first link on the remote client and
        // opens the expanded controls instead of a viewer.
        CastSession session = new CastSession();
        session.connected = true;
        CastContext.getSharedInstance(activity).getSessionManager().currentCastSession = session;
        try {
            choose(tapLiveMatchChannel(list), 0);
            assertEquals("http://a/1.m3u8", session.getRemoteMediaClient().loaded.get(0).getContentId());
            assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            CastContext.getSharedInstance(activity).getSessionManager().currentCastSession = null;
        }
    }

    @Test
    public void databaseLinksOfTheSameChannelFollowWithoutNullDescriptions() throws Exception {
        ChannelDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication());
        // The database channel " SKY " has padding and other capitals, yet its links join the
        // event channel Sky after the event's own two links.
        db.getWritableDatabase().execSQL("INSERT INTO channels (id, category_id, type, name, logo) VALUES (?, ?, ?, ?, ?)",
                new Object[]{7, 1, "http", " SKY ", ""});
        // The second link's description is the text "null", which the chooser leaves off: Link 3
        // shows (HD), while Link 4 has no suffix.
        for (Object[] link : new Object[][]{{"http://db/hd", "HD"}, {"http://db/sd", "null"}})
            db.getWritableDatabase().execSQL("INSERT INTO links (url, channel_id, description, enabled) VALUES (?, 7, ?, 1)", link);
        // Closing this helper leaves the rows on disk for the activity's own database access.
        db.close();
        serve(twoDates());
        EventsActivity activity = launchAndWait();
        ExpandableListView list = page(activity, 0);
        AlertDialog chooser = tapLiveMatchChannel(list);
        assertEquals(Arrays.asList("Link 1", "Link 2", "Link 3 (HD)", "Link 4"), Arrays.asList(chooserItems(chooser)));
        // Index 3 is the fourth label, the sd link from the database.
        choose(chooser, 3);
        assertEquals("http://db/sd", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aChannelWithOneLinkPlaysAtOnceAndAnEventWithoutChannelsStaysClosed() throws Exception {
        serve(twoDates());
        EventsActivity activity = launchAndWait();
        ExpandableListView today = page(activity, 0);
        // Group 2 is Recent Match, whose one channel has one link; with groups 0 and 1 closed, its
        // child sits at flat position 3 and plays at once, with no chooser.
        today.expandGroup(2);
        today.performItemClick(null, 3, 0);
        assertEquals("http://a/1.m3u8", shadowOf(activity).getNextStartedActivity().getDataString());

        ExpandableListView tomorrow = page(activity, 1);
        // Tomorrow's event has no channels, so a click keeps it closed, shows a toast and starts
        // no activity.
        tomorrow.performItemClick(null, 0, 0);
        assertFalse(tomorrow.isGroupExpanded(0));
        assertEquals("No Channels Available For This Event!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
