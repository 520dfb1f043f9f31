/*
 * Models one node of a category tree read from JSON by Gson, with titles, a count stored under the
 * JSON key index, tags, images, nested subcategories and banners, and makes it Parcelable.
 * writeToParcel and readFromParcel keep the same field order, and the nested arrays are written
 * with writeParcelableArray and read back through ParcelableUtils, so a whole subtree travels in
 * one parcel. toString recurses into subcategories and banners through Arrays.toString.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import caltavio.android.util.ParcelableUtils;

public class Category implements VmObject {

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("pageTitle")
	private String pageTitle;

	/**
	 * The JSON key is index even though the field is called clickoutsCount; changing the
	 * SerializedName changes which key is parsed.
	 */
	@Expose
	@SerializedName("index")
	private int clickoutsCount;

	@Expose
	@SerializedName("tagSet")
	private int[] tagSet;

	@Expose
	@SerializedName("preferEntries")
	private boolean preferEntries;

	@Expose
	@SerializedName("imageUrl")
	private String imageUrl;

	@Expose
	@SerializedName("imageDetailUrl")
	private String imageDetailUrl;

	/**
	 * Read from the JSON key entries; each element is itself a Category, so the tree can nest to
	 * any depth.
	 */
	@Expose
	@SerializedName("entries")
	private Category[] subcategories;

	@Expose
	@SerializedName("banner")
	private Banner[] banner;

	public Category() {
		// Default constructor
	}

	/**
	 * Used by CREATOR, including for every nested subcategory while a parent is being read.
	 */
	public Category(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public int getClickoutsCount() {
		return clickoutsCount;
	}

	public void setClickoutsCount(int clickoutsCount) {
		this.clickoutsCount = clickoutsCount;
	}

	public int[] getTagSet() {
		return tagSet;
	}

	public void setTagSet(int[] tagSet) {
		this.tagSet = tagSet;
	}

	public boolean isPreferEntries() {
		return preferEntries;
	}

	public void setPreferEntries(boolean preferEntries) {
		this.preferEntries = preferEntries;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageDetailUrl() {
		return imageDetailUrl;
	}

	public void setImageDetailUrl(String imageDetailUrl) {
		this.imageDetailUrl = imageDetailUrl;
	}

	public Category[] getSubcategories() {
		return subcategories;
	}

	public void setSubcategories(Category[] categories) {
		subcategories = categories;
	}

	public Banner[] getBanner() {
		return banner;
	}

	public void setBanner(Banner[] banner) {
		this.banner = banner;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(pageTitle);
		dest.writeInt(clickoutsCount);
		dest.writeIntArray(tagSet);
		// The boolean is stored as a byte, 1 for true and 0 for false.
		dest.writeByte((byte) (preferEntries ? 1 : 0));
		dest.writeString(imageUrl);		
		dest.writeString(imageDetailUrl);
		// Each element is written with its class name so it can be rebuilt, and every subcategory
		// recurses through this same method.
		dest.writeParcelableArray(subcategories, flags);
		dest.writeParcelableArray(banner, flags);
	}

	private void readFromParcel(Parcel in) {
		title = in.readString();
		pageTitle = in.readString();
		clickoutsCount = in.readInt();
		tagSet = in.createIntArray();
		// Any byte other than 1 reads back as false.
		preferEntries = in.readByte() == 1;
		imageUrl = in.readString();
		imageDetailUrl = in.readString();
		// When the helper returns null, subcategories keeps its default null instead of becoming
		// an empty array.
		final List<Category> subcategoriesList = ParcelableUtils.readParcelableArrayAsInmutableList(in,
				Category.class);
		if (subcategoriesList != null) {
			// Copies the list into an array of matching size, so a list of 4 gives a Category[4].
			subcategories = subcategoriesList.toArray(new Category[subcategoriesList.size()]);
		}
		// Must come after the subcategories read, mirroring the write order in writeToParcel.
		final List<Banner> bannerList = ParcelableUtils.readParcelableArrayAsInmutableList(in,
				Banner.class);
		if (bannerList != null) {
			banner = bannerList.toArray(new Banner[bannerList.size()]);
		}
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	@Override
	public String toString() {
		// Prints nested subcategories and banners in full, so a deep tree produces a very long
		// string.
		return "Category [title=" + title + ", pageTitle=" + pageTitle + ", clickoutsCount=" + clickoutsCount
				+ ", tagSet=" + Arrays.toString(tagSet) + ", preferEntries=" + preferEntries + ", imageUrl="
				+ imageUrl + ", imageDetailUrl=" + imageDetailUrl + ", subcategories=" + Arrays.toString(subcategories) 
				+ ", banner=" + Arrays.toString(banner) + "]";
	}
}
