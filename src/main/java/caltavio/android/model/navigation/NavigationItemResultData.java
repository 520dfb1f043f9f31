/*
 * Describes an item result listing built from a category, a search query, or both, with optional
 * filter data. Its tag-set helpers turn missing category or filter data into empty arrays, so
 * callers can combine them without null checks. The parcel methods write and read the three fields
 * in one fixed order.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import caltavio.android.model.Category;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringUtils;

/**
 * Item result listing for a category or a search query, with optional
 * filter data.
 */
public class NavigationItemResultData implements NavigationData {

	private Category category;
	private NavigationFilterData filterData;
	private String searchQuery;

	public NavigationItemResultData() {
	}

	public NavigationItemResultData(Category category) {
		this.category = category;
	}

	public NavigationItemResultData(String query) {
		this.searchQuery = query;
	}

	public NavigationItemResultData(Parcel in) {
		readFromParcel(in);
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}

	public NavigationFilterData getFilterData() {
		return filterData;
	}

	public void setFilterData(NavigationFilterData filterData) {
		this.filterData = filterData;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String query) {
		this.searchQuery = query;
	}
	
	/**
	 * Falls back to ArrayUtils.EMPTY_INT_ARRAY when either the category or its tag set is null, so
	 * the result is never null.
	 */
	public int[] getCategoryTagSet() {
		return category != null ? (category.getTagSet() != null ? category
				.getTagSet() : ArrayUtils.EMPTY_INT_ARRAY)
				: ArrayUtils.EMPTY_INT_ARRAY;
	}

	/**
	 * Applies the same empty-array fallback when the filter data or its tag array is missing.
	 */
	public int[] getFilterTagSet() {
		return filterData != null ? (filterData.getFilterTagSet() != null ? filterData
				.getFilterTagSet() : ArrayUtils.EMPTY_INT_ARRAY)
				: ArrayUtils.EMPTY_INT_ARRAY;
	}

	/**
	 * Category tags are passed first and filter tags second. For a category without tags and a
	 * filter with tags {3, 5}, concat receives an empty array and {3, 5}.
	 */
	public int[] getCategoryPlusFilterTagSet() {
		int[] categoryTagSet = getCategoryTagSet();
		int[] filterTagSet = getFilterTagSet();
		return ArrayUtils.concat(categoryTagSet, filterTagSet);
	}

	/**
	 * Uses the page title when StringUtils reports it as not empty or null, otherwise the plain
	 * title, and returns an empty string when no category is set.
	 */
	public String getCategoryTitle() {
		return category != null ? (StringUtils
				.isNotEmptyOrNull(category.getPageTitle()) ? category
				.getPageTitle() : category.getTitle()) : "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match readFromParcel: category, filter data, then search query.
		dest.writeParcelable(category, flags);
		dest.writeParcelable(filterData, flags);
		dest.writeString(searchQuery);
	}

	private void readFromParcel(Parcel in) {
		category = in.readParcelable(Category.class.getClassLoader());
		filterData = in.readParcelable(NavigationFilterData.class
				.getClassLoader());
		searchQuery = in.readString();
	}

	public static final Parcelable.Creator<NavigationItemResultData> CREATOR = new Parcelable.Creator<NavigationItemResultData>() {
		public NavigationItemResultData createFromParcel(Parcel in) {
			return new NavigationItemResultData(in);
		}

		public NavigationItemResultData[] newArray(int size) {
			return new NavigationItemResultData[size];
		}
	};

	@Override
	public String toString() {
		return "NavigationItemResultData [category=" + category
				+ ", filterData=" + filterData + ", searchQuery=" + searchQuery
				+ "]";
	}

}
