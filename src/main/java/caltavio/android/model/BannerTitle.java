/*
 * Carries one banner title with its row, tag set, size category and colors, filled from JSON by
 * Gson through the SerializedName keys and passed between Android components as a Parcelable.
 * writeToParcel and readFromParcel must handle the six fields in the same order, because the
 * Parcel constructor that CREATOR calls just replays readFromParcel. Adding a field means adding
 * it to both methods at the same position.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerTitle implements VmObject {

    @Expose
    @SerializedName("row")
    private int rowPositionInBanner;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("tagSet")
    private int[] tagSet;

    /**
     * Possible values for textSizeCategory; nothing in this class checks that the parsed size is
     * one of them.
     */
    public static final int TEXT_SMALL = 1;
    public static final int TEXT_NORMAL = 2;
    public static final int TEXT_BIG = 3;

    @Expose
    @SerializedName("size")
    private int textSizeCategory;

    @Expose
    @SerializedName("color")
    private String textColor;

    @Expose
    @SerializedName("bgColor")
    private String bgColor;

    /**
     * Declared next to the color fields, but this class only defines it and never compares either
     * color against it.
     */
    public static final String COLOR_AUTO = "auto";

    public BannerTitle() {
        // Default constructor
    }

    /**
     * Used by CREATOR; the fields must be read back in the exact order writeToParcel wrote them.
     */
    public BannerTitle(Parcel in) {
        readFromParcel(in);
    }

    public int getRowPositionInBanner() {
        return rowPositionInBanner;
    }

    public void setRowPositionInBanner(int rowPositionInBanner) {
        this.rowPositionInBanner = rowPositionInBanner;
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

    public int getTextSizeCategory() {
        return textSizeCategory;
    }

    public void setTextSizeCategory(int textSizeCategory) {
        this.textSizeCategory = textSizeCategory;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgcolor) {
        this.bgColor = bgcolor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowPositionInBanner);
        dest.writeString(title);
        // writeIntArray stores the length then the values, or -1 for a null array, which
        // createIntArray turns back into null.
        dest.writeIntArray(tagSet);
        dest.writeInt(textSizeCategory);
        dest.writeString(textColor);
        dest.writeString(bgColor);
    }

    private void readFromParcel(Parcel in) {
        rowPositionInBanner = in.readInt();
        title = in.readString();
        tagSet = in.createIntArray();
        textSizeCategory = in.readInt();
        textColor = in.readString();
        bgColor = in.readString();
    }

    public static final Parcelable.Creator<BannerTitle> CREATOR = new Parcelable.Creator<BannerTitle>() {
        @Override
        public BannerTitle createFromParcel(Parcel in) {
            return new BannerTitle(in);
        }

        @Override
        public BannerTitle[] newArray(int size) {
            return new BannerTitle[size];
        }
    };

    /**
     * Returns only the title, which is null when the JSON had no title.
     */
    @Override
    public String toString() {
        return title;
    }
}
