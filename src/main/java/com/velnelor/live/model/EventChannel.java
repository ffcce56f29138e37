package com.velnelor.live.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel that shows an event, read from one object of the event's channel_list:
 * {"name": "...", "links": ["...", ...]}.
 */
public class EventChannel {
    public final String name;
    public final List<String> links = new ArrayList<>();

    public EventChannel(JSONObject json) throws JSONException {
        name = json.getString("name");
        JSONArray array = json.optJSONArray("links");
        for (int i = 0; array != null && i < array.length(); i++)
            links.add(array.getString(i));
    }

    public String getName() {
        return name;
    }

    public List<String> getLinks() {
        return links;
    }
}
