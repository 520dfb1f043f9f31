/*
 * Represents one selectable choice within a filter block: a title, a tag set, a selected flag,
 * optional colour data and an image URL. Gson fills it from the @SerializedName keys, and it is
 * carried across Android components as a Parcelable. writeToParcel and readFromParcel handle the
 * six fields in the same order, and CREATOR builds instances through the Parcel constructor.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import caltavio.android.util.ParcelableUtils;

public class FilterEntry implements VmObject {

    @SerializedName("title")
    private String title;

    @SerializedName("tagSet")
    private int[] tagSet;

    @SerializedName("isSelected")
    private boolean isSelected;

    @SerializedName("colorPattern")
    private String colorPattern;

    @SerializedName("colorValues")
    private String[] colorValues;

    @SerializedName("imageUrl")
    private String imageUrl;

    public FilterEntry() {
    }

    public FilterEntry(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int[] getTagSet() {
        return tagSet;
    }

    public void setTagSet(int[] tagSet) {
        this.tagSet = tagSet;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getColorPattern() {
        return colorPattern;
    }

    public void setColorPattern(String colorPattern) {
        this.colorPattern = colorPattern;
    }

    public String[] getColorValues() {
        return colorValues;
    }

    public void setColorValues(String[] colorValues) {
        this.colorValues = colorValues;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Parcel writes a null array as length -1, and createIntArray and createStringArray turn
        // that back into null. A missing tagSet or colorValues therefore comes back as null rather
        // than as an empty array.
        dest.writeIntArray(tagSet);
        ParcelableUtils.writeBooleanToParcel(dest, isSelected);
        dest.writeString(colorPattern);
        dest.writeStringArray(colorValues);
        dest.writeString(imageUrl);
    }

    /**
     * Must consume the fields in exactly the order writeToParcel produced them; a mismatch shifts
     * every later read onto the wrong field.
     */
    private void readFromParcel(Parcel in){
        title = in.readString();
        tagSet = in.createIntArray();
        isSelected = ParcelableUtils.readBooleanFromParcel(in);
        colorPattern = in.readString();
        colorValues = in.createStringArray();
        imageUrl = in.readString();
    }

    public static final Parcelable.Creator<FilterEntry> CREATOR = new Parcelable.Creator<FilterEntry>() {
        public FilterEntry createFromParcel(Parcel in) {
            return new FilterEntry(in);
        }

        public FilterEntry[] newArray(int size) {
            return new FilterEntry[size];
        }
    };

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or "null" for a null array, instead of the
        // array's identity.
        return "FilterEntry [title=" + title + ", tagSet="
                + Arrays.toString(tagSet) + ", isSelected=" + isSelected
                + ", colorPattern=" + colorPattern + ", colorValues="
                + Arrays.toString(colorValues) + ", imageUrl=" + imageUrl + "]";
    }

}
