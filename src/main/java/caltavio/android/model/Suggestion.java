/*
 * Holds a search suggestion, filled by Gson from JSON or built through its setters, and parcelled
 * as title, type and tag set in that order. Its toString returns the bare title rather than a
 * debug string, so it can be put into a text field unchanged.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A search suggestion: a title, a type shown as its subtitle, and the tag set it leads to.
 */
public class Suggestion implements VmObject {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Null when JSON omits it. Parcel's int-array methods keep it null across parcelling.
     */
    @Expose
    @SerializedName("tagSet")
    private int[] tagSet;

    public Suggestion() {
    }

    public Suggestion(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int[] getTagSet() {
        return tagSet;
    }

    public void setTagSet(int[] tagSet) {
        this.tagSet = tagSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeIntArray(tagSet);
    }

    /**
     * Read order title, type, tag set mirrors writeToParcel. The Parcel constructor relies on this
     * method alone to restore state.
     */
    private void readFromParcel(Parcel in) {
        title = in.readString();
        type = in.readString();
        tagSet = in.createIntArray();
    }

    public static final Parcelable.Creator<Suggestion> CREATOR = new Parcelable.Creator<Suggestion>() {
        public Suggestion createFromParcel(Parcel in) {
            return new Suggestion(in);
        }

        public Suggestion[] newArray(int size) {
            return new Suggestion[size];
        }
    };

    /** The text the filter's suggestion list (VmObjectAdapter) shows and puts into the search box. */
    @Override
    public String toString() {
        // Returns null when the title was never set. Callers that put it into the search box must
        // accept that.
        return title;
    }
}
