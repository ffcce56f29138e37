package com.velnelor.live.util;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;

/**
 * Reads whether a Cast session is connected; false when the Cast framework is unavailable.
 */
public class CastStateHelper {
    public final Context context;
    public boolean connected;

    public CastStateHelper(Context context) {
        this.context = context;
    }

    public boolean refresh() {
        try {
            Session session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
            connected = session != null && session.isConnected();
        } catch (Exception e) {
            connected = false;
        }
        return connected;
    }
}
