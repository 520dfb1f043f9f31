/*
 * Builds the confirmNotification call for one notification id, which it carries through a parcel
 * after the base fields. The call always goes live and skips the cache, and it reports a lifetime
 * of 0. parseResponse returns null, so the call yields no parsed result.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.util.StringBuilderPooled;

public class ConfirmNotificationHandler extends ApiMethodHandler {

    private String notificationId;

    @Override
    public String getApiMethodName() {
        return "confirmNotification";
    }

    @Override
    public final int getApiMethodId() {
        return API.CONFIRM_NOTIFICATION;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(notificationId);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        notificationId = in.readString();
    }

    /**
     * The key is the method name, the separator and the id; for example, id "42" gives
     * "confirmNotification|42". The inherited getUniqueRequestKey returns this same value.
     */
    @Override
    public String getSecurityKey() {
        return StringBuilderPooled.obtein()
                                  .append(getApiMethodName())
                                  .append(SEPARATOR)
                                  .append(notificationId)
                                  .toStringAndRelease();
    }

    @Override
    public Map<String, Object> getCallParameters() {
        Map<String, Object> parameters = new ArrayMap<String, Object>();

        parameters.put("notificationId", notificationId);
        // The fetch flag is sent as false with every id.
        parameters.put("fetch", false);

        return parameters;
    }

    /**
     * Returns 0 instead of the inherited lifetime field, which is still written to the parcel and
     * printed by toString.
     */
    @Override
    public long getLifetime() {
        return 0;
    }

    @Override
    public VmBaseResult parseResponse(String jsonData) {
        return null;
    }

    @Override
    public boolean forceLive() {
        // Ignores any flag set through setForceLive, so this call is live every time.
        return true;
    }

    @Override
    public boolean skipCache() {
        return true;
    }

    @Override
    public String toString() {
        return "ConfirmNotificationHandler [notificationId=" + notificationId + ", lifetime=" + lifetime + ", forceLive()=" + forceLive() + ", skipCache()=" + skipCache() + "]";
    }

    /**** Parcelable  ****/

    public ConfirmNotificationHandler() {}

    public ConfirmNotificationHandler(Parcel in) {
        // Restores the base fields first, then notificationId, in the order writeToParcel wrote
        // them.
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ConfirmNotificationHandler> CREATOR = new Parcelable.Creator<ConfirmNotificationHandler>() {

        @Override
        public ConfirmNotificationHandler createFromParcel(Parcel in) {
            return new ConfirmNotificationHandler(in);
        }

        @Override
        public ConfirmNotificationHandler[] newArray(int size) {
            return new ConfirmNotificationHandler[size];
        }

    };

}
