/*
 * Holds a shop's id and title as read by Gson and parcelled for transport. The id has no getter in
 * this class and appears only in the Parcel and in toString.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A shop, as told apart by GsonFactory from its "id" and "title" keys.
 */
public class Shop implements VmObject {

    /**
     * A long, so it is written with writeLong and read with readLong, not as an int.
     */
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("title")
    private String title;

    public Shop() {
    }

    public Shop(Parcel in) {
        // Id first, then title, in the order writeToParcel uses.
        id = in.readLong();
        title = in.readString();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };

    @Override
    public String toString() {
        return "Shop [id=" + id + ", title=" + title + "]";
    }
}
