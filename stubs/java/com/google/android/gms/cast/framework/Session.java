// Stand-in for the Cast framework's Session: a session with a receiver that is connected or not.
package com.google.android.gms.cast.framework;

public abstract class Session {
    public boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
