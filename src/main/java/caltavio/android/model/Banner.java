/*
 * Holds a category banner that Gson fills from JSON through its @Expose fields, and that moves
 * between Android components as a Parcelable. writeToParcel and readFromParcel must handle the
 * four fields in the same order: tag set, image URL, titles, position. CREATOR rebuilds a banner
 * through the Parcel constructor, which delegates to readFromParcel.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import caltavio.android.util.ParcelableUtils;

/**
 * A category banner: an image with up to three title rows, leading to a tag set. position "top"
 * puts the banners of a category before its subcategories.
 */
public class Banner implements VmObject {

    /**
     * Ids of the tag set the banner opens. If the JSON omits them this stays null, and Parcel's
     * writeIntArray and createIntArray carry that null through unchanged.
     */
    @Expose
    @SerializedName("tagSet")
    private int[] tagSet;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("titles")
    private BannerTitle[] titles;

    @Expose
    @SerializedName("position")
    private String position;

    public Banner() {
    }

    public Banner(Parcel in) {
        readFromParcel(in);
    }

    public int[] getTagSet() {
        return tagSet;
    }

    public void setTagSet(int[] tagSet) {
        this.tagSet = tagSet;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public BannerTitle[] getTitles() {
        return titles;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Banners have no title of their own; their texts are in getTitles.
     */
    @Override
    public String getTitle() {
        // Code that shows VmObject titles has to cope with null for every banner.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is tag set, image URL, titles, position. readFromParcel reads in exactly
        // this order, so moving one line in either method shifts every later field.
        dest.writeIntArray(tagSet);
        dest.writeString(imageUrl);
        dest.writeParcelableArray(titles, flags);
        dest.writeString(position);
    }

    private void readFromParcel(Parcel in) {
        tagSet = in.createIntArray();
        imageUrl = in.readString();
        // Titles come back as a list from the helper and are copied into an array. When the helper
        // returns null, titles keeps its default of null.
        final List<BannerTitle> titleList = ParcelableUtils.readParcelableArrayAsInmutableList(in, BannerTitle.class);
        if (titleList != null) {
            titles = titleList.toArray(new BannerTitle[titleList.size()]);
        }
        // Position is read last to match its place in writeToParcel.
        position = in.readString();
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public String toString() {
        return "Banner [tagSet=" + Arrays.toString(tagSet) + ", imageUrl=" + imageUrl + ", titles="
                + Arrays.toString(titles) + ", position=" + position + "]";
    }
}
