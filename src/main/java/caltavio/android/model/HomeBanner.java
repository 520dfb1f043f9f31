/*
 * Holds one home screen banner: a big title and a small title, each with a discount label, plus a
 * tag set and an image URL. Gson fills it, and it is passed between components as a Parcelable.
 * The JSON keys differ from the field names, so the @SerializedName values define the JSON format.
 * Every field carries @Expose, so a Gson set to honour that mark still includes all six. The only
 * declared constructor reads from a Parcel, and CREATOR calls it.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeBanner implements VmObject {
    @Expose
    @SerializedName("title")
    private String bannerBigTitle;

    @Expose
    @SerializedName("titleDiscount")
    private String bannerBigTitleLabel;

    @Expose
    @SerializedName("subtitle")
    private String bannerSmallTitle;

    @Expose
    @SerializedName("subtitleDiscount")
    private String bannerSmallTitleLabel;

    @Expose
    @SerializedName("tagSet")
    private int[] bannerTagSet;

    @Expose
    @SerializedName("imageUrl")
    private String bannerImage;

    public HomeBanner(Parcel in) {
        readFromParcel(in);
    }

    public String getBannerBigTitle() {
        return bannerBigTitle;
    }

    public void setBannerBigTitle(String bannerBigTitle) {
        this.bannerBigTitle = bannerBigTitle;
    }

    public String getBannerBigTitleLabel() {
        return bannerBigTitleLabel;
    }

    public void setBannerBigTitleLabel(String bannerBigTitleLabel) {
        this.bannerBigTitleLabel = bannerBigTitleLabel;
    }

    public String getBannerSmallTitle() {
        return bannerSmallTitle;
    }

    public void setBannerSmallTitle(String bannerSmallTitle) {
        this.bannerSmallTitle = bannerSmallTitle;
    }

    public String getBannerSmallTitleLabel() {
        return bannerSmallTitleLabel;
    }

    public void setBannerSmallTitleLabel(String bannerSmallTitleLabel) {
        this.bannerSmallTitleLabel = bannerSmallTitleLabel;
    }

    public int[] getBannerTagSet() {
        return bannerTagSet;
    }

    public void setBannerTagSet(int[] bannerTagSet) {
        this.bannerTagSet = bannerTagSet;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bannerBigTitle);
        dest.writeString(bannerBigTitleLabel);
        dest.writeString(bannerSmallTitle);
        dest.writeString(bannerSmallTitleLabel);
        // A null tag set is written as length -1 and comes back from createIntArray as null, not
        // as an empty array.
        dest.writeIntArray(bannerTagSet);
        dest.writeString(bannerImage);
    }

    private void readFromParcel(Parcel in){
        // Reads the six fields in the order writeToParcel wrote them; changing one method without
        // the other misaligns every later value.
        bannerBigTitle = in.readString();
        bannerBigTitleLabel = in.readString();
        bannerSmallTitle = in.readString();
        bannerSmallTitleLabel = in.readString();
        bannerTagSet = in.createIntArray();
        bannerImage = in.readString();
    }

    public static final Parcelable.Creator<HomeBanner> CREATOR = new Parcelable.Creator<HomeBanner>() {
        public HomeBanner createFromParcel(Parcel in) {
            return new HomeBanner(in);
        }

        public HomeBanner[] newArray(int size) {
            return new HomeBanner[size];
        }
    };

    @Override
    public String toString() {
        return "";
    }

    @Override
    public String getTitle() {
        // For VmObject the title is the big title, not the small subtitle.
        return getBannerBigTitle();
    }
}
