// Stand-in for the Cast framework's CastContext (Google Play services, not served here): one shared
// context whose session manager holds the current Cast session; volume keys go to that session.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.KeyEvent;

public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext();
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** Volume keys change the connected session's volume by a tenth and are used up. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        CastSession session = sessionManager.getCurrentCastSession();
        int key = event.getKeyCode();
        if (session == null || !session.isConnected()
                || (key != KeyEvent.KEYCODE_VOLUME_UP && key != KeyEvent.KEYCODE_VOLUME_DOWN)) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            session.setVolume(session.getVolume() + (key == KeyEvent.KEYCODE_VOLUME_UP ? 0.1 : -0.1));
        return true;
    }
}
