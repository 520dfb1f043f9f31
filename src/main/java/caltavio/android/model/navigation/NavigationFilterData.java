/*
 * Holds a price range, a sort type and an array of filter tags as Parcelable navigation data with
 * value equality. writeToParcel and readFromParcel keep the same field order. equals and hashCode
 * work on the same three fields, so instances can be compared or used as keys.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.util.EqualsUtils;

/**
 * Filter options: price range, sort type and filter tags.
 */
public class NavigationFilterData implements NavigationData {

	private PriceRange priceRange;
	private SortType sortType;
	/**
	 * hashCode compares this by content through Arrays.hashCode, so two separate arrays holding
	 * the same tags hash alike.
	 */
	private int[] filterTagSet;

	public NavigationFilterData() {
	}

	public NavigationFilterData(Parcel in) {
		readFromParcel(in);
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

	public int[] getFilterTagSet() {
		return filterTagSet;
	}

	public void setFilterTagSet(int[] filterTagSet) {
		this.filterTagSet = filterTagSet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match readFromParcel: price range, sort type, then the tag array.
		dest.writeParcelable(priceRange, flags);
		dest.writeParcelable(sortType, flags);
		dest.writeIntArray(filterTagSet);
	}

	private void readFromParcel(Parcel in) {
		priceRange = in.readParcelable(PriceRange.class.getClassLoader());
		sortType = in.readParcelable(SortType.class.getClassLoader());
		filterTagSet = in.createIntArray();
	}

	public static final Parcelable.Creator<NavigationFilterData> CREATOR = new Parcelable.Creator<NavigationFilterData>() {
		@Override
		public NavigationFilterData createFromParcel(Parcel in) {
			return new NavigationFilterData(in);
		}

		@Override
		public NavigationFilterData[] newArray(int size) {
			return new NavigationFilterData[size];
		}
	};

	@Override
	public String toString() {
		return "NavigationFilterData [priceRange=" + priceRange + ", sortType="
				+ sortType + ", filterTagSet=" + Arrays.toString(filterTagSet)
				+ "]";
	}

	@Override
	public int hashCode() {
		// Folds the three fields with a multiplier of 31, counting null as 0. With every field
		// null the result is 31*1+0=31, then 31*31+0=961, then 961*31+0=29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(filterTagSet);
		result = prime * result
				+ ((priceRange == null) ? 0 : priceRange.hashCode());
		result = prime * result + ((sortType != null) ? sortType.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses class equality rather than instanceof, so a subclass instance never equals a plain
		// NavigationFilterData.
		if (getClass() != obj.getClass())
			return false;
		NavigationFilterData other = (NavigationFilterData) obj;
		/* @formatter:off */
		return EqualsUtils.areEqual(priceRange, other.priceRange)
				&& EqualsUtils.areEqual(sortType, other.sortType)
				&& EqualsUtils.areEqual(filterTagSet, other.filterTagSet);
		/* @formatter:on */
	}

}
