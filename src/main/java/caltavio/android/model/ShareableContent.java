/*
 * Holds sharing texts that Gson fills from four JSON fields, plus two client-side fields for the
 * item being shared. setItemName and setItemImageUrl return this, so both can be chained onto the
 * parsed object before it is parcelled. All six fields go through the Parcel in one fixed order,
 * so the client-set values survive parcelling too.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts for sharing items: subject, plain text with its URL, and HTML. The item name and image URL
 * are set on the client before sharing.
 */
public class ShareableContent implements VmObject {

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("html")
    private String html;

    /**
     * Not annotated, so Gson never sets it. It stays null until setItemName is called.
     */
    private String itemName;

    private String itemImageUrl;

    public ShareableContent() {
    }

    /**
     * Reads subject, text, url, html, itemName, itemImageUrl. This must match writeToParcel
     * exactly, including the two client-side fields at the end.
     */
    public ShareableContent(Parcel in) {
        subject = in.readString();
        text = in.readString();
        url = in.readString();
        html = in.readString();
        itemName = in.readString();
        itemImageUrl = in.readString();
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getHtml() {
        return html;
    }

    /**
     * Returns the same instance for chaining, for example
     * content.setItemName(name).setItemImageUrl(url).
     */
    public ShareableContent setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public ShareableContent setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
        return this;
    }

    /**
     * The subject is the title.
     */
    @Override
    public String getTitle() {
        return subject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subject);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeString(html);
        // The client-side fields are written after the four JSON fields. They are parcelled even
        // when unset, as null strings.
        dest.writeString(itemName);
        dest.writeString(itemImageUrl);
    }

    public static final Parcelable.Creator<ShareableContent> CREATOR = new Parcelable.Creator<ShareableContent>() {
        public ShareableContent createFromParcel(Parcel in) {
            return new ShareableContent(in);
        }

        public ShareableContent[] newArray(int size) {
            return new ShareableContent[size];
        }
    };

    @Override
    public String toString() {
        // html is left out of the string. The other five fields are shown.
        return "ShareableContent [subject=" + subject + ", text=" + text + ", url=" + url + ", itemName=" + itemName
                + ", itemImageUrl=" + itemImageUrl + "]";
    }
}
