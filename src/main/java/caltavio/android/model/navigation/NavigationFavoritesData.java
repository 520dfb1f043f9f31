/*
 * Carries an array of item ids as Parcelable navigation data. The array is held by reference, not
 * copied, and the Parcel constructor used by CREATOR reads it back through readFromParcel.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class NavigationFavoritesData implements NavigationData {
	private long[] itemIds;

	public NavigationFavoritesData() {
	}
	public NavigationFavoritesData(long[] itemIds) {
		this.itemIds = itemIds;
	}
	public NavigationFavoritesData(Parcel in) {
		readFromParcel(in);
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
		// A null array is written with a negative length marker, and createLongArray turns that
		// back into null, so null survives the round trip.
		dest.writeLongArray(itemIds);
	}
	private void readFromParcel(Parcel in) {
		itemIds = in.createLongArray();
	}
	public static final Parcelable.Creator<NavigationFavoritesData> CREATOR
	        = new Parcelable.Creator<NavigationFavoritesData>() {
	    public NavigationFavoritesData createFromParcel(Parcel in) {
	        return new NavigationFavoritesData(in);
	    }
	
	    public NavigationFavoritesData[] newArray(int size) {
	        return new NavigationFavoritesData[size];
	    }
	};
	@Override
	public String toString() {
		return "NavigationFavoritesData [itemIds="
				+ Arrays.toString(itemIds) + "]";
	}
}
