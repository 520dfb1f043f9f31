/*
 * Describes one paged request for the most wanted shops, carrying only offset and page size. The
 * two values go into the request map and follow the base class state in the Parcel. The reply is
 * parsed as a list of Item with this method's ID. The security key is a constant, and offset
 * decides whether the call goes live and whether the cache is skipped.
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

/**
 * Api call handler {@link ApiMethodHandler} implementation for 'GetMostWantedShops' call.
 */
public class GetMostWantedShopsHandler extends ApiMethodHandler {

   private int offset;
   private int pageSize;

   public GetMostWantedShopsHandler() {
      super();
   }

   public GetMostWantedShopsHandler(int offset, int pageSize) {
      this.offset = offset;
      this.pageSize = pageSize;
   }

   /**
    * Creator class
    */
   public static final Parcelable.Creator<GetMostWantedShopsHandler> CREATOR = new Parcelable.Creator<GetMostWantedShopsHandler>() {
      @Override
      public GetMostWantedShopsHandler createFromParcel(Parcel source) {
         return new GetMostWantedShopsHandler(source);
      }

      @Override
      public GetMostWantedShopsHandler[] newArray(int size) {
         return new GetMostWantedShopsHandler[size];
      }
   };

   /**
    * Reads the fields in the order writeToParcel wrote them, base class part first; changing one
    * order without the other misreads every field after it.
    */
   public GetMostWantedShopsHandler(Parcel readFrom) {
      super();
      readFromParcel(readFrom);
   }

   @Override
   public String getApiMethodName() {
      return "getMostWantedShops";
   }

   @Override
   public final int getApiMethodId() {
      return API.GET_MOST_WANTED_SHOPS;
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

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(offset);
      dest.writeInt(pageSize);
   }

   @Override
   protected void readFromParcel(Parcel in) {
      super.readFromParcel(in);
      offset = in.readInt();
      pageSize = in.readInt();
   }

   @Override
   public String getSecurityKey() {
      // No parameter takes part, so every page shares this key.
      return "getMostWantedShops";
   }

   @Override
   public Map<String, Object> getCallParameters() {
      Map<String, Object> parameters = new ArrayMap<>();
      parameters.put("offset", offset);
      parameters.put("pageSize", pageSize);
      return parameters;
   }

   @Override
   public VmBaseResult parseResponse(String jsonResponse) {
      // Parsed into Item objects, the same class the item handlers use.
      return JsonParser.parseAsJsonListResponse(jsonResponse, getApiMethodId(), Item.class);
   }

   @Override
   public boolean forceLive() {
      return offset != 0 || forcelive; // we always need live with offset or by user request
   }

   @Override
   public boolean skipCache() {
      // Offset 20 gives skipCache true and forceLive true; offset -1 gives forceLive true but
      // skipCache false.
      return offset > 0; // only the first page is read from cache
   }

   @Override
   public String toString() {
      // Calls forceLive and skipCache, so the printed values reflect the current offset and flag.
      return "GetMostWantedShopsHandler [offset=" + offset + ", pageSize=" + pageSize + ", lifetime=" + lifetime + ", forceLive()=" + forceLive()
               + ", skipCache()=" + skipCache() + "]";
   }

}
