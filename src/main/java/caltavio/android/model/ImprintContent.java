/*
 * Holds one imprint text that Gson reads from JSON and that travels through Parcels. The raw key
 * string is kept as received and turned into an ImprintKey only on demand. Key, title and content
 * are parcelled in that fixed order.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import caltavio.android.model.enums.ImprintKey;

/**
 * One imprint text (HTML content), such as "about us" or "terms of use", named by its key.
 */
public class ImprintContent implements VmObject {

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * The HTML body. It can be large, and it is parcelled in full with the other fields.
     */
    @Expose
    @SerializedName("content")
    private String content;

    public ImprintContent() {
    }

    public ImprintContent(Parcel in) {
        // Read order key, title, content must stay identical to writeToParcel.
        key = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public String getKey() {
        return key;
    }

    /**
     * The key as an ImprintKey; unknown keys give ImprintKey.ABOUT_US.
     */
    public ImprintKey getKeyValue() {
        // The key is converted on every call, not cached. A key that changes only through Gson or
        // the Parcel constructor always gives the same result.
        return ImprintKey.fromString(key);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Parcelable.Creator<ImprintContent> CREATOR = new Parcelable.Creator<ImprintContent>() {
        public ImprintContent createFromParcel(Parcel in) {
            return new ImprintContent(in);
        }

        public ImprintContent[] newArray(int size) {
            return new ImprintContent[size];
        }
    };

    @Override
    public String toString() {
        // Content is left out, so logged objects show only key and title and not the HTML body.
        return "ImprintContent [key=" + key + ", title=" + title + "]";
    }
}
