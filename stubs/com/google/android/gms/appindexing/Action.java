// Stand-in for Google Play services' app-indexing action: a plain value; does no indexing work.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    private final String mType;
    private final String mName;
    private final Uri mUrl;

    private Action(String type, String name, Uri url) {
        mType = type;
        mName = name;
        mUrl = url;
    }

    public static Action newAction(String type, String name, Uri url) {
        return new Action(type, name, url);
    }

    @Override
    public String toString() {
        return mType + " " + mName + " " + mUrl;
    }
}
