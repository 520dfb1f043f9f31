/*
 * Describes the request for the category structure, which has no state of its own. Its only call
 * parameter is "test", taken from Config.TEST_CATEGORY_TREE. The reply is parsed by
 * JsonParser.parseAsCategoryTree rather than as a list of items, and the security key is a
 * constant.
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

/**
 * Api call handler {@link ApiMethodHandler} implementation for 'GetStructure' call.
 */
public class GetStructureHandler extends ApiMethodHandler {

   public GetStructureHandler() {
      super();
   }

   /**
    * Creator class
    */
   public static final Parcelable.Creator<GetStructureHandler> CREATOR = new Parcelable.Creator<GetStructureHandler>() {
      @Override
      public GetStructureHandler createFromParcel(Parcel source) {
         return new GetStructureHandler(source);
      }

      @Override
      public GetStructureHandler[] newArray(int size) {
         return new GetStructureHandler[size];
      }
   };

   public GetStructureHandler(Parcel readFrom) {
      super();
      readFromParcel(readFrom);
   }

   @Override
   public String getApiMethodName() {
      return "getStructure";
   }

   @Override
   public final int getApiMethodId() {
      return API.GET_STRUCTURE;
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
      // With no fields of its own, parcelling carries only the base class state.
      super.readFromParcel(in);
   }

   @Override
   public String getSecurityKey() {
      return "getStructure";
   }

   @Override
   public Map<String, Object> getCallParameters() {
      Map<String, Object> parameters = new ArrayMap<>();
      // The value is read from Config each time the map is built, so the parameters follow that
      // constant.
      parameters.put("test", Config.TEST_CATEGORY_TREE);
      return parameters;
   }

   @Override
   public VmBaseResult parseResponse(String jsonResponse) {
      return JsonParser.parseAsCategoryTree(jsonResponse);
   }

   @Override
   public boolean forceLive() {
      // Goes live only on the inherited forcelive flag; skipCache returns false, so the cache is
      // never bypassed by it.
      return forcelive;
   }

   @Override
   public boolean skipCache() {
      return false;
   }

   @Override
   public String toString() {
      // Builds a new parameter map on every call, only to print it.
      return "GetStructureHandler [lifetime=" + lifetime + ", getCallParameters()=" + getCallParameters()
               + ", forceLive()=" + forceLive() + ", skipCache()=" + skipCache() + "]";
   }

}
