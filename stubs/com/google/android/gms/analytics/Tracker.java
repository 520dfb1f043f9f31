// Stand-in for the Google Analytics tracker: keeps every hit it is sent in memory; does no analytics work.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private boolean mAnonymizeIp;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public synchronized void setAnonymizeIp(boolean anonymize) {
        mAnonymizeIp = anonymize;
    }

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Keeps a copy of the hit with the tracker's screen name and settings. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("tid", mTrackingId);
        hit.put("aip", String.valueOf(mAnonymizeIp));
        if (mScreenName != null) {
            hit.put("cd", mScreenName);
        }
        mHits.add(hit);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(mHits);
    }
}
