/*
 * Describes the search UI attached to a searchable filter block: a list title, a search title and
 * a placeholder. Gson reads these from the JSON keys shown, and the object moves across components
 * as a Parcelable that writes and reads the three strings in one fixed order.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FilterSearchDecorator implements VmObject {

    @SerializedName("listTitle")
    private String listTitle;

    @SerializedName("searchTitle")
    private String searchTitle;

    @SerializedName("searchPlaceholder")
    private String searchPlaceholder;

    public FilterSearchDecorator() {
    }

    public FilterSearchDecorator(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public String getTitle() {
        return listTitle;
    }

    public String getListTitle() {
        return listTitle;
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

    public String getSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }

    /**
     * The accessors spell PlaceHolder, while the field and its JSON key spell Placeholder; Gson
     * matches on the key "searchPlaceholder".
     */
    public String getSearchPlaceHolder() {
        return searchPlaceholder;
    }

    public void setSearchPlaceHolder(String searchPlaceHolder) {
        this.searchPlaceholder = searchPlaceHolder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(listTitle);
        dest.writeString(searchTitle);
        dest.writeString(searchPlaceholder);
    }

    /**
     * The order must match writeToParcel, because Parcel values are read by position with no field
     * names.
     */
    private void readFromParcel(Parcel in){
        listTitle = in.readString();
        searchTitle = in.readString();
        searchPlaceholder = in.readString();
    }

    public static final Parcelable.Creator<FilterSearchDecorator> CREATOR = new Parcelable.Creator<FilterSearchDecorator>() {
        public FilterSearchDecorator createFromParcel(Parcel in) {
            return new FilterSearchDecorator(in);
        }

        public FilterSearchDecorator[] newArray(int size) {
            return new FilterSearchDecorator[size];
        }
    };

    @Override
    public String toString() {
        return "FilterSearchDecorator [listTitle=" + listTitle
                + ", searchTitle=" + searchTitle + ", searchPlaceHolder="
                + searchPlaceholder + "]";
    }

}
