/*
 * Describes one sort option. Gson reads its title, value and selection flag, and the object
 * travels through Parcels. Equality and hashCode look only at value, so two options with different
 * titles or flags but the same value count as equal. isValidAndNotFirst relies on that equality to
 * compare against the first entry of an offered list.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import caltavio.android.util.ParcelableUtils;
import caltavio.android.util.StringUtils;

/**
 * One sort order offered for a result list. Its value is sent as the request's sortType; two sort
 * types are equal when their values are.
 */
public class SortType implements Parcelable {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("value")
    private String value;

    /**
     * Not part of equals or hashCode, so selecting an option does not change how it compares.
     */
    @Expose
    @SerializedName("isSelected")
    private boolean isSelected;

    public SortType() {
    }

    public SortType(Parcel in) {
        readFromParcel(in);
    }

    /**
     * True when sortType has a value and is not the first (default) of sortTypes.
     */
    public static boolean isValidAndNotFirst(SortType sortType, SortType[] sortTypes) {
        // Null sort types and empty or null values are rejected before any list lookup.
        if (sortType == null || StringUtils.isEmptyOrNull(sortType.getValue())) {
            return false;
        }
        // With sortTypes [relevance, price], a sort type valued "price" gives true and one valued
        // "relevance" gives false. A null or empty list gives true for any non-empty value.
        return sortTypes == null || sortTypes.length == 0 || !sortType.equals(sortTypes[0]);
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(value);
        // The boolean goes through ParcelableUtils, and readFromParcel uses the matching reader,
        // so both sides must keep using this pair.
        ParcelableUtils.writeBooleanToParcel(dest, isSelected);
    }

    private void readFromParcel(Parcel in) {
        title = in.readString();
        value = in.readString();
        isSelected = ParcelableUtils.readBooleanFromParcel(in);
    }

    public static final Parcelable.Creator<SortType> CREATOR = new Parcelable.Creator<SortType>() {
        public SortType createFromParcel(Parcel in) {
            return new SortType(in);
        }

        public SortType[] newArray(int size) {
            return new SortType[size];
        }
    };

    @Override
    public int hashCode() {
        // Hashes only value, in step with equals. A null value hashes to 0.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain SortType.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return StringUtils.equals(value, ((SortType) obj).value);
    }

    /**
     * The title, as shown by list adapters.
     */
    @Override
    public String toString() {
        // May return null when JSON had no title.
        return title;
    }
}
