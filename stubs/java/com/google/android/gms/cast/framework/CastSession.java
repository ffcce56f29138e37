// Stand-in for the Cast framework's CastSession: its media client and the receiver's volume.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient client = new RemoteMediaClient();
    private double volume = 0.5;

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = Math.max(0, Math.min(1, volume));
    }
}
