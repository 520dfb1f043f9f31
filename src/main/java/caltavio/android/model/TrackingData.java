/*
 * Groups a result list's tracking names and ids, read by Gson from JSON and parcelled as five
 * strings in one fixed order. Only the getters expose them, so after parsing or unparcelling the
 * values cannot change.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Category, style and gender names and ids of a result list, for tracking.
 */
public class TrackingData implements Parcelable {

    @Expose
    @SerializedName("categoryName")
    private String categoryName;

    /**
     * Ids are kept as strings, just as JSON delivers them. There is no numeric parsing.
     */
    @Expose
    @SerializedName("categoryId")
    private String categoryId;

    @Expose
    @SerializedName("styleName")
    private String styleName;

    @Expose
    @SerializedName("styleId")
    private String styleId;

    /**
     * Gender has a name only and no matching id field.
     */
    @Expose
    @SerializedName("genderName")
    private String genderName;

    public TrackingData() {
    }

    public TrackingData(Parcel in) {
        readFromParcel(in);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getStyleName() {
        return styleName;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getGenderName() {
        return genderName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order categoryName, categoryId, styleName, styleId, genderName must stay identical in
        // readFromParcel. All five are strings, so a swap would not fail and would silently mix
        // values.
        dest.writeString(categoryName);
        dest.writeString(categoryId);
        dest.writeString(styleName);
        dest.writeString(styleId);
        dest.writeString(genderName);
    }

    /**
     * Used only by the Parcel constructor. It is the counterpart of writeToParcel.
     */
    private void readFromParcel(Parcel in) {
        categoryName = in.readString();
        categoryId = in.readString();
        styleName = in.readString();
        styleId = in.readString();
        genderName = in.readString();
    }

    public static final Parcelable.Creator<TrackingData> CREATOR = new Parcelable.Creator<TrackingData>() {
        public TrackingData createFromParcel(Parcel in) {
            return new TrackingData(in);
        }

        public TrackingData[] newArray(int size) {
            return new TrackingData[size];
        }
    };

    @Override
    public String toString() {
        // Includes all five fields.
        return "TrackingData [categoryName=" + categoryName + ", categoryId=" + categoryId + ", styleName=" + styleName
                + ", styleId=" + styleId + ", genderName=" + genderName + "]";
    }
}
