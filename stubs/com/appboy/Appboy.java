// Stand-in for the Appboy (Braze) SDK: keeps what it is sent in memory; does no marketing, analytics or push work.
package com.appboy;

import android.app.Activity;
import android.content.Context;

import com.appboy.models.outgoing.AppboyProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Appboy {

    private static Appboy sInstance;

    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    private AppboyUser mUser = new AppboyUser(null);
    private Activity mSessionActivity;

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    /** Returns true when a new session starts (no session was open). */
    public synchronized boolean openSession(Activity activity) {
        boolean isNew = mSessionActivity == null;
        mSessionActivity = activity;
        return isNew;
    }

    public synchronized boolean closeSession(Activity activity) {
        if (mSessionActivity != activity) {
            return false;
        }
        mSessionActivity = null;
        return true;
    }

    public void requestInAppMessageRefresh() {
    }

    public synchronized AppboyUser getCurrentUser() {
        return mUser;
    }

    public synchronized AppboyUser changeUser(String userId) {
        if (userId != null && !userId.equals(mUser.getUserId())) {
            mUser = new AppboyUser(userId);
        }
        return mUser;
    }

    public boolean logCustomEvent(String eventName, AppboyProperties properties) {
        mEvents.add(eventName + (properties != null ? " " + properties.getProperties() : ""));
        return true;
    }

    public boolean logPurchase(String productId, String currencyCode, BigDecimal price) {
        mEvents.add("purchase " + productId + " " + price + " " + currencyCode);
        return true;
    }

    public void requestImmediateDataFlush() {
    }

    /** What was logged so far, one line per event. */
    public List<String> getLoggedEvents() {
        return new ArrayList<String>(mEvents);
    }
}
