// Stand-in for Google Analytics' GoogleAnalytics (the analytics service; the served SDK needs Play services internals this app lacks).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics instance. Hits cannot reach any analytics server here, so every hit its
 * trackers send is kept, in order, in a list a run can read with getHits().
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /**
     * A tracker configured by an XML resource holding {@code <string name="ga_trackingId">}.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, context, configResId);
    }

    synchronized void addHit(Map<String, String> hit) {
        hits.add(hit);
    }

    /** Every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
    }
}
