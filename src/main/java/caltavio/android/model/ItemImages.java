/*
 * Holds three strings under the JSON keys thumbnail, detail and original. It parcels them as three
 * strings in that order, and readFromParcel reads them back in the same order.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemImages implements VmObject {

	@Expose
	@SerializedName("thumbnail")
	private String thumbnail;

	@Expose
	@SerializedName("detail")
	private String detail;

	@Expose
	@SerializedName("original")
	private String original;

	public ItemImages() {
	}

	public ItemImages(final Parcel in) {
		readFromParcel(in);
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(final String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(final String detail) {
		this.detail = detail;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(final String original) {
		this.original = original;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(thumbnail);
		dest.writeString(detail);
		dest.writeString(original);
	}

	private void readFromParcel(final Parcel in) {
		thumbnail = in.readString();
		detail = in.readString();
		original = in.readString();
	}

	/**
	 * Rebuilds instances through the Parcel constructor, so it reads exactly the three strings
	 * written by writeToParcel.
	 */
	public static final Parcelable.Creator<ItemImages> CREATOR = new Parcelable.Creator<ItemImages>() {
		public ItemImages createFromParcel(final Parcel in) {
			return new ItemImages(in);
		}

		public ItemImages[] newArray(final int size) {
			return new ItemImages[size];
		}
	};

	/**
	 * Returns an empty string to satisfy VmObject, since this type holds no title field of its
	 * own.
	 */
	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String toString() {
		return "ItemImages [thumbnail=" + thumbnail + ", detail=" + detail + ", original=" + original + "]";
	}

}
