/*
 * Requests one item by its id and parses the reply as a single Item. The id is the only state of
 * its own. It comes from a constructor or from setItemId, goes into both the parameters and the
 * security key, and is written to the parcel as a long after the base fields.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.Item;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.StringBuilderPooled;

public class GetItemByIdHandler extends ApiMethodHandler {

    /**
     * Stored as a long, although the convenience constructor takes an int, which is widened on
     * assignment.
     */
    private long itemId;

    public GetItemByIdHandler() {}

    /**
     * For example, new GetItemByIdHandler(7) stores itemId 7L; ids beyond the int range need
     * setItemId.
     */
    public GetItemByIdHandler(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getApiMethodName() {
        return "getItemById";
    }

    @Override
    public final int getApiMethodId() {
        return API.GET_ITEM_BY_ID;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(itemId);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        itemId = in.readLong();
    }

    @Override
    public String getSecurityKey() {
        // For example, itemId 7 gives "getItemById|7". The inherited getUniqueRequestKey returns
        // the same string, so each id has its own key.
        return StringBuilderPooled.obtein()
                                  .append(this.getApiMethodName())
                                  .append(SEPARATOR)
                                  .append(itemId)
                                  .toStringAndRelease();
    }

    @Override
    public Map<String, Object> getCallParameters() {
        Map<String, Object> parameters = new ArrayMap<String, Object>();
        // The long is autoboxed to a Long when put into the map.
        parameters.put("itemId", itemId);
        return parameters;
    }

    @Override
    public VmBaseResult parseResponse(String jsonData) {

        return JsonParser.parseAsJsonSingleResponse(jsonData, this.getApiMethodId(), Item.class);
    }

    @Override
    public boolean forceLive() {
        // Follows only the base flag; skipCache returns false for every id.
        return forcelive;
    }

    @Override
    public boolean skipCache() {
        return false;
    }

    @Override
    public String toString() {
        return "GetItemByIdHandler [itemId=" + itemId + ", lifetime=" + lifetime + ", forceLive()=" + forceLive() + ", skipCache()=" + skipCache() + "]";
    }

    /**** Parcelable  ****/

    public GetItemByIdHandler(Parcel in) {
        // Reads the base fields first, then itemId, in the order writeToParcel wrote them.
        readFromParcel(in);
    }

    public static final Parcelable.Creator<GetItemByIdHandler> CREATOR = new Parcelable.Creator<GetItemByIdHandler>() {

        @Override
        public GetItemByIdHandler createFromParcel(Parcel in) {
            return new GetItemByIdHandler(in);
        }

        @Override
        public GetItemByIdHandler[] newArray(int size) {
            return new GetItemByIdHandler[size];
        }

    };

}
