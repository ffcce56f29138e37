// Stand-in for the Cast framework's SessionManager: holds the current Cast session, which a receiver
// (here, a test) sets.
package com.google.android.gms.cast.framework;

public class SessionManager {
    public CastSession currentCastSession;

    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }
}
