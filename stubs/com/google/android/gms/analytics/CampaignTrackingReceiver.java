// Stand-in for the Google Analytics install-referrer receiver: keeps the last referrer; does no analytics work.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static String sLastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        sLastReferrer = intent.getStringExtra("referrer");
    }

    public static String getLastReferrer() {
        return sLastReferrer;
    }
}
