/*
 * Describes a request for shareable content built from a list of item IDs, with a flag to leave
 * out promo links. The fields are filled through setters, since the only constructor apart from
 * the Parcel one sets nothing. getCallParameters sends both values, and the reply is parsed as a
 * single ShareableContent rather than a list. The call goes live only on the inherited forcelive
 * flag and never skips the cache.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Arrays;
import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.ShareableContent;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.Converter;
import caltavio.android.util.ParcelableUtils;
import caltavio.android.util.StringBuilderPooled;

/**
 * Api call handler {@link ApiMethodHandler} implementation for 'GetShareContent' call.
 */
public class GetShareContentHandler extends ApiMethodHandler {

   /**
    * Stored by reference and null until setItemIds is called; writeLongArray and createLongArray
    * carry a null through the Parcel unchanged.
    */
   private long[] itemIds;
   private boolean skipPromoLinks;

   public GetShareContentHandler() {
      super();
   }

   /**
    * Creator class
    */
   public static final Parcelable.Creator<GetShareContentHandler> CREATOR = new Parcelable.Creator<GetShareContentHandler>() {
      @Override
      public GetShareContentHandler createFromParcel(Parcel source) {
         return new GetShareContentHandler(source);
      }

      @Override
      public GetShareContentHandler[] newArray(int size) {
         return new GetShareContentHandler[size];
      }
   };

   public GetShareContentHandler(Parcel readFrom) {
      super();
      readFromParcel(readFrom);
   }

   @Override
   public String getApiMethodName() {
      return "getShareContent";
   }

   @Override
   public final int getApiMethodId() {
      return API.GET_SHARE_CONTENT;
   }

   public long[] getItemIds() {
      return itemIds;
   }

   public void setItemIds(long[] itemIds) {
      this.itemIds = itemIds;
   }

   public boolean isSkipPromoLinks() {
      return skipPromoLinks;
   }

   public void setSkipPromoLinks(boolean skipPromoLinks) {
      this.skipPromoLinks = skipPromoLinks;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeLongArray(itemIds);
      // The boolean goes through ParcelableUtils, and readFromParcel reads it back with the
      // matching helper at the same position, after the ID array.
      ParcelableUtils.writeBooleanToParcel(dest, skipPromoLinks);
   }

   @Override
   protected void readFromParcel(Parcel in) {
      super.readFromParcel(in);
      itemIds = in.createLongArray();
      skipPromoLinks = ParcelableUtils.readBooleanFromParcel(in);
   }

   @Override
   public String getSecurityKey() {
      // skipPromoLinks is not part of the key, so the same IDs with or without promo links share
      // it.
      return StringBuilderPooled.obtein().append("getShareContent").append(SEPARATOR).append(Converter.getAsString(itemIds)).toStringAndRelease();
   }

   @Override
   public Map<String, Object> getCallParameters() {
      Map<String, Object> parameters = new ArrayMap<>();
      parameters.put("itemIds", itemIds);
      // The flag is autoboxed to Boolean in the map.
      parameters.put("skipPromoLinks", skipPromoLinks);
      return parameters;
   }

   @Override
   public VmBaseResult parseResponse(String jsonResponse) {
      // Parsed as a single object, unlike the list parse of the item handlers.
      return JsonParser.parseAsJsonSingleResponse(jsonResponse, getApiMethodId(), ShareableContent.class);
   }

   @Override
   public boolean forceLive() {
      return forcelive;
   }

   @Override
   public boolean skipCache() {
      // There is no paging here, so skipCache never bypasses the cache for this handler.
      return false;
   }

   @Override
   public String toString() {
      return "GetShareContentHandler [itemIds=" + Arrays.toString(itemIds) + ", skipPromoLinks=" + skipPromoLinks + ", forceLive()="
               + forceLive() + ", skipCache()=" + skipCache() + "]";
   }

}
