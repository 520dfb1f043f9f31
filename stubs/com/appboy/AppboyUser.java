// Stand-in for the Appboy (Braze) SDK user: keeps its attributes in memory; does no marketing, analytics or push work.
package com.appboy;

import com.appboy.enums.Gender;
import com.appboy.enums.NotificationSubscriptionType;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps user attributes only in an in-memory map and always returns true, where the Braze SDK
 * would send them on to its servers.
 */
public class AppboyUser {

    private final String mUserId;
    private final Map<String, Object> mAttributes = new HashMap<String, Object>();

    AppboyUser(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean setGender(Gender gender) {
        return put("gender", gender);
    }

    public boolean setCountry(String country) {
        return put("country", country);
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        return put(key, value);
    }

    public boolean setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        return put("push_subscribe", type);
    }

    public synchronized Map<String, Object> getAttributes() {
        return new HashMap<String, Object>(mAttributes);
    }

    private synchronized boolean put(String key, Object value) {
        mAttributes.put(key, value);
        return true;
    }
}
