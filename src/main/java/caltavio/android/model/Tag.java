/*
 * Holds one tag of a tag set, with its numeric id and title, read by Gson and parcelled as id then
 * title.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tag of a result's base tag set (a breadcrumb); tag id 0 is not clickable.
 */
public class Tag implements VmObject {

    /**
     * A primitive int, so when JSON omits "tagId" it stays 0, which is the non-clickable value.
     */
    @Expose
    @SerializedName("tagId")
    private int tagId;

    @Expose
    @SerializedName("title")
    private String title;

    public Tag() {
    }

    public Tag(Parcel in) {
        // Id read as an int before the title, as writeToParcel writes them.
        tagId = in.readInt();
        title = in.readString();
    }

    public int getTagId() {
        return tagId;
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
        dest.writeInt(tagId);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @Override
    public String toString() {
        return "Tag [tagId=" + tagId + ", title=" + title + "]";
    }
}
