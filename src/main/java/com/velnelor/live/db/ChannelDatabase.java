/*
 * Stores channels and their playable links in a local SQLite file and reads them back as model
 * objects. onCreate builds the two tables once, with each links row pointing at its channel
 * through channel_id. getAllChannels walks the channels in id order and, for each row, calls
 * getLinks on the same open database handle, so every Channel is built already carrying its links,
 * also in id order.
 */
package com.velnelor.live.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnelor.live.model.Channel;
import com.velnelor.live.model.StreamLink;

import java.util.ArrayList;
import java.util.List;

/**
 * The local channels and their stream links.
 */
public class ChannelDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "channels.db";

    public ChannelDatabase(Context context) {
        // Schema version 1: the helper runs onCreate when the file has no tables yet, and runs
        // onUpgrade only if this number is raised.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY, category_id INTEGER, type TEXT, name TEXT, logo TEXT)");
        // Columns left out of an insert stay NULL, and Cursor.getString hands those back as null
        // to the StreamLink fields.
        db.execSQL("CREATE TABLE links (id INTEGER PRIMARY KEY, url TEXT, channel_id INTEGER REFERENCES channels(id), "
                + "description TEXT, user_agent TEXT, referer TEXT, origin TEXT, cookie TEXT, flags TEXT, drm_key TEXT, enabled INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Channel> getAllChannels() {
        SQLiteDatabase db = getReadableDatabase();
        List<Channel> channels = new ArrayList<>();
        // Cursor positions 0–4 follow this SELECT list, but the Channel constructor takes the
        // links before the logo, so index 4 goes last.
        try (Cursor c = db.rawQuery("SELECT id, category_id, type, name, logo FROM channels ORDER BY id", null)) {
            // Runs one extra links query per channel; an empty table gives an empty list, and a
            // channel without links gets an empty list, not null.
            while (c.moveToNext())
                channels.add(new Channel(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3),
                        getLinks(db, c.getInt(0)), c.getString(4)));
        }
        return channels;
    }

    /**
     * Takes the caller's open database so getAllChannels can reuse its handle inside its own
     * cursor loop.
     */
    public final List<StreamLink> getLinks(SQLiteDatabase db, int channelId) {
        List<StreamLink> links = new ArrayList<>();
        // The id is bound as text, and SQLite's integer affinity on channel_id makes "7" match
        // rows with 7; indices 0–10 feed the StreamLink constructor in the same order.
        try (Cursor c = db.rawQuery("SELECT id, url, channel_id, description, user_agent, referer, origin, cookie, flags, drm_key, enabled "
                + "FROM links WHERE channel_id = ? ORDER BY id", new String[]{String.valueOf(channelId)})) {
            while (c.moveToNext())
                links.add(new StreamLink(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getInt(10)));
        }
        return links;
    }
}
