/*
 * Describes one paged request for the most wanted items, filtered by the tag sets of a category.
 * getCallParameters and getUniqueRequestKey both rebuild the tag set list from the current
 * category each time they run. Subcategory tag sets come first, the category's own tag set is used
 * only as a fallback, and the list is null when no category is set. The reply is parsed as a list
 * of Item and cached entries live ten minutes, while offset decides live calls and cache skipping.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.Category;
import caltavio.android.model.Item;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringBuilderPooled;

/**
 * Api call handler {@link ApiMethodHandler} implementation for 'GetMostWantedItems' call.
 */
public class GetMostWantedItemsHandler extends ApiMethodHandler {

   private int offset;
   private int pageSize;
   /**
    * When this is null, the tagSets parameter is sent as null and the unique key ends in "[]".
    */
   private Category category;

   public GetMostWantedItemsHandler() {
      super();
   }

   public GetMostWantedItemsHandler(int offset, int pageSize, Category category) {
      this.offset = offset;
      this.pageSize = pageSize;
      this.category = category;
   }

   /**
    * Creator class
    */
   public static final Parcelable.Creator<GetMostWantedItemsHandler> CREATOR = new Parcelable.Creator<GetMostWantedItemsHandler>() {
      @Override
      public GetMostWantedItemsHandler createFromParcel(Parcel source) {
         return new GetMostWantedItemsHandler(source);
      }

      @Override
      public GetMostWantedItemsHandler[] newArray(int size) {
         return new GetMostWantedItemsHandler[size];
      }
   };

   public GetMostWantedItemsHandler(Parcel readFrom) {
      super();
      readFromParcel(readFrom);
   }

   @Override
   public String getApiMethodName() {
      return "getMostWantedItems";
   }

   @Override
   public final int getApiMethodId() {
      return API.GET_MOST_WANTED_ITEMS;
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

   /**
    * @return Category that is used to call api or null, if no category is set
    */
   public Category getCategory() {
      return category;
   }

   /**
    * @param category Set category to call api
    */
   public void setCategory(Category category) {
      this.category = category;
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
      dest.writeParcelable(category, flags);
   }

   @Override
   protected void readFromParcel(Parcel in) {
      super.readFromParcel(in);
      offset = in.readInt();
      pageSize = in.readInt();
      // The Category class loader lets the nested Parcelable be created; a null category written
      // earlier comes back as null.
      category = in.readParcelable(Category.class.getClassLoader());
   }

   @Override
   public String getSecurityKey() {
      // A constant key: the category takes no part, so every category shares it.
      return "getMostWantedItems";
   }

   @Override
   public Map<String, Object> getCallParameters() {
      Map<String, Object> parameters = new ArrayMap<>();
      parameters.put("offset", offset);
      parameters.put("pageSize", pageSize);
      parameters.put("tagSets", getCategoryOrSubcategoriesTagSets());
      return parameters;
   }

   /**
    * Example: subcategories with tag sets {1,2} and null give one entry {1,2}. No subcategory tag
    * sets plus an own tag set {5} give {5}. Neither gives an empty list, not null.
    */
   private ArrayList<int[]> getCategoryOrSubcategoriesTagSets() {
      ArrayList<int[]> tagSets = null;
      if (category != null) {
         tagSets = getSubCategoriesTagSets(category);
         if (tagSets.size() == 0 && category.getTagSet() != null) {
            // Only reached when no subcategory contributed, so the category's own tag set is never
            // mixed with subcategory ones.
            tagSets.add(ArrayUtils.copyArray(category.getTagSet(), category.getTagSet().length));
         }
      }
      return tagSets;
   }

   /**
    * Returns only using sub categories tag sets without tag set of given category.
    */
   private ArrayList<int[]> getSubCategoriesTagSets(Category category) {
      ArrayList<int[]> tagSets = new ArrayList<>();
      if (category.getSubcategories() != null) {
         for (Category subcategory : this.category.getSubcategories()) {
            int[] subTagSet = subcategory.getTagSet();
            if (subTagSet != null) {
               tagSets.add(ArrayUtils.copyArray(subTagSet, subTagSet.length));
            }
         }
      }
      return tagSets;
   }

   @Override
   public VmBaseResult parseResponse(String jsonResponse) {
      return JsonParser.parseAsJsonListResponse(jsonResponse, getApiMethodId(), Item.class);
   }

   @Override
   public long getLifetime() {
      // Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
      return 10 * 60 * 1000;
   }

   @Override
   public String getUniqueRequestKey() {
      // Offset and page size are left out, so all pages of one category share the key.
      return StringBuilderPooled.obtein()
               .append("getMostWantedItems").append(SEPARATOR).append(getCategoryOrSubcategoriesTagSetsAsString())
               .toStringAndRelease();
   }

   @Override
   public boolean forceLive() {
      return offset != 0 || forcelive; // we always need live with offset or by user request
   }

   @Override
   public boolean skipCache() {
      return offset > 0; // only the first page is read from cache
   }

   @Override
   public String toString() {
      return "GetMostWantedItemsHandler [offset=" + offset + ", pageSize=" + pageSize + ", tagSets="
               + getCategoryOrSubcategoriesTagSetsAsString() + ", lifetime=" + lifetime + ", forceLive()=" + forceLive() + ", skipCache()="
               + skipCache() + "]";
   }

   /**
    * Produces "[", then each tag set as Arrays.toString joined by commas, then "]"; sets {1,2} and
    * {5} give "[[1, 2],[5]]". A null list and an empty list both give "[]".
    */
   private String getCategoryOrSubcategoriesTagSetsAsString() {
      StringBuilderPooled sb = StringBuilderPooled.obtein();
      ArrayList<int[]> tagSets = getCategoryOrSubcategoriesTagSets();
      sb.append('[');
      if (tagSets != null) {
         for (int[] tagSet : tagSets) {
            // After the opening bracket the length is 1, so a comma goes in front of every tag set
            // except the first.
            if (sb.length() != 1) {
               sb.append(',');
            }
            sb.append(Arrays.toString(tagSet));
         }
      }
      sb.append(']');
      return sb.toStringAndRelease();
   }

}
