/*
 * Records the state of an item list: the navigation data it came from, the selected position, the
 * server total, a storage key, tracking data and a tag set. The parcel methods skip the items, so
 * a restored instance has a null item list. The wrapped navigation data is written with its simple
 * class name in front, and readFromParcel uses that name to choose the class loader for the
 * parcelable that follows.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.util.ArrayUtils;

/**
 * State of an item list: the navigation data it was built from, the
 * selected position, the total item count and tracking data.
 */
public class NavigationListStateData implements NavigationData {

	private int[] tagSet;
	private int apiSourceData;
	private NavigationData navigationData;
	private int totalItemsOnServer;
	private int selectedItemPositionInList;
	private long itemListStorageKeyId;
	/**
	 * Held only in memory; after a restore from a parcel this is null until setItems is called,
	 * and getSelectedItem reads from it.
	 */
	private List<Item> items;
	private TrackingData trackingData;

	public int[] getTagSet() {
		return tagSet;
	}

	public void setTagSet(int[] tagSet) {
		this.tagSet = tagSet;
	}

	public NavigationListStateData() {
	}

	public NavigationListStateData(Parcel in) {
		readFromParcel(in);
	}

	public int getApiSourceData() {
		return apiSourceData;
	}

	public void setApiSourceData(int sourceData) {
		this.apiSourceData = sourceData;
	}

	public NavigationData getNavigationData() {
		return navigationData;
	}

	/**
	 * Rejects nesting another NavigationListStateData; any other NavigationData, including null,
	 * is stored as given.
	 */
	public void setNavigationData(NavigationData sourceData) {
		if (sourceData instanceof NavigationListStateData) {
			throw new IllegalArgumentException(
					"source cannot be an instance of NavigationListStateData");
		}
		this.navigationData = sourceData;
	}

	public TrackingData getTrackingData() {
		return trackingData;
	}

	public void setTrackingData(TrackingData trackingData) {
		this.trackingData = trackingData;
	}

	public int getSelectedItemPositionInList() {
		return selectedItemPositionInList;
	}

	/**
	 * Looks up selectedItemPositionInList in items through ArrayUtils.getItemOrNull instead of
	 * indexing the list directly.
	 */
	public Item getSelectedItem() {
		return ArrayUtils.getItemOrNull(items, selectedItemPositionInList);
	}

	public void setSelectedItemPositionInList(int selectedItemPositionInList) {
		this.selectedItemPositionInList = selectedItemPositionInList;
	}

	public int getTotalItemsOnServer() {
		return totalItemsOnServer;
	}

	public void setTotalItemsOnServer(int totalItemsOnServer) {
		this.totalItemsOnServer = totalItemsOnServer;
	}

	public long getItemListStoreId() {
		return itemListStorageKeyId;
	}

	public void setItemListStoreId(long itemListStoreId) {
		this.itemListStorageKeyId = itemListStoreId;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match readFromParcel exactly: position, total, storage key,
		// source, class name, navigation data, tracking data, tag set.
		dest.writeInt(selectedItemPositionInList);
		dest.writeInt(totalItemsOnServer);
		dest.writeLong(itemListStorageKeyId);
		dest.writeInt(apiSourceData);
		// navigationData must be set before writing, because its class is read here. The simple
		// name written here is the value readFromParcel compares against.
		dest.writeString(navigationData.getClass().getSimpleName());
		dest.writeParcelable(navigationData, flags);
		dest.writeParcelable(trackingData, flags);
		dest.writeIntArray(tagSet);
		// items are not parcelled
	}

	private void readFromParcel(Parcel in) {
		selectedItemPositionInList = in.readInt();
		totalItemsOnServer = in.readInt();
		itemListStorageKeyId = in.readLong();
		apiSourceData = in.readInt();
		// Only NavigationItemResultData, NavigationFilterData, NavigationItemData,
		// NavigationFavoritesData and NavigationUrlData are recognised. Any other written name
		// makes the restore throw UnsupportedOperationException.
		String className = in.readString();
		// The name is matched against each known simple name, ignoring case. For example, a parcel
		// written from a NavigationFilterData carries the name NavigationFilterData and takes the
		// second branch.
		if (className
				.equalsIgnoreCase(NavigationItemResultData.class.getSimpleName())) {
			navigationData = in
					.readParcelable(NavigationItemResultData.class
							.getClassLoader());
		} else if (className
				.equalsIgnoreCase(NavigationFilterData.class.getSimpleName())) {
			navigationData = in.readParcelable(NavigationFilterData.class
					.getClassLoader());
		} else if (className
				.equalsIgnoreCase(NavigationItemData.class.getSimpleName())) {
			navigationData = in.readParcelable(NavigationItemData.class
					.getClassLoader());
		} else if (className
				.equalsIgnoreCase(NavigationFavoritesData.class.getSimpleName())) {
			navigationData = in.readParcelable(NavigationFavoritesData.class
					.getClassLoader());
		} else if (className.equalsIgnoreCase("NavigationUrlData")) {
			navigationData = in.readParcelable(NavigationData.class
					.getClassLoader());
		} else {
			throw new UnsupportedOperationException("Unknown navigation data");
		}

		// Read after the navigation data so the read position lines up with the order
		// writeToParcel used.
		trackingData = in.readParcelable(TrackingData.class.getClassLoader());
		tagSet = in.createIntArray();
		// items are not parcelled
	}

	public static final Parcelable.Creator<NavigationListStateData> CREATOR = new Parcelable.Creator<NavigationListStateData>() {
		public NavigationListStateData createFromParcel(Parcel in) {
			return new NavigationListStateData(in);
		}

		public NavigationListStateData[] newArray(int size) {
			return new NavigationListStateData[size];
		}
	};

	/**
	 * Prints the item count rather than the items, with 0 when the list is null; tagSet is not
	 * included.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("NavigationListStateData [")
				.append("apiSourceData=").append(apiSourceData)
				.append(", navigationData=").append(navigationData)
				.append(", totalItemsOnServer=").append(totalItemsOnServer)
				.append(", selectedItemPositionInList=")
				.append(selectedItemPositionInList)
				.append(", itemListStoreId=").append(itemListStorageKeyId)
				.append(", items size=")
				.append(items != null ? items.size() : 0)
				.append(", trackingData=").append(trackingData).append("]")
				.toString();
	}

}
