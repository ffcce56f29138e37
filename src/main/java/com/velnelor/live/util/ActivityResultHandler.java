/*
 * Plays a chosen link either on a connected Cast device or in whichever installed app handles the
 * URL, and shows a toast when that app returns. openChannel asks the EventsActivity whether Cast
 * is connected. The external-app path starts the viewer with REQUEST_PLAY, so that handleResult
 * can recognise the reply when the activity passes it on.
 */
package com.velnelor.live.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.velnelor.live.activity.EventsActivity;
import com.velnelor.live.activity.ExpandedControlsActivity;
import com.velnelor.live.model.Channel;
import com.velnelor.live.model.StreamLink;

/**
 * Plays a picked link, on the Cast receiver when a session is connected, else in a viewer app,
 * and tells the user when the viewer returns.
 */
public class ActivityResultHandler {
    /**
     * The request code that handleResult matches; any other code reaching handleResult is ignored.
     */
    public static final int REQUEST_PLAY = 54;
    public final EventsActivity activity;

    public ActivityResultHandler(EventsActivity activity) {
        this.activity = activity;
    }

    public void openChannel(Channel channel, StreamLink link) {
        if (activity.isCastConnected(activity)) {
            // Loads the URL as a live stream on the current session's remote client and then opens
            // the expanded controls; the early return keeps the local viewer from also starting.
            CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession().getRemoteMediaClient()
                    .load(new MediaInfo.Builder(link.getUrl()).setStreamType(MediaInfo.STREAM_TYPE_LIVE).build());
            activity.startActivity(new Intent(activity, ExpandedControlsActivity.class));
            return;
        }
        try {
            // ACTION_VIEW with the raw URL lets the system choose a player; if none is installed,
            // the catch shows a toast naming the channel instead.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())), REQUEST_PLAY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No App Found To Play " + channel.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    public void handleResult(int requestCode, int resultCode) {
        // resultCode is never checked, so the toast appears whether the viewer reports success or
        // cancellation.
        if (requestCode == REQUEST_PLAY)
            Toast.makeText(activity, "Playback Ended", Toast.LENGTH_SHORT).show();
    }
}
