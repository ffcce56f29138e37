package com.velnelor.live.util;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

/**
 * Gets the shared Cast context ready for the screen; without the Cast framework it stays unset.
 */
public class CastStateHelper {
    public final Context context;
    public CastContext castContext;

    public CastStateHelper(Context context) {
        this.context = context;
    }

    public void refresh() {
        try {
            castContext = CastContext.getSharedInstance(context);
        } catch (Exception e) {
            castContext = null;
        }
    }
}
