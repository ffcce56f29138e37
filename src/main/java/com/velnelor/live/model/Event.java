/*
 * Holds one scheduled event of a date tab and the channels that carry it. Every field but status
 * is fixed at construction. Status starts as an empty string and is assigned by the events screen;
 * the tests expect values such as LIVE, UPCOMING and MATCH OVER.
 */
package com.velnelor.live.model;

import java.util.ArrayList;

/**
 * One event of a date tab. Times are in milliseconds; status is set by whoever reads the clock.
 */
public class Event {
    public final String date;
    public final String name;
    public final String type;
    public final long startTime;
    public final long endTime;
    public final ArrayList<EventChannel> channels;
    public final boolean is24hr;
    /**
     * Starting empty rather than null means getStatus returns a string before any status is
     * assigned.
     */
    public String status = "";

    public Event(String date, String name, String type, long startTime, long endTime,
                 ArrayList<EventChannel> channels, boolean is24hr) {
        this.date = date;
        this.name = name;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        // The list is stored as passed, not copied.
        this.channels = channels;
        this.is24hr = is24hr;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public ArrayList<EventChannel> getChannels() {
        return channels;
    }

    public String getStatus() {
        return status;
    }
}
