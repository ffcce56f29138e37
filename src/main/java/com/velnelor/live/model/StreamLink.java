/*
 * Holds one row of the links table. The fields run in the same order as the columns
 * ChannelDatabase selects. Only url and description have getters; the others are read as public
 * fields.
 */
package com.velnelor.live.model;

/**
 * One playable link of a channel, as the links table holds it.
 */
public class StreamLink {
    public final int id;
    public final String url;
    /**
     * The owning channel's id, the same value as Channel.id for that channel.
     */
    public final int channelId;
    public final String description;
    public final String userAgent;
    public final String referer;
    public final String origin;
    public final String cookie;
    public final String flags;
    public final String drmKey;
    /**
     * Kept as the raw integer of the enabled column rather than converted to a boolean.
     */
    public final int enabled;

    public StreamLink(int id, String url, int channelId, String description, String userAgent, String referer,
                      String origin, String cookie, String flags, String drmKey, int enabled) {
        this.id = id;
        this.url = url;
        this.channelId = channelId;
        this.description = description;
        this.userAgent = userAgent;
        this.referer = referer;
        this.origin = origin;
        this.cookie = cookie;
        this.flags = flags;
        this.drmKey = drmKey;
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
