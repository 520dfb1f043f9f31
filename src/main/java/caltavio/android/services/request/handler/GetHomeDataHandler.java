/*
 * Requests getHomeContent and parses the reply with JsonParser.parseAsHomeData. Its only parameter
 * is a test value taken from Config.TEST_CATEGORY_TREE. It keeps no state beyond the base fields,
 * so every instance builds the same key and parameters.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.constants.Config;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;

public class GetHomeDataHandler extends ApiMethodHandler {

    @Override
    public String getApiMethodName() {
        return "getHomeContent";
    }

    @Override
    public final int getApiMethodId() {
        return API.GET_HOME_CONTENT;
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
        // Uses the method name alone, so the test parameter does not take part in the key.
        return getApiMethodName();
    }

    @Override
    public Map<String, Object> getCallParameters() {
        // A new map is built on each call, so a caller may change it without affecting other
        // requests.
        Map<String, Object> parameters = new ArrayMap<String, Object>();

        parameters.put("test", Config.TEST_CATEGORY_TREE);

        return parameters;
    }

    @Override
    public VmBaseResult parseResponse(String jsonData) {
        return JsonParser.parseAsHomeData(jsonData);
    }

    @Override
    public boolean forceLive() {
        // Cache use is allowed, since skipCache returns false, and the call goes live only when
        // the base flag is set.
        return forcelive;
    }

    @Override
    public boolean skipCache() {
        return false;
    }

    @Override
    public String toString() {
        // Calls getCallParameters, so each toString builds a fresh parameter map.
        return "GetHomeDataHandler [lifetime=" + lifetime + ", getCallParameters()=" + getCallParameters() + ", forceLive()=" + forceLive() + ", skipCache()=" + skipCache() + "]";
    }

    /**** Parcelable  ****/

    public GetHomeDataHandler() {}

    public GetHomeDataHandler(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<GetHomeDataHandler> CREATOR = new Parcelable.Creator<GetHomeDataHandler>() {

        @Override
        public GetHomeDataHandler createFromParcel(Parcel in) {
            return new GetHomeDataHandler(in);
        }

        @Override
        public GetHomeDataHandler[] newArray(int size) {
            return new GetHomeDataHandler[size];
        }

    };

}
