// Stand-in for the Cast framework's RemoteMediaClient: records the media it is handed to play.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    public final List<MediaInfo> loaded = new ArrayList<>();

    public void load(MediaInfo media) {
        loaded.add(media);
    }
}
