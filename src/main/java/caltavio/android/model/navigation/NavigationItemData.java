/*
 * Wraps a single Item as Parcelable navigation data, set through the constructor or setter and
 * restored by the Parcel constructor that CREATOR calls.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import caltavio.android.model.Item;

/**
 * Navigation data holding a single item.
 */
public class NavigationItemData implements NavigationData {

	private Item item;

	public NavigationItemData() {
	}

	public NavigationItemData(Parcel in) {
		readFromParcel(in);
	}

	public NavigationItemData(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the Item's class along with its data, and readFromParcel reads
		// it back with the Item class loader; a null item comes back as null.
		dest.writeParcelable(item, flags);
	}

	private void readFromParcel(Parcel in) {
		item = in.readParcelable(Item.class.getClassLoader());
	}

	public static final Parcelable.Creator<NavigationItemData> CREATOR = new Parcelable.Creator<NavigationItemData>() {
		public NavigationItemData createFromParcel(Parcel in) {
			return new NavigationItemData(in);
		}

		public NavigationItemData[] newArray(int size) {
			return new NavigationItemData[size];
		}
	};

	@Override
	public String toString() {
		return "NavigationItemData [item=" + item + "]";
	}
}
