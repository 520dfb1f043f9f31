/*
 * Carries ImprintContent plus an isPrice flag as Parcelable navigation data. The Parcel
 * constructor used by CREATOR restores both fields through readFromParcel, in the order
 * writeToParcel wrote them.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import caltavio.android.model.ImprintContent;

public class NavigationImprintData implements NavigationData {

	private ImprintContent content;
	private boolean isPrice;

	public boolean isPrice() {
		return isPrice;
	}

	public void setIsPrice(boolean isPrice) {
		this.isPrice = isPrice;
	}

	public NavigationImprintData() {
	}

	public NavigationImprintData(Parcel in) {
		readFromParcel(in);
	}

	public ImprintContent getImprintContent() {
		return content;
	}

	public void setImprintContent(ImprintContent content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(content, flags);
		// The flag is stored as one byte, 1 for true and 0 for false; readFromParcel treats any
		// non-zero byte as true.
		dest.writeByte((byte) (isPrice ? 1 : 0));
	}

	private void readFromParcel(Parcel in) {
		content = in.readParcelable(ImprintContent.class.getClassLoader());
		isPrice = in.readByte() != 0;
	}

	public static final Parcelable.Creator<NavigationImprintData> CREATOR = new Parcelable.Creator<NavigationImprintData>() {
		public NavigationImprintData createFromParcel(Parcel in) {
			return new NavigationImprintData(in);
		}

		public NavigationImprintData[] newArray(int size) {
			return new NavigationImprintData[size];
		}
	};

	@Override
	public String toString() {
		// Only content is printed; isPrice is left out of the text.
		return "NavigationImprintData [content=" + content + "]";
	}

}
