// Stand-in for Facebook's AppEventsLogger (facebook-core): keeps what it is sent in memory; does no marketing or analytics work.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    private static final List<String> sLoggedEvents = Collections.synchronizedList(new ArrayList<String>());
    private static int sActivations;

    public static synchronized void activateApp(Application application) {
        sActivations++;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        sLoggedEvents.add(eventName + " " + valueToSum + " " + (parameters != null ? parameters.getString("fb_content_id") : null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        sLoggedEvents.add("fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }

    /** What was logged so far, one line per event. */
    public static List<String> getLoggedEvents() {
        return new ArrayList<String>(sLoggedEvents);
    }

    public static synchronized int getActivations() {
        return sActivations;
    }
}
