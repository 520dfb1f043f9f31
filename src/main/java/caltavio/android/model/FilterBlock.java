/*
 * Holds one filter group that Gson fills from the @SerializedName keys: flags for how it is shown
 * and selected, a title, an optional price range and search decorator, and its FilterEntry
 * choices. It also moves between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order through
 * readFromParcel, with CREATOR as the entry point. The template string becomes a FilterTemplate
 * lazily, and the result is cached. Equality and hashing look at only four fields.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import caltavio.android.model.enums.FilterTemplate;
import caltavio.android.util.EqualsUtils;
import caltavio.android.util.ParcelableUtils;

public class FilterBlock implements VmObject {

    @SerializedName("type")
    private String type;

    @SerializedName("template")
    private String template;

    /**
     * Caches the result of FilterTemplate.fromString(template). It has no JSON key and is not
     * written to the parcel, so after unparcelling it starts null and is rebuilt on the first
     * getTemplate call.
     */
    private FilterTemplate uiTemplate;

    @SerializedName("isFilterStyle")
    private boolean isFilterStyle;

    @SerializedName("preventDeselection")
    private boolean preventDeselection;

    @SerializedName("expandedByDefault")
    private boolean expandedByDefault;

    @SerializedName("supportMultiSelection")
    private boolean supportMultiSelection;

    @SerializedName("title")
    private String title;

    @SerializedName("priceRange")
    private PriceRange priceRange;

    @SerializedName("searchDecorator")
    private FilterSearchDecorator searchDecorator;

    @SerializedName("values")
    private FilterEntry[] values;

    public FilterBlock() {
    }

    public FilterBlock(Parcel in) {
        readFromParcel(in);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Turns the raw template string into a FilterTemplate on the first call and returns that same
     * object on every later call until setTemplate is called.
     */
    public FilterTemplate getTemplate() {
        // If fromString yields null, the cache stays empty and the conversion runs again on every
        // call.
        if(uiTemplate == null){
            uiTemplate = FilterTemplate.fromString(template);
        }
        return uiTemplate;
    }

    public void setTemplate(String template) {
        this.template = template;
        // Clearing the cache makes the next getTemplate parse the new string instead of returning
        // the FilterTemplate built from the old one.
        this.uiTemplate = null;
    }

    public boolean isFilterStyle() {
        return isFilterStyle;
    }

    public void setFilterStyle(boolean isFilterStyle) {
        this.isFilterStyle = isFilterStyle;
    }

    public boolean supportMultiSelection() {
        return supportMultiSelection;
    }

    public void setSupportMultiSelection(boolean supportMultiSelection) {
        this.supportMultiSelection = supportMultiSelection;
    }

    public boolean preventDeselection() {
        return preventDeselection;
    }

    public void setPreventDeselection(boolean preventDeselection) {
        this.preventDeselection = preventDeselection;
    }

    public boolean isExpandedByDefault() {
        return expandedByDefault;
    }

    public void setExpandedByDefault(boolean expandedByDefault) {
        this.expandedByDefault = expandedByDefault;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PriceRange getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    /**
     * A block counts as searchable exactly when a search decorator object is present; none of the
     * decorator's own fields are checked.
     */
    public boolean isSearchable(){
        return this.searchDecorator != null;
    }

    public FilterSearchDecorator getSearchDecorator() {
        return searchDecorator;
    }

    public void setSearchDecorator(FilterSearchDecorator searchDecorator) {
        this.searchDecorator = searchDecorator;
    }

    public FilterEntry[] getValues() {
        return values;
    }

    public void setValues(FilterEntry[] values) {
        this.values = values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(template);
        ParcelableUtils.writeBooleanToParcel(dest, isFilterStyle);
        ParcelableUtils.writeBooleanToParcel(dest, preventDeselection);
        // The four flags are written with supportMultiSelection before expandedByDefault, which is
        // not their declaration order; readFromParcel follows this order, not the declarations.
        ParcelableUtils.writeBooleanToParcel(dest, supportMultiSelection);
        ParcelableUtils.writeBooleanToParcel(dest, expandedByDefault);
        dest.writeString(title);
        dest.writeParcelable(priceRange, flags);
        dest.writeParcelable(searchDecorator, flags);
        dest.writeParcelableArray(values, flags);
    }

    private void readFromParcel(Parcel in){
        type = in.readString();
        template = in.readString();
        isFilterStyle = ParcelableUtils.readBooleanFromParcel(in);
        preventDeselection = ParcelableUtils.readBooleanFromParcel(in);
        supportMultiSelection = ParcelableUtils.readBooleanFromParcel(in);
        expandedByDefault = ParcelableUtils.readBooleanFromParcel(in);
        title = in.readString();
        // Each nested Parcelable is read with its own class's loader so the Parcel can instantiate
        // that type.
        priceRange = in.readParcelable(PriceRange.class.getClassLoader());
        searchDecorator = in.readParcelable(FilterSearchDecorator.class.getClassLoader());
        // If the helper returns null, the values field is left untouched and keeps its default
        // null on a freshly constructed block.
        List<FilterEntry> valuesList = ParcelableUtils.readParcelableArrayAsInmutableList(in, FilterEntry.class);
        if(valuesList != null){
            values = valuesList.toArray(new FilterEntry[valuesList.size()]);
        }
    }

    public static final Parcelable.Creator<FilterBlock> CREATOR = new Parcelable.Creator<FilterBlock>() {
        public FilterBlock createFromParcel(Parcel in) {
            return new FilterBlock(in);
        }

        public FilterBlock[] newArray(int size) {
            return new FilterBlock[size];
        }
    };

    @Override
    public String toString() {
        return "FilterBlock [type=" + type + ", template=" + template
                + ", uiTemplate=" + uiTemplate + ", isFilterStyle="
                + isFilterStyle + ", preventDeselection=" + preventDeselection
                + ", expandedByDefault=" + expandedByDefault
                + ", supportMultiSelection=" + supportMultiSelection
                + ", title=" + title + ", priceRange=" + priceRange
                + ", searchDecorator=" + searchDecorator + ", values="
                + Arrays.toString(values) + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. Only
        // isFilterStyle, title, type and template feed the hash, the same four fields equals
        // compares, so equal blocks hash alike. Example: isFilterStyle true with all three strings
        // null gives 31*1+1231 = 1262, then 39122, 1212782 and finally 37596242.
        result = prime * result + (isFilterStyle ? 1231 : 1237);
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((template != null) ? template.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FilterBlock other = (FilterBlock) obj;
        // Two blocks are equal when these four fields match, even if their values, price range,
        // decorator or other flags differ.
        if (!EqualsUtils.areEqual(isFilterStyle, other.isFilterStyle))
            return false;
        if (!EqualsUtils.areEqual(title, other.title))
            return false;
        if (!EqualsUtils.areEqual(type, other.type))
            return false;
        if (!EqualsUtils.areEqual(template, other.template))
            return false;
        return true;
    }
}
