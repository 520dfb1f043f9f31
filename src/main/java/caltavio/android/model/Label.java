/*
 * Holds an item label that Gson fills from JSON and that is passed through Parcels. It implements
 * plain Parcelable, not VmObject. Key, title and color are parcelled in that fixed order by
 * writeToParcel and the Parcel constructor.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A label on an item, such as "kids" or "discount" (its key), with its text and colour (hex
 * without '#').
 */
public class Label implements Parcelable {

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * Kept as the raw string from JSON. The class does no parsing or '#' handling, so users must
     * add any prefix before turning it into a colour.
     */
    @Expose
    @SerializedName("color")
    private String color;

    public Label() {
    }

    public Label(Parcel in) {
        // Must read key, title, color in the same order writeToParcel writes them.
        key = in.readString();
        title = in.readString();
        color = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(color);
    }

    public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    @Override
    public String toString() {
        return "Label [key=" + key + ", title=" + title + ", color=" + color + "]";
    }
}
