/*
 * Requests one page of items matching a tag set, an optional query, an optional price range and an
 * optional sort type, and parses the reply as a list of Item objects. Offset and page size pick
 * the page, and a positive offset makes the call go live and skip the cache. All six inputs travel
 * through a parcel after the base fields, in a fixed order shared by writeToParcel and
 * readFromParcel. The unique request key adds the sort type and price bounds to what the security
 * key holds.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Arrays;
import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.Item;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.Converter;
import caltavio.android.util.StringBuilderPooled;

public class GetItemsByFilterHandler extends ApiMethodHandler {

    /**
     * An offset of 0 lets the cache be used, while a positive offset makes the call live and skips
     * the cache.
     */
    private int        offset;
    private int        pageSize;
    private int[]      tagSet;
    private String     query;
    private PriceRange priceRange;
    private SortType   sortType;

    public GetItemsByFilterHandler() {}

    /**
     * Sets only the paging and the tag set; query, price range and sort type stay null until their
     * setters are called.
     */
    public GetItemsByFilterHandler(int offset, int pageSize, int[] tagSet) {
        this.offset   = offset;
        this.pageSize = pageSize;
        this.tagSet   = tagSet;
    }

    @Override
    public String getApiMethodName() {
        return "getItemsByFilter";
    }

    @Override
    public final int getApiMethodId() {
        return API.GET_ITEMS_BY_FILTER;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int[] getTagSet() {
        return tagSet;
    }

    public void setTagSet(int[] tagSet) {
        this.tagSet = tagSet;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public PriceRange getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(offset);
        dest.writeInt(pageSize);
        dest.writeIntArray(tagSet);
        dest.writeString(query);
        dest.writeParcelable(priceRange, flags);
        // sortType is written as a Parcelable, so it must be read back in the same slot with
        // SortType's class loader.
        dest.writeParcelable(sortType, flags);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        offset     = in.readInt();
        pageSize   = in.readInt();
        tagSet     = in.createIntArray();
        query      = in.readString();
        priceRange = in.readParcelable(PriceRange.class.getClassLoader());
        sortType   = in.readParcelable(SortType.class.getClassLoader());
    }

    @Override
    public String getUniqueRequestKey() {
        StringBuilderPooled sb = StringBuilderPooled.obtein()
                                                    .append(this.getApiMethodName());
        // The query is appended directly after the tag set string with no separator between them;
        // the sort value and price bounds follow only when present.
        sb.append(SEPARATOR)
          .append(Converter.getAsString(tagSet))
          .append(query);
        // The sort value and price bounds are added only when set, so requests that differ in them
        // get different keys, while the security key ignores both.
        if (null != sortType) {
            sb.append(SEPARATOR)
              .append(sortType.getValue());
        }
        if (PriceRange.isSet(priceRange)) {
            sb.append(SEPARATOR)
              .append(priceRange.getFrom())
              .append(SEPARATOR)
              .append(priceRange.getTo());
        }

        return sb.toStringAndRelease();
    }

    @Override
    public String getSecurityKey() {
        return StringBuilderPooled.obtein()
                                  .append(this.getApiMethodName())
                                  .append(SEPARATOR)
                                  .append(Converter.getAsString(tagSet))
                                  .append((query != null) ? query : "")
                                  .toStringAndRelease();
    }

    @Override
    public Map<String, Object> getCallParameters() {
        Map<String, Object> parameters = new ArrayMap<String, Object>();

        parameters.put("offset", offset);
        parameters.put("pageSize", pageSize);
        parameters.put("tagSet", tagSet);
        parameters.put("query", query);

        // Price bounds are sent only for a set range; with no range, neither key is present.
        if (PriceRange.isSet(priceRange)) {
            parameters.put("priceFrom", priceRange.getFrom());
            parameters.put("priceTo", priceRange.getTo());
        }

        // Unlike the price keys, sortType is always present in the map, holding null when no sort
        // type is set.
        parameters.put("sortType", sortType != null ? sortType.getValue() : null);

        return parameters;
    }

    @Override
    public VmBaseResult parseResponse(String jsonData) {
        return JsonParser.parseAsJsonListResponse(jsonData, this.getApiMethodId(), Item.class);
    }

    @Override
    public boolean forceLive() {
        // For example, offset 20 returns true even when forcelive is false, while offset 0 follows
        // the base flag.
        return (offset != 0) || forcelive;
    }

    @Override
    public boolean skipCache() {
        // For example, offset 20 returns true and offset 0 returns false.
        return (offset > 0);
    }

    @Override
    public String toString() {
        // Leaves out lifetime but includes the computed forceLive() and skipCache() flags.
        return "GetItemsByFilterHandler [offset=" + offset + ", pageSize=" + pageSize + ", tagSet=" + Arrays.toString(tagSet) + ", query=" + query + ", priceRange=" + priceRange + ", sortType=" + sortType + ", forceLive()=" + forceLive() + ", skipCache()=" + skipCache() + "]";
    }

    /**** Parcelable  ****/

    public GetItemsByFilterHandler(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<GetItemsByFilterHandler> CREATOR = new Parcelable.Creator<GetItemsByFilterHandler>() {

        @Override
        public GetItemsByFilterHandler createFromParcel(Parcel in) {
            return new GetItemsByFilterHandler(in);
        }

        @Override
        public GetItemsByFilterHandler[] newArray(int size) {
            return new GetItemsByFilterHandler[size];
        }

    };

}
