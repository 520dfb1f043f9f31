/*
 * Requests the imprint through the API method getContent, with no parameters, and parses the reply
 * with JsonParser.parseAsImprint. It holds no fields of its own, so its parcel has only the base
 * flag and lifetime.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;

public class GetImprintHandler extends ApiMethodHandler {

    @Override
    public String getApiMethodName() {
        return "getContent";
    }

    @Override
    public final int getApiMethodId() {
        // The method name is the generic getContent; the id constant GET_IMPRINT is what marks
        // this call as the imprint.
        return API.GET_IMPRINT;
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
        // The key is just the method name, the same for every instance.
        return getApiMethodName();
    }

    @Override
    public Map<String, Object> getCallParameters() {
        // Returns an empty, unmodifiable map, because no arguments select the content.
        return Collections.emptyMap();
    }

    @Override
    public VmBaseResult parseResponse(String jsonData) {
        return JsonParser.parseAsImprint(jsonData);
    }

    @Override
    public boolean forceLive() {
        // Goes live only after setForceLive(true); otherwise cached data may be used, since
        // skipCache returns false.
        return forcelive;
    }

    @Override
    public boolean skipCache() {
        return false;
    }

    @Override
    public String toString() {
        return "GetImprintHandler [forcelive=" + forcelive + ", lifetime=" + lifetime + ", forceLive()=" + forceLive() + ", skipCache()=" + skipCache() + "]";
    }

    /**** Parcelable  ****/

    public GetImprintHandler() {}

    public GetImprintHandler(Parcel in) {
        // Reads the two base fields in the order the base writeToParcel wrote them.
        readFromParcel(in);
    }

    public static final Parcelable.Creator<GetImprintHandler> CREATOR = new Parcelable.Creator<GetImprintHandler>() {

        @Override
        public GetImprintHandler createFromParcel(Parcel in) {
            return new GetImprintHandler(in);
        }

        @Override
        public GetImprintHandler[] newArray(int size) {
            return new GetImprintHandler[size];
        }

    };

}
