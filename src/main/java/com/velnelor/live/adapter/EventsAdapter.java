/*
 * Adapter for an expandable list where each group is an Event and its children are that event's
 * channels, drawn with the platform's built-in two-line and one-line item layouts. refresh
 * recomputes each event's status text from the current time and tells the list to redraw.
 * Positions serve as ids, and the ids are declared unstable.
 */
package com.velnelor.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velnelor.live.model.Event;
import com.velnelor.live.model.EventChannel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The events of one date, each expanding to its channels.
 */
public class EventsAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final List<Event> events;

    public EventsAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
    }

    /** Sets each status again from the clock, with the bounds that parseEvents uses, and redraws. */
    public void refresh() {
        long now = System.currentTimeMillis();
        for (Event event : events) {
            // An event missing its start or end time keeps whatever status it already had.
            if (event.getStartTime() == 0 || event.getEndTime() == 0)
                continue;
            // Both bounds count as LIVE; e.g. start 1000, end 2000: now 999 gives UPCOMING, 1000
            // to 2000 LIVE, 2001 MATCH OVER.
            event.status = now < event.getStartTime() ? "UPCOMING" : now > event.getEndTime() ? "MATCH OVER" : "LIVE";
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return events.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return events.get(groupPosition).getChannels().size();
    }

    @Override
    public Event getGroup(int groupPosition) {
        return events.get(groupPosition);
    }

    @Override
    public EventChannel getChild(int groupPosition, int childPosition) {
        return events.get(groupPosition).getChannels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is only the position, so it changes when the list changes; hasStableIds
        // returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only when there is none.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        Event event = getGroup(groupPosition);
        // A new formatter per row picks 24-hour or am/pm time for each event; Locale.US keeps the
        // digits and AM/PM markers the same whatever the device locale.
        SimpleDateFormat time = new SimpleDateFormat(event.is24hr ? "HH:mm" : "hh:mm a", Locale.US);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(event.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(event.getType() + " | "
                + time.format(event.getStartTime()) + " - " + time.format(event.getEndTime()) + " | " + event.getStatus());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only when there is none.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every channel row can be selected.
        return true;
    }
}
