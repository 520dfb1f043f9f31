/*
 * Wraps a single user-entered search text as a VmObject so it can be parcelled and shown like the
 * other models. The string is the whole state: it is written and read as one Parcel string.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search text the user entered; kept locally as a recent search.
 */
public class SearchTerm implements VmObject {

    private String title;

    public SearchTerm() {
    }

    /**
     * Used to wrap a fresh search text. The no-arg constructor leaves title null.
     */
    public SearchTerm(String title) {
        this.title = title;
    }

    public SearchTerm(Parcel in) {
        title = in.readString();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    public static final Parcelable.Creator<SearchTerm> CREATOR = new Parcelable.Creator<SearchTerm>() {
        public SearchTerm createFromParcel(Parcel in) {
            return new SearchTerm(in);
        }

        public SearchTerm[] newArray(int size) {
            return new SearchTerm[size];
        }
    };

    @Override
    public String toString() {
        return "SearchTerm [title=" + title + "]";
    }
}
