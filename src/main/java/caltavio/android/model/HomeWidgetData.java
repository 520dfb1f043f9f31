/*
 * Bundles the home screen content: arrays of banners, popular items and popular brands. Gson fills
 * them from "bannerList", "itemList" and "brandList", and the object is passed between components
 * as a Parcelable. writeToParcel writes the three arrays in that order, and readFromParcel reads
 * them back in the same order, turning each list returned by ParcelableUtils into an array.
 * getTitle returns null because the object has no title.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import caltavio.android.util.ParcelableUtils;

public class HomeWidgetData implements VmObject {

    @Expose
    @SerializedName("bannerList")
    private HomeBanner[] homeBanners;

    @Expose
    @SerializedName("itemList")
    private Item[] popularItems;

    @Expose
    @SerializedName("brandList")
    private Brand[] popularBrands;

    public HomeWidgetData(Parcel in) {
        readFromParcel(in);
    }

    public HomeBanner[] getHomeBanners() {
        return homeBanners;
    }

    public void setHomeBanners(HomeBanner[] homeBanners) {
        this.homeBanners = homeBanners;
    }

    public Item[] getPopularItems() {
        return popularItems;
    }

    public void setPopularItems(Item[] popularItems) {
        this.popularItems = popularItems;
    }

    public Brand[] getPopularBrands() {
        return popularBrands;
    }

    public void setPopularBrands(Brand[] popularBrands) {
        this.popularBrands = popularBrands;
    }


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelableArray(homeBanners, flags);
        parcel.writeParcelableArray(popularItems, flags);
        parcel.writeParcelableArray(popularBrands, flags);
    }

    /**
     * Each helper call consumes one array from the parcel, so the three reads must keep the
     * banner, item, brand order used by writeToParcel.
     */
    public void readFromParcel(Parcel parcel){
        List<HomeBanner> banners = ParcelableUtils.readParcelableArrayAsInmutableList(parcel, HomeBanner.class);
        // When the helper returns null, the field keeps its default null. Otherwise the list is
        // copied into a new array of the same size.
        if(banners != null){
            homeBanners = banners.toArray(new HomeBanner[banners.size()]);
        }
        List<Item> items = ParcelableUtils.readParcelableArrayAsInmutableList(parcel, Item.class);
        if(items != null){
            popularItems = items.toArray(new Item[items.size()]);
        }
        List<Brand> brands = ParcelableUtils.readParcelableArrayAsInmutableList(parcel, Brand.class);
        if(brands != null){
            popularBrands = brands.toArray(new Brand[brands.size()]);
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<HomeWidgetData>() {
        public HomeWidgetData createFromParcel(Parcel parcel) {
            return new HomeWidgetData(parcel);
        }

        public HomeWidgetData[] newArray(int size) {
            return new HomeWidgetData[size];
        }
    };
}
