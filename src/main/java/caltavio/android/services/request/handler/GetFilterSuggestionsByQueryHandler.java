/*
 * Requests filter suggestions for a query text, a type, a tag set and an optional price range, and
 * parses the reply as a list of Suggestion objects. All five inputs are set through setters and
 * travel through a parcel after the base fields. A set price range changes caching: it adds
 * priceFrom and priceTo to the parameters and makes the call go live and skip the cache. The
 * unique request key and the security key are built from different subsets of these inputs.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Arrays;
import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.PriceRange;
import caltavio.android.model.Suggestion;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.Converter;
import caltavio.android.util.StringBuilderPooled;

public class GetFilterSuggestionsByQueryHandler extends ApiMethodHandler {

    private String     type;
    private int        pageSize;
    private String     query;
    /**
     * May be null. It is written with writeIntArray and rebuilt with createIntArray, so the
     * restored array is a new instance.
     */
    private int[]      tagSet;
    /**
     * Counts as unset whenever PriceRange.isSet returns false; the parameters, forceLive and
     * skipCache all go by that same test.
     */
    private PriceRange priceRange;

    @Override
    public String getApiMethodName() {
        return "getFilterSuggestionsByQuery";
    }

    @Override
    public final int getApiMethodId() {
        return API.GET_FILTER_SUGGESTIONS_BY_QUERY;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int[] getTagSet() {
        return tagSet;
    }

    public void setTagSet(int[] tagSet) {
        this.tagSet = tagSet;
    }

    public PriceRange getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeInt(pageSize);
        dest.writeString(query);
        dest.writeIntArray(tagSet);
        // The write order here must match readFromParcel exactly. priceRange is read back with
        // PriceRange's class loader.
        dest.writeParcelable(priceRange, flags);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        type       = in.readString();
        pageSize   = in.readInt();
        query      = in.readString();
        tagSet     = in.createIntArray();
        priceRange = in.readParcelable(PriceRange.class.getClassLoader());
    }

    /**
     * Joins the method name, type, query and tag set with the separator. The price range is left
     * out, so two requests that differ only in price get the same key.
     */
    @Override
    public String getUniqueRequestKey() {
        return StringBuilderPooled.obtein()
                                  .append(this.getApiMethodName())
                                  .append(SEPARATOR)
                                  .append(type)
                                  .append(SEPARATOR)
                                  .append(query)
                                  .append(SEPARATOR)
                                  .append(Converter.getAsString(tagSet))
                                  .toStringAndRelease();
    }

    /**
     * Uses only the method name and tag set, so type, query and price range do not change this
     * key.
     */
    @Override
    public String getSecurityKey() {
        return StringBuilderPooled.obtein()
                                  .append(this.getApiMethodName())
                                  .append(SEPARATOR)
                                  .append(Converter.getAsString(tagSet))
                                  .toStringAndRelease();
    }

    @Override
    public Map<String, Object> getCallParameters() {
        Map<String, Object> parameters = new ArrayMap<String, Object>();

        parameters.put("type", type);
        parameters.put("pageSize", pageSize);
        parameters.put("tagSet", tagSet);

        // priceFrom and priceTo are added only for a set range, so an unset range sends neither
        // key rather than null values.
        if (PriceRange.isSet(priceRange)) {
            parameters.put("priceFrom", priceRange.getFrom());
            parameters.put("priceTo", priceRange.getTo());
        }

        parameters.put("query", query);

        return parameters;
    }

    @Override
    public VmBaseResult parseResponse(String jsonData) {
        return JsonParser.parseAsJsonListResponse(jsonData, this.getApiMethodId(), Suggestion.class);
    }

    @Override
    public boolean forceLive() {
        // For example, with forcelive false and a set range this still returns true; with no range
        // it follows setForceLive.
        return forcelive || PriceRange.isSet(priceRange);
    }

    @Override
    public boolean skipCache() {
        return PriceRange.isSet(priceRange);
    }


    @Override
    public String toString() {
        return "GetFilterSuggestionsByQueryHandler [type=" + type + ", pageSize=" + pageSize + ", query=" + query + ", tagSet=" + Arrays.toString(tagSet) + ", priceRange=" + priceRange + ", lifetime=" + lifetime + ", forceLive()=" + forceLive() + ", skipCache()=" + skipCache() + "]";
    }

    /**** Parcelable  ****/
    
    public GetFilterSuggestionsByQueryHandler() {}

    public GetFilterSuggestionsByQueryHandler(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<GetFilterSuggestionsByQueryHandler> CREATOR = new Parcelable.Creator<GetFilterSuggestionsByQueryHandler>() {

        @Override
        public GetFilterSuggestionsByQueryHandler createFromParcel(Parcel in) {
            return new GetFilterSuggestionsByQueryHandler(in);
        }

        @Override
        public GetFilterSuggestionsByQueryHandler[] newArray(int size) {
            return new GetFilterSuggestionsByQueryHandler[size];
        }

    };

}
