/*
 * Holds a payment type that Gson reads from JSON, with its title and logo URL, and that can be
 * parcelled. Title and image URL are written and read in the same order.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A payment type a shop accepts for an item, with its logo.
 */
public class PaymentType implements VmObject {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    public PaymentType() {
    }

    /**
     * Reads the title first, then the image URL, mirroring writeToParcel. Swapping either side
     * would put the URL in the title.
     */
    public PaymentType(Parcel in) {
        title = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<PaymentType> CREATOR = new Parcelable.Creator<PaymentType>() {
        public PaymentType createFromParcel(Parcel in) {
            return new PaymentType(in);
        }

        public PaymentType[] newArray(int size) {
            return new PaymentType[size];
        }
    };

    @Override
    public String toString() {
        return "PaymentType [title=" + title + ", imageUrl=" + imageUrl + "]";
    }
}
