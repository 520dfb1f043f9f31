// Stand-in for Google Play services' API descriptor: names an API handed to GoogleApiClient.Builder; does no indexing work.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
