/*
 * Holds one channel row together with its links, as ChannelDatabase builds it; every field is set
 * once in the constructor.
 */
package com.velnelor.live.model;

import java.util.List;

/**
 * A channel of the channels table with its stream links.
 */
public class Channel {
    public final int id;
    public final int categoryId;
    public final String type;
    public final String name;
    /**
     * Keeps the list it was given rather than a copy, so later changes to that list show here.
     */
    public final List<StreamLink> links;
    public final String logo;

    public Channel(int id, int categoryId, String type, String name, List<StreamLink> links, String logo) {
        this.id = id;
        this.categoryId = categoryId;
        this.type = type;
        this.name = name;
        this.links = links;
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public List<StreamLink> getLinks() {
        return links;
    }
}
