/*
 * Carries a URL, a non-mobile flag and an item id as Parcelable navigation data;
 * NavigationListStateData recognises it by its simple name when restoring. writeToParcel and
 * readFromParcel keep the same three-field order.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

public class NavigationUrlData implements NavigationData {

	private String url;
	private boolean urlNonMobile;
	/**
	 * Kept as a String, unlike the long ids in NavigationFavoritesData.
	 */
	private String itemId;

	public NavigationUrlData() {
	};

	public NavigationUrlData(String url, boolean urlNonMobile, String itemId) {
		super();
		this.url = url;
		this.urlNonMobile = urlNonMobile;
		this.itemId = itemId;
	};

	public NavigationUrlData(Parcel in) {
		readFromParcel(in);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUrlNonMobile() {
		return urlNonMobile;
	}

	public void setUrlNonMobile(boolean urlNonMobile) {
		this.urlNonMobile = urlNonMobile;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		// The flag is sent as one byte, 1 for true and 0 for false; readFromParcel accepts only 1
		// as true.
		dest.writeByte((byte) (urlNonMobile ? 1 : 0));
		dest.writeString(itemId);
	}

	private void readFromParcel(Parcel in) {
		url = in.readString();
		urlNonMobile = in.readByte() == 1;
		itemId = in.readString();
	}

	public static final Parcelable.Creator<NavigationUrlData> CREATOR = new Parcelable.Creator<NavigationUrlData>() {
		public NavigationUrlData createFromParcel(Parcel in) {
			return new NavigationUrlData(in);
		}

		public NavigationUrlData[] newArray(int size) {
			return new NavigationUrlData[size];
		}
	};

	@Override
	public String toString() {
		return "NavigationUrlData [url=" + url + ", urlNonMobile="
				+ urlNonMobile + ", itemId=" + itemId + "]";
	}

}
