/*
 * Application subclass that records itself in a static field on creation and builds one Volley
 * RequestQueue from the application context on first use, through which requests are added and
 * cancelled by tag.
 */
package com.velnelor.live;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue, made on first use.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until onCreate runs, so getInstance returns null before then.
        instance = this;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Uses the application context, so the queue does not hold on to any one activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    // Cancels every queued request that carries this tag.
    public void cancelPendingRequests(Object tag) {
        // With no queue built yet there is nothing to cancel, so none is created just for this.
        if (requestQueue != null)
            requestQueue.cancelAll(tag);
    }
}
