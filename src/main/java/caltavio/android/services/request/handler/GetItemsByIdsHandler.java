/*
 * Describes one paged request for a given list of item IDs. The caller fills in offset, page size
 * and IDs, getCallParameters turns them into the request map, and parseResponse reads the reply as
 * a list of Item. The three fields round-trip through a Parcel after the base class state, and
 * offset alone decides whether the cache is bypassed.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Arrays;
import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.Item;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.Converter;
import caltavio.android.util.StringBuilderPooled;

/**
 * Api call handler {@link ApiMethodHandler} implementation for 'GetItemsByIds' call.
 */
public class GetItemsByIdsHandler extends ApiMethodHandler {

   private int offset;
   private int pageSize;
   /**
    * Stored by reference, not copied, so later changes to the caller's array reach the parameters
    * and keys; it stays null after the no-arg constructor.
    */
   private long[] itemIds;


   public GetItemsByIdsHandler() {
      super();
   }

   public GetItemsByIdsHandler(int offset, int pageSize, long[] itemIds) {
      this.offset = offset;
      this.pageSize = pageSize;
      this.itemIds = itemIds;
   }

   /**
    * Creator class
    */
   public static final Parcelable.Creator<GetItemsByIdsHandler> CREATOR = new Parcelable.Creator<GetItemsByIdsHandler>() {
      @Override
      public GetItemsByIdsHandler createFromParcel(Parcel source) {
         return new GetItemsByIdsHandler(source);
      }

      @Override
      public GetItemsByIdsHandler[] newArray(int size) {
         return new GetItemsByIdsHandler[size];
      }
   };

   /**
    * Reads the fields in the same order writeToParcel wrote them, with the base class part first
    * in both.
    */
   public GetItemsByIdsHandler(Parcel readFrom) {
      super();
      readFromParcel(readFrom);
   }

   @Override
   public String getApiMethodName() {
      return "getItemsByIds";
   }

   @Override
   public final int getApiMethodId() {
      return API.GET_ITEMS_BY_IDS;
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

   public long[] getItemIds() {
      return itemIds;
   }

   public void setItemIds(long[] itemIds) {
      this.itemIds = itemIds;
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
      // writeLongArray accepts null and createLongArray then gives back null, so an unset ID list
      // survives the round trip.
      dest.writeLongArray(itemIds);
   }

   @Override
   protected void readFromParcel(Parcel in) {
      super.readFromParcel(in);
      offset = in.readInt();
      pageSize = in.readInt();
      itemIds = in.createLongArray();
   }

   @Override
   public String getSecurityKey() {
      // The key holds only the method name and the IDs, so every page of the same ID list shares
      // one key.
      return StringBuilderPooled.obtein().append("getItemsByIds").append(SEPARATOR).append(Converter.getAsString(itemIds)).toStringAndRelease();
   }

   @Override
   public Map<String, Object> getCallParameters() {
      Map<String, Object> parameters = new ArrayMap<>();
      parameters.put("offset", offset);
      parameters.put("pageSize", pageSize);
      parameters.put("itemIds", itemIds);
      return parameters;
   }

   @Override
   public VmBaseResult parseResponse(String jsonResponse) {
      return JsonParser.parseAsJsonListResponse(jsonResponse, getApiMethodId(), Item.class);
   }

   @Override
   public boolean forceLive() {
      // Any nonzero offset, negative included, forces a live call; with offset 0 only the
      // inherited forcelive flag decides.
      return offset != 0 || forcelive; // we always need live with offset or by user request
   }

   @Override
   public boolean skipCache() {
      // Unlike forceLive, a negative offset does not skip the cache: offset -1 gives forceLive
      // true and skipCache false.
      return offset > 0; // only the first page is read from cache
   }

   @Override
   public String toString() {
      return "GetItemsByIdsHandler [offset=" + offset + ", pageSize=" + pageSize + ", itemIds="
               + Arrays.toString(itemIds) + ", lifetime=" + lifetime + ", forceLive()=" + forceLive()
               + ", skipCache()=" + skipCache() + "]";
   }
}
