/*
 * Loads a date-keyed JSON schedule of sports events and shows one tab per date, each tab listing
 * that date's events with their channels. The schedule comes from a copy cached in shared
 * preferences, or from a POST to the configured events URL when that copy is missing or older than
 * the configured number of minutes. parseEvents fills the static dates and events lists, which
 * EventsFragment and SectionsPagerAdapter read directly, so parsing must finish before the pager
 * adapter is set. A channel click merges the event channel's links with those of a same-named
 * database channel and hands the chosen link back through ResultCallback. A one-second Handler
 * loop updates a clock view and posts a TimeTickEvent on EventBus so resumed fragments refresh
 * their lists.
 */
package com.velnelor.live.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velnelor.live.CustomTabLayout;
import com.velnelor.live.MyApplication;
import com.velnelor.live.R;
import com.velnelor.live.ResultCallback;
import com.velnelor.live.adapter.EventsAdapter;
import com.velnelor.live.db.ChannelDatabase;
import com.velnelor.live.model.Channel;
import com.velnelor.live.model.Event;
import com.velnelor.live.model.EventChannel;
import com.velnelor.live.model.StreamLink;
import com.velnelor.live.util.ActivityResultHandler;
import com.velnelor.live.util.ApiRequest;
import com.velnelor.live.util.AppConfig;
import com.velnelor.live.util.Banner;
import com.velnelor.live.util.CastStateHelper;
import com.velnelor.live.util.ConsentStore;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity implements ResultCallback {
    public CustomTabLayout tabLayout ;
    public ViewPager viewPager ;
    public ProgressBar progressBar ;
    public LinearLayout errorLayout ; public TextView disclaimerText ;
    public static FirebaseAnalytics analytics ;
    /**
     * Database channels loaded in onCreate; static so fragment click handlers can match event
     * channels against them by name.
     */
    public static ArrayList<Channel> channels;
    public ProgressDialog progressDialog;
    public AppConfig appConfig;
    public ConsentStore consentStore;
    public Context context;
    public SharedPreferences prefs ;
    /**
     * Distinct event dates in sorted order, one per tab; replaced on every parse and read by the
     * pager adapter and fragments.
     */
    public static List<String> dates;
    /**
     * All parsed events across every date; each fragment keeps only those whose date equals its
     * tab's date.
     */
    public static List<Event> events;
    public CastStateHelper stateHelper;
    /**
     * Clock loop created in parseEvents; stays null until a parse runs, which the null checks in
     * onPause and onResume rely on.
     */
    public Runnable timeUpdater;
    public Handler timeHandler ;
    public ChannelDatabase dbHelper ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setSubtitle("Live Sports Events");
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        progressBar = findViewById(R.id.progressbar);
        errorLayout = findViewById(R.id.linearlayout_error);
        disclaimerText = findViewById(R.id.textview_disclaimer);
        progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        appConfig = new AppConfig(this);
        consentStore = new ConsentStore(getApplicationContext());
        context = this ;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        stateHelper = new CastStateHelper(context);

        analytics = FirebaseAnalytics.getInstance(this);

        dbHelper = new ChannelDatabase(this);
        channels = new ArrayList<>();
        channels.addAll(dbHelper.getAllChannels());

        // The raw response string of the last successful parse, together with the time it was
        // fetched.
        String cachedEvents = prefs.getString("eventCache",null);
        long lastEventFetchTime = prefs.getLong("lastEventFetchTime",0);
        // Refetch when there is no cache, when the literal string "null" was stored, or when the
        // cache age reaches getEventCacheMinutes times 60000 ms; for example, 30 minutes gives
        // 1,800,000 ms. A missing fetch time reads as 0, so the age check then always passes.
        if(cachedEvents==null || cachedEvents.equals("null") || (System.currentTimeMillis()-lastEventFetchTime>=appConfig.getEventCacheMinutes()*60000)) {
            progressBar.setVisibility(View.VISIBLE);
            Request eventsRequest = new ApiRequest(Request.Method.POST, appConfig.getEventsUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);
                            try{
                                parseEvents(true,response);
                                // The fetch time is stored only after a successful parse, so a
                                // failed parse leaves the cache stale and the next launch fetches
                                // again.
                                prefs.edit().putLong("lastEventFetchTime",System.currentTimeMillis()).apply();
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                                Toast.makeText(context, "Failed To Parse Response 604", Toast.LENGTH_SHORT).show();
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                            catch (ParseException e){
                                e.printStackTrace();
                                Toast.makeText(context, "Failed To Parse Response 610", Toast.LENGTH_SHORT).show();
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(context, "Failed To Parse Response 601", Toast.LENGTH_SHORT).show();
                                errorLayout.setVisibility(View.VISIBLE);
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // Shows the HTTP status when the server answered; with no response at
                            // all, a fixed code is shown.
                            if(error.networkResponse!=null)
                                Toast.makeText(context, "Error Fetching Data " + error.networkResponse.statusCode, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, "Error Fetching Data 607", Toast.LENGTH_SHORT).show();
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
            ){
                @Override
                public Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<>() ;
                    String keyString = Banner.getAppKey(getActivityContext(EventsActivity.this));
                    String packageName = context.getPackageName() ;
                    long now = System.currentTimeMillis() ;
                    String path = ""+now ;
                    String b64one = Banner.encode(path);
                    path = packageName+"$"+keyString+"$"+now+"$"+prefs.getString("rapidID","")+"$54" ;
                    String b64two = b64one+"$"+path;
                    String yekStr = Base64.encodeToString(b64two.getBytes(),Base64.DEFAULT);
                    params.put("ALLOW",yekStr);
                    return params;
                }
            };
            // The tag lets onDestroy cancel this request through cancelPendingRequests(this).
            eventsRequest.setTag(this);
            MyApplication.getInstance().addToRequestQueue(eventsRequest);

        }
        else {
            try {
                // The cached path passes false so lastEventsTime is not rewritten from response
                // headers of an unrelated request. A failure here is only printed; no error layout
                // or toast appears.
                parseEvents(false,cachedEvents);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Any failure while inflating the cast mini controller is only logged, so the screen still
        // opens without it.
        stateHelper.refresh();
        ViewStub castStub = findViewById(R.id.cast_minicontroller);
        try {
            castStub.inflate();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

    }


    /**
     * True only when a current cast session exists and reports connected. Any exception, for
     * example from getting the shared CastContext, yields false.
     */
    public final boolean isCastConnected(Context context){
        boolean isConnected=false ;
        try {
            Session cast = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
            if(cast!=null && cast.isConnected())
                isConnected=true ;
            else
                isConnected=false ;



        }
        catch (Exception e){
        }

        return isConnected ;
    }

    /**
     * Static accessors that expose instance fields and the shared static lists to nested classes
     * and other callers.
     */
    public static ProgressBar getProgressBar(EventsActivity activity){
        return activity.progressBar ;
    }
    public static LinearLayout getErrorLayout(EventsActivity activity){
        return activity.errorLayout ;
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static ArrayList<Channel> getChannels(){
        return channels ;
    }

    public static void parseEventsFrom(EventsActivity activity, boolean writeDate, String response) throws ParseException, JSONException {
        activity.parseEvents(writeDate,response);
    }

    public static SharedPreferences getPrefs(EventsActivity activity){
        return activity.prefs ;
    }

    public static Context getActivityContext(EventsActivity activity){
        return activity.context ;
    }

    public static Runnable getTimeUpdater(EventsActivity activity){
        return activity.timeUpdater ;
    }

    public static Handler getTimeHandler(EventsActivity activity){
        return activity.timeHandler ;
    }

    public static List<String> getDates(){
        return dates ;
    }
    public static List<Event> getEvents(){
        return events ;
    }

    /**
     * Rebuilds the static dates and events lists from a JSON object whose keys are dates and whose
     * values are arrays of events. It then configures the tabs and pager, selects a tab, and
     * starts the clock loop. With writeCache true, the Date header of the last response seen by
     * ApiRequest is stored as lastEventsTime.
     */
    public final void parseEvents(boolean writeCache, String response) throws ParseException, JSONException {

        if(writeCache) {
            String timeToWrite = ApiRequest.responseHeaders.get("date");
            long updateTime = Banner.parseDate(timeToWrite);
            prefs.edit().putLong("lastEventsTime", updateTime).apply();
        }
        JSONObject jObject = new JSONObject(response);
        Iterator<String> dateIterator = jObject.keys();
        dates = new ArrayList();


        events = new ArrayList();
        boolean is24hr = DateFormat.is24HourFormat(this);


        while (dateIterator.hasNext()) {
            String activeDate = dateIterator.next();

            JSONArray eventsInDate = jObject.getJSONArray(activeDate);
            for (int j = 0; j < eventsInDate.length(); j++) {
                JSONObject activeEvent = eventsInDate.getJSONObject(j);
                String name = activeEvent.getString("title").replace("\\n", "\n");
                String eventType = activeEvent.getString("type");
                // Start and end arrive in seconds and are converted to ms; a missing field gives
                // 0, which leaves the status as an empty string.
                long sta = 1000 * activeEvent.optLong("start", 0);
                long en = 1000 * activeEvent.optLong("end", 0);
                long now = System.currentTimeMillis();

                String type = "";
                // Status is fixed at parse time. For example, with start 1000 s and end 2000 s
                // (1,000,000 and 2,000,000 ms), a now of 1,500,000 ms gives LIVE, a now of 900,000
                // ms gives UPCOMING, and a now of 2,100,000 ms gives MATCH OVER.
                if (sta != 0 && en != 0) {
                    if (now < sta)
                        type = "UPCOMING";
                    else if (now > en)
                        type = "MATCH OVER";
                    else
                        type = "LIVE";
                }

                // The disable flag logged here uses the same 6-hour threshold (21,600,000 ms after
                // end) as the group-click check in EventsFragment.
                Log.i("mytag", "title: " + name + ", start: " + sta + ", end: " + en + ", now: " + now + ", disable: " + (System.currentTimeMillis() - en > 3600 * 6 * 1000));

                JSONArray channelList = activeEvent.getJSONArray("channel_list");
                ArrayList<EventChannel> eventChannels = new ArrayList<>();
                for (int i = 0; i < channelList.length(); i++) {
                    JSONObject temp = channelList.getJSONObject(i);
                    eventChannels.add(new EventChannel(temp));
                }


                Event tempEvent = new Event(activeDate, name, eventType, sta, en, eventChannels, is24hr);
                tempEvent.status = type;
                events.add(tempEvent);


            }

        }
        // Dates are collected from events, so a date key with an empty array gets no tab; the
        // order is that of first appearance until the sort below.
        for (int i = 0; i < events.size(); i++) {
            String dateToAdd = events.get(i).getDate();
            if (!dates.contains(dateToAdd)) {
                dates.add(dateToAdd);
            }
        }

        // No events at all: the tabs and disclaimer are hidden and the error layout is shown. The
        // cache is not written in this case.
        if (dates.size() == 0) {
            tabLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            disclaimerText.setVisibility(View.GONE);

        } else {
            disclaimerText.setVisibility(View.VISIBLE);

            tabLayout.setTabNumbers(dates.size());

            // Sorts by the parsed dd-MM-yyyy value, so a December day sorts before a January day
            // of the next year, though plain string order would reverse them. If either string
            // fails to parse, a case-insensitive string comparison is used instead.
            Collections.sort(dates, new Comparator<String>() {
                public int compare(String date1, String date2) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        return sdf.parse(date1).compareTo(sdf.parse(date2));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return date1.compareToIgnoreCase(date2);
                    }
                }
            });
            // Created only after dates is filled and sorted, because getCount and getPageTitle
            // read the static list directly.
            SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            viewPager.setAdapter(sectionsPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            // Caches the response only when it produced at least one tab; the cached path rewrites
            // the same string.
            prefs.edit().putString("eventCache",response).apply();

        }
        final TextView timeView = findViewById(R.id.textview_time);
        timeView.setVisibility(View.VISIBLE);

        // The first event in parse order that is LIVE, UPCOMING or whose status begins with Starts
        // selects the tab matching its start time formatted as dd-MM-yyyy in the default time
        // zone. The outer break stops after that first event, even when no tab matches.
        for (int i = 0; i < events.size(); i++) {
            Event temp = events.get(i);
            String type = temp.getStatus();
            if (type.equals("LIVE") || type.equals("UPCOMING") || type.startsWith("Starts")) {
                long timeLong = temp.getStartTime();
                SimpleDateFormat sdff = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                String dateToCheck = sdff.format(timeLong);
                Log.i("mytag", "live event found: " + dateToCheck);


                for (int i2 = 0; i2 < dates.size(); i2++) {
                    if (dates.get(i2).equals(dateToCheck)) {
                        viewPager.setCurrentItem(i2);
                        break;
                    }
                }
                break;
            }
        }

        // Created on the calling thread's looper, which here is the main thread from onCreate or a
        // Volley response.
        timeHandler = new Handler() ;
        timeUpdater = new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis() ;
                String df = "" ;

                Format dateFormat ;

                // Re-checks the 24-hour setting each tick, so a change in system settings shows up
                // within a second.
                if(DateFormat.is24HourFormat(EventsActivity.this)){
                    df = "dd MMM, yyyy - HH:mm:ss" ;
                    dateFormat = new SimpleDateFormat(df,Locale.US);

                }
                else {
                    df = "dd MMM, yyyy - hh:mm:ss a"  ;
                    dateFormat = new SimpleDateFormat(df,Locale.US);

                }
                timeView.setText(dateFormat.format(now) + "(" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")");
                EventBus.getDefault().post(new TimeTickEvent());
                // Reschedules itself every 1000 ms. onPause removes the pending run and onResume
                // posts it again.
                timeHandler.postDelayed(timeUpdater,1000);

            }
        } ;
        timeHandler.post(timeUpdater);

    }

    /**
     * Fragments call this through their static listener; opening the channel is delegated to
     * ActivityResultHandler.
     */
    @Override
    public void onResult(Channel channel, StreamLink link) {
        ActivityResultHandler h = new ActivityResultHandler(this);
        h.openChannel(channel,link);
    }

    /**
     * Tab page for one date. The listener is static, so it is shared by all instances: it is set
     * by whichever fragment attached last and cleared on any detach.
     */
    public static class EventsFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";
        public static ResultCallback listener ;
        public List<Event> events ;
        public EventsAdapter adapter ;
        public Context context ;


        public EventsFragment() {

        }

        public static Context getActivityContext(EventsFragment fragment){
            return fragment.context ;
        }

        public static List<Event> getEventList(EventsFragment fragment){
            return fragment.events ;
        }

        /**
         * The index is kept in the arguments so a recreated fragment still knows which entry of
         * the static dates it shows.
         */
        public static EventsFragment createInstance(int idx){
            EventsFragment fragment = new EventsFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, idx);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Does nothing while no fragment is attached, since onDetach clears the listener.
         */
        public static void selectChannel(Channel channel, StreamLink link){
            if(listener!=null)
                listener.onResult(channel,link);
        }

        /**
         * The host activity must implement ResultCallback; any other host fails at attach with a
         * RuntimeException.
         */
        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            if (context instanceof ResultCallback) {
                listener = (ResultCallback) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement ResultCallback");
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            context = getActivity();
            View rootView = inflater.inflate(R.layout.fragment_events, container, false);
            final ExpandableListView listView = rootView.findViewById(R.id.listview);
            int i = getArguments().getInt(ARG_SECTION_NUMBER);
            events = new ArrayList<>();


            // Keeps events whose date equals this tab's date. This assumes dates is set and has an
            // entry at index i, which holds when the pager was built from it.
            if (EventsActivity.getEvents() != null)
                for (int j = 0; j < EventsActivity.events.size(); j++) {
                    Event cur = EventsActivity.events.get(j);
                    if (cur.getDate()!=null && EventsActivity.dates.get(i) != null && cur.getDate().equals(EventsActivity.dates.get(i))) {
                        events.add(cur);
                    }
                }
            adapter = new EventsAdapter(getContext(), events);
            listView.setAdapter(adapter);
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    Event currentEvent = getEventList(EventsFragment.this).get(groupPosition);
                    // An event marked MATCH OVER whose end is more than 21,600,000 ms (6 hours) in
                    // the past is blocked. The click is consumed so the group does not expand, a
                    // toast is shown and an analytics event is logged.
                    if(currentEvent.getStatus().equals("MATCH OVER") && (System.currentTimeMillis()-currentEvent.getEndTime())>3600*6*1000) {
                        Toast.makeText(context, "Event Ended. The Live Stream Is No Longer Available", Toast.LENGTH_LONG).show();
                        getAnalytics().logEvent("DisabledEventClicked",null);
                        return true;
                    }
                    return false;
                }
            });
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Turns each of the event channel's URL strings into a StreamLink numbered 1,
                    // 2, 3 in order, with the remaining constructor arguments fixed.
                    EventChannel currentChannel = getEventList(EventsFragment.this).get(groupPosition).getChannels().get(childPosition);
                    List<StreamLink> links = new ArrayList<>() ;
                    for(String s: currentChannel.getLinks()){
                        links.add(new StreamLink(links.size()+1,s,43,"","","","","","1,1,1,1,1,1,1,1,1","",1));
                    }
                    Channel matchingChannel = null ;
                    // Takes the first database channel whose trimmed name equals the event channel
                    // name, ignoring case, and appends its links after the event's own, so the
                    // event links keep the lower chooser numbers.
                    for(int i = 0 ; i < EventsActivity.getChannels().size();i++){
                        if(channels.get(i).getName().trim().equalsIgnoreCase(currentChannel.getName())){
                            matchingChannel = channels.get(i);
                            Toast.makeText(context, "channel found in db", Toast.LENGTH_SHORT).show();
                            links.addAll(matchingChannel.getLinks());
                            break;
                        }
                    }
                    // Without a database match, a placeholder Channel with -1 ids and the event
                    // channel's name is passed on with the event's links.
                    if(matchingChannel==null){
                        matchingChannel = new Channel(-1,-1,"http",currentChannel.getName(),null,"");


                    }
                    final Channel selected = matchingChannel ;

                    // No links means only a toast. Exactly one link opens at once. More than one
                    // opens a chooser whose index maps directly to links.
                    if (links.size() == 0)
                        Toast.makeText(EventsActivity.EventsFragment.this.getContext(), "Channel Not Available", Toast.LENGTH_SHORT).show();
                    else {
                        if(links.size()>1) {
                            // Labels read Link n, with the description in parentheses unless it is
                            // empty or the string "null"; for example, a second link described as
                            // HD becomes Link 2 (HD).
                            String[] items = new String[links.size()];
                            for(int x=0;x<links.size();x++){
                                String alias = "Link "+(x+1);
                                String description = links.get(x).getDescription();
                                if(!description.equals("null") && !description.isEmpty())
                                    alias+=" ("+description+")";
                                items[x] = alias ;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("We have got multiple links for "+matchingChannel.getName()+". Please select one").setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectChannel(selected,links.get(which));
                                }
                            }).show();
                        }
                        else{
                            selectChannel(selected,links.get(0));
                        }

                    }
                    // Always consumes the child click, whether or not a link was opened.
                    return true;
                }
            });

            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Index of the single open group, or -1 when none is open.
                public int lastExpanded = -1 ;
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Collapsing the previously open group keeps at most one event expanded at a
                    // time.
                    if(groupPosition!=lastExpanded){
                        listView.collapseGroup(lastExpanded);

                    }
                    // An event with no channels is collapsed right after expanding, with a toast,
                    // and nothing counts as open.
                    if(getEventList(EventsFragment.this).get(groupPosition).getChannels().size()==0) {
                        Toast.makeText(EventsActivity.EventsFragment.this.getContext(), "No Channels Available For This Event!",
                                Toast.LENGTH_SHORT).show();
                        listView.collapseGroup(groupPosition);
                        lastExpanded = -1 ;
                    }
                    else{
                        lastExpanded = groupPosition ;
                    }
                }
            });

            // Scrolls to the first LIVE event in this tab. The status is the one set at parse
            // time.
            for (int i2 = 0; i2 < events.size(); i2++) {
                Event current = events.get(i2);
                if (current.getStatus().equals("LIVE")) {
                    listView.setSelection(i2);
                    break;
                }
            }
            return rootView;
        }

        /**
         * Clearing the static listener here means a later selectChannel call is ignored until a
         * fragment attaches again.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            listener = null ;
        }

        /**
         * Registration is paired with onResume so only resumed fragments receive the one-second
         * ticks.
         */
        @Override
        public void onPause() {
            super.onPause();
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            EventBus.getDefault().register(this);
        }
        /**
         * Delivered on the main thread once per tick from the activity's clock loop, refreshing
         * the list.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateEvent(TimeTickEvent t) {
            if(adapter!=null)
                adapter.refresh();

        }

    }
    /**
     * One EventsFragment per entry of the static dates list, titled with that date string.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            return EventsFragment.createInstance(position);
        }

        @Override
        public int getCount() {

            return EventsActivity.getDates().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return EventsActivity.getDates().get(position);
        }
    }

    /**
     * Offers key events to the Cast framework first and dispatches normally when it does not
     * consume them. Any exception from getting CastContext falls back to normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            return CastContext.getSharedInstance(this).onDispatchVolumeKeyEventBeforeJellyBean(event)
                    || super.dispatchKeyEvent(event);
        }
        catch (Exception e){
            return super.dispatchKeyEvent(event);
        }
    }
    /**
     * Forwards only the request and result codes; the data intent is not passed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultHandler h = new ActivityResultHandler(this);
        h.handleResult(requestCode,resultCode);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("mytag","config canged");
        // Landscape uses fixed tabs; every other orientation scrolls them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabLayout.setTabMode(CustomTabLayout.MODE_FIXED);
        } else {

            tabLayout.setTabMode(CustomTabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Empty marker posted on EventBus each clock tick.
     */
    public class TimeTickEvent {}

    /**
     * Cancels the events request tagged with this activity in onCreate, so a late response does
     * not update a destroyed screen.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        if(MyApplication.getInstance()!=null)
            MyApplication.getInstance().cancelPendingRequests(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen. The result still comes from the superclass, so the home
        // press is not reported as handled here.
        if (id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clock loop while the activity is not visible; it is null if no parse has run
        // yet.
        if(timeHandler!=null)
            timeHandler.removeCallbacks(timeUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(timeHandler!=null)
            timeHandler.post(timeUpdater);
    }
}
