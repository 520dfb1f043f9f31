/*
 * Carries a home-screen brand, filled by Gson from JSON and passed through Parcels. The Parcel
 * constructor reads title, image URL and tag set in exactly the order writeToParcel writes them.
 * Changing one side without the other shifts every later field.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A brand shown on the home screen, leading to its tag set.
 */
public class Brand implements VmObject {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * A null tag set, for example when the JSON has no "tagSet", survives parcelling as null
     * through writeIntArray and createIntArray.
     */
    @Expose
    @SerializedName("tagSet")
    private int[] tagSet;

    public Brand() {
    }

    public Brand(Parcel in) {
        // Reads the fields inline instead of through a readFromParcel helper, mirroring
        // writeToParcel line for line.
        title = in.readString();
        imageUrl = in.readString();
        tagSet = in.createIntArray();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int[] getTagSet() {
        return tagSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeIntArray(tagSet);
    }

    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        public Brand createFromParcel(Parcel in) {
            return new Brand(in);
        }

        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    @Override
    public String toString() {
        return "Brand [title=" + title + ", imageUrl=" + imageUrl + ", tagSet=" + Arrays.toString(tagSet) + "]";
    }
}
