/*
 * Identifies the recent searches call by name and ID but supplies no call parameters, no security
 * key and no parsed result; each of those methods returns null. It holds no fields of its own, so
 * its Parcel form is just the base class state. It never forces a live call or skips the cache.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.api.VmBaseResult;

/**
 * API call handler {@link ApiMethodHandler} implementation for 'GetRecentSearches' call.
 */
public class GetRecentSearchesHandler extends ApiMethodHandler {

   public GetRecentSearchesHandler() {
      super();
   }

   /**
    * Creator class
    */
   public static final Parcelable.Creator<GetRecentSearchesHandler> CREATOR = new Parcelable.Creator<GetRecentSearchesHandler>() {
      @Override
      public GetRecentSearchesHandler createFromParcel(Parcel source) {
         return new GetRecentSearchesHandler(source);
      }

      @Override
      public GetRecentSearchesHandler[] newArray(int size) {
         return new GetRecentSearchesHandler[size];
      }
   };

   public GetRecentSearchesHandler(Parcel readFrom) {
      super();
      readFromParcel(readFrom);
   }

   @Override
   public String getApiMethodName() {
      return "getRecentSearchs";
   }

   @Override
   public int getApiMethodId() {
      return API.GET_RECENT_SEARCHS;
   }

   @Override
   public Map<String, Object> getCallParameters() {
      // Returns null rather than an empty map, so callers receive no map at all.
      return null;
   }

   @Override
   public String getSecurityKey() {
      return null;
   }

   @Override
   public VmBaseResult parseResponse(String jsonResponse) {
      // Every reply yields null instead of a VmBaseResult.
      return null;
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
   public boolean forceLive() {
      return false;
   }

   @Override
   public boolean skipCache() {
      return false;
   }


   @Override
   public String toString() {
      // Prints only the inherited lifetime, since this handler has no fields of its own.
      return "GetRecentSearchesHandler [lifetime=" + lifetime + "]";
   }
}
