/*
 * Describes one paged request for items similar to one item, optionally narrowed by a price range.
 * Offset, page size and item ID come from the constructor or setters, while the price range is set
 * only through setPriceRange. getCallParameters and getUniqueRequestKey add the price bounds only
 * when PriceRange.isSet accepts the range. The reply is parsed as a list of Item, and the four
 * fields follow the base class state in the Parcel.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.Item;
import caltavio.android.model.PriceRange;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.StringBuilderPooled;

/**
 * Api call handler {@link ApiMethodHandler} implementation for 'GetItemsBySimilarity' call.
 */
public class GetItemsBySimilarityHandler extends ApiMethodHandler {

   private int offset;
   private int pageSize;
   private long itemId;
   private PriceRange priceRange;

   public GetItemsBySimilarityHandler() {
      super();
   }

   /**
    * Takes the item ID as an int and widens it to the long field; the price range stays null.
    */
   public GetItemsBySimilarityHandler(int offset, int pageSize, int itemId) {
      this.offset = offset;
      this.pageSize = pageSize;
      this.itemId = itemId;
   }

   /**
    * Creator class
    */
   public static final Parcelable.Creator<GetItemsBySimilarityHandler> CREATOR = new Parcelable.Creator<GetItemsBySimilarityHandler>() {
      @Override
      public GetItemsBySimilarityHandler createFromParcel(Parcel source) {
         return new GetItemsBySimilarityHandler(source);
      }

      @Override
      public GetItemsBySimilarityHandler[] newArray(int size) {
         return new GetItemsBySimilarityHandler[size];
      }
   };

   public GetItemsBySimilarityHandler(Parcel readFrom) {
      super();
      readFromParcel(readFrom);
   }

   @Override
   public String getApiMethodName() {
      return "getItemsBySimilarity";
   }

   @Override
   public final int getApiMethodId() {
      return API.GET_ITEMS_BY_SIMILARITY;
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

   public long getItemId() {
      return itemId;
   }

   public void setItemId(long itemId) {
      this.itemId = itemId;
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
      dest.writeInt(offset);
      dest.writeInt(pageSize);
      dest.writeLong(itemId);
      // writeParcelable also handles a null range, and readParcelable then returns null, so an
      // unset range round-trips.
      dest.writeParcelable(priceRange, flags);
   }

   @Override
   protected void readFromParcel(Parcel in) {
      super.readFromParcel(in);
      offset = in.readInt();
      pageSize = in.readInt();
      itemId = in.readLong();
      // The PriceRange class loader lets the nested Parcelable be found and created.
      priceRange = in.readParcelable(PriceRange.class.getClassLoader());
   }

   /**
    * Price bounds are part of this key but offset and page size are not. Item 42 with range 10 to
    * 50 gives "getItemsBySimilarity", SEPARATOR, 42, SEPARATOR, 10, SEPARATOR, 50, while the same
    * item without a range stops after 42.
    */
   @Override
   public String getUniqueRequestKey() {
      StringBuilderPooled sb = StringBuilderPooled.obtein().append("getItemsBySimilarity");
      sb.append(SEPARATOR).append(itemId);
      if (PriceRange.isSet(priceRange)) {
         sb.append(SEPARATOR).append(priceRange.getFrom()).append(SEPARATOR).append(priceRange.getTo());
      }
      return sb.toStringAndRelease();
   }

   @Override
   public String getSecurityKey() {
      // Leaves out the price range, so requests for one item with different ranges share this key
      // even though their unique request keys differ.
      return StringBuilderPooled.obtein().append("getItemsBySimilarity").append(SEPARATOR).append(itemId).toStringAndRelease();
   }

   @Override
   public Map<String, Object> getCallParameters() {
      Map<String, Object> parameters = new ArrayMap<>();
      parameters.put("offset", offset);
      parameters.put("pageSize", pageSize);
      parameters.put("itemId", itemId);
      // Without a set range the map carries no price keys at all, rather than null values.
      if (PriceRange.isSet(priceRange)) {
         parameters.put("priceFrom", priceRange.getFrom());
         parameters.put("priceTo", priceRange.getTo());
      }
      return parameters;
   }

   @Override
   public VmBaseResult parseResponse(String jsonResponse) {
      return JsonParser.parseAsJsonListResponse(jsonResponse, getApiMethodId(), Item.class);
   }

   @Override
   public boolean forceLive() {
      return offset != 0 || forcelive; // we always need live with offset or by user request
   }

   @Override
   public boolean skipCache() {
      // Only positive offsets skip the cache; a negative offset still forces a live call through
      // forceLive.
      return offset > 0; // only the first page is read from cache
   }

   @Override
   public String toString() {
      return "GetItemsBySimilarityHandler [offset=" + offset + ", pageSize=" + pageSize + ", itemId=" + itemId
               + ", priceRange=" + priceRange + ", lifetime=" + lifetime + ", forceLive()="
               + forceLive() + ", skipCache()=" + skipCache() + "]";
   }
}
