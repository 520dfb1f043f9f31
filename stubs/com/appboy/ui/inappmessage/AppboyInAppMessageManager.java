// Stand-in for the Appboy (Braze) in-app message manager: remembers the registered activity, shows nothing; does no marketing, analytics or push work.
package com.appboy.ui.inappmessage;

import android.app.Activity;

public class AppboyInAppMessageManager {

    private static final AppboyInAppMessageManager sInstance = new AppboyInAppMessageManager();

    private Activity mActivity;

    public static AppboyInAppMessageManager getInstance() {
        return sInstance;
    }

    public synchronized void registerInAppMessageManager(Activity activity) {
        mActivity = activity;
    }

    public synchronized void unregisterInAppMessageManager(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
        }
    }
}
