// Stand-in for Google Play services' API client: keeps its APIs and connected state on this machine; does no indexing work.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Api> mApis;
    private boolean mConnected;

    GoogleApiClient(List<Api> apis) {
        mApis = apis;
    }

    public synchronized void connect() {
        mConnected = true;
    }

    public synchronized void disconnect() {
        mConnected = false;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public boolean hasApi(Api api) {
        return mApis.contains(api);
    }

    public static final class Builder {

        private final List<Api> mApis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis);
        }
    }
}
