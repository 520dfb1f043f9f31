// Stand-in for Google Analytics (Play services): hands out trackers that keep their hits in memory; does no analytics work.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final List<Tracker> mTrackers = new ArrayList<Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        mTrackers.add(tracker);
        return tracker;
    }

    /** The trackers handed out so far, so their hits can be read. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<Tracker>(mTrackers);
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    /** Nothing leaves the device: the trackers keep their hits. */
    public void dispatchLocalHits() {
    }
}
