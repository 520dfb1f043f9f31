/*
 * Describes a call with id 15 that takes no parameters and has no response parser, because
 * getCallParameters and parseResponse both return null. The call always goes live and skips the
 * cache. Its parcel holds only the base fields.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import caltavio.android.model.api.VmBaseResult;

public class DispatchStatsHandler extends ApiMethodHandler {

    @Override
    public String getApiMethodName() {
        return "";
    }

    @Override
    public final int getApiMethodId() {
        return 15;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    @Override
    public String getSecurityKey() {
        return "";
    }

    @Override
    public Map<String, Object> getCallParameters() {
        // Returns null rather than an empty map, unlike DeviceDataHandler, so any caller reading
        // these parameters must handle null.
        return null;
    }

    @Override
    public VmBaseResult parseResponse(String data) {
        return null;
    }

    @Override
    public boolean forceLive() {
        // Both forceLive and skipCache are fixed to true, regardless of setForceLive.
        return true;
    }

    @Override
    public boolean skipCache() {
        return true;
    }

    @Override
    public String toString() {
        // Prints only forcelive and skipCache(); lifetime is not shown.
        return "DispatchStatsHandler [forcelive=" + forcelive + ", skipCache()=" + skipCache() + "]";
    }

    /**** Parcelable  ****/

    public DispatchStatsHandler() {}

    public DispatchStatsHandler(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<DispatchStatsHandler> CREATOR = new Parcelable.Creator<DispatchStatsHandler>() {

        @Override
        public DispatchStatsHandler createFromParcel(Parcel in) {
            return new DispatchStatsHandler(in);
        }

        @Override
        public DispatchStatsHandler[] newArray(int size) {
            return new DispatchStatsHandler[size];
        }

    };

}
