/*
 * Describes one server API call as a Parcelable: subclasses give the method name, id, request
 * keys, parameters and response parser, and this base carries the force-live flag and cache
 * lifetime shared by all of them.
 */
package caltavio.android.services.request.handler;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import caltavio.android.model.api.VmBaseResult;
import caltavio.android.util.ParcelableUtils;

/**
 * Lint's missing-CREATOR check is suppressed because this class is abstract; each concrete
 * subclass declares its own CREATOR.
 */
@SuppressLint("ParcelCreator")
public abstract class ApiMethodHandler implements Parcelable {

    protected static final char SEPARATOR = '|';

    public abstract String getApiMethodName();
    public abstract int getApiMethodId();
    public abstract String getSecurityKey();
    public abstract Map<String, Object> getCallParameters();
    public abstract VmBaseResult parseResponse(String jsonData);
    public abstract boolean forceLive();
    public abstract boolean skipCache();

    protected boolean forcelive = false;
    /**
     * Five times 60 * 1000 gives 300000, which is five minutes when read as milliseconds.
     */
    protected long    lifetime = 5 * (60 * 1000);

    public void setForceLive(boolean force) {
        forcelive = force;
    }

    public long getLifetime() {
        return lifetime;
    }

    public String getUniqueRequestKey() {
        return getSecurityKey();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, and readFromParcel reads them in the same order, so subclasses
        // must call super before handling their own fields on both sides.
        ParcelableUtils.writeBooleanToParcel(dest, forcelive);
        dest.writeLong(lifetime);
    }

    protected void readFromParcel(Parcel in) {
        forcelive = ParcelableUtils.readBooleanFromParcel(in);
        lifetime = in.readLong();
    }

    @Override
    public abstract String toString();
}
