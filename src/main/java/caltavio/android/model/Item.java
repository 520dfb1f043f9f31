/*
 * Holds one product entry whose fields Gson fills from JSON through the @Expose and
 * @SerializedName keys, or the setters fill directly; plain getters read them back. The same
 * object moves between Android components as a Parcelable. writeToParcel streams the fields in one
 * fixed sequence, and the Parcel constructor, reached through CREATOR, passes the stream to
 * readFromParcel, which must consume exactly that sequence. The nested Label, PaymentType and
 * ItemImages arrays are parcelled as arrays and rebuilt from the lists that ParcelableUtils
 * returns. Getters hand out the stored array references themselves.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import caltavio.android.util.ParcelableUtils;

public class Item implements VmObject {

	@Expose
	@SerializedName("installmentPayment")
	private String installmentPayment;

	@Expose
	@SerializedName("id")
	private long id;

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("imageUrl")
	private String imageUrl;

	@Expose
	@SerializedName("imageDetailUrl")
	private String imageDetailUrl;

	@Expose
	@SerializedName("price")
	private String price;

	@Expose
	@SerializedName("priceOld")
	private String priceOld;

	/**
	 * The JSON key is cpcAsFloat while the field and its accessors use cpcValue. Gson matches on
	 * the annotation, so renaming the field does not change the JSON key.
	 */
	@Expose
	@SerializedName("cpcAsFloat")
	private Float cpcValue;

	@Expose
	@SerializedName("cpcCurrency")
	private String cpcCurrency;

	@Expose
	@SerializedName("labels")
	private Label[] labels;

	@Expose
	@SerializedName("shopName")
	private String shopName;

	@Expose
	@SerializedName("shopUrl")
	private String shopUrl;

	/**
	 * Stored as a primitive, so a JSON document without this key leaves it false; the int tag ids
	 * below likewise stay 0.
	 */
	@Expose
	@SerializedName("shopUrlNonMobile")
	private boolean shopUrlNonMobile;

	@Expose
	@SerializedName("shopRating")
	private Float shopRating;

	@Expose
	@SerializedName("shopTagId")
	private int shopTagId;

	@Expose
	@SerializedName("brandName")
	private String brandName;

	@Expose
	@SerializedName("brandTagId")
	private int brandTagId;

	@Expose
	@SerializedName("availableSizes")
	private String availableSizes;

	@Expose
	@SerializedName("shippingCosts")
	private String shippingCosts;

	@Expose
	@SerializedName("deliveryTime")
	private String deliveryTime;

	@Expose
	@SerializedName("materials")
	private String materials;

	@Expose
	@SerializedName("paymentTypes")
	private PaymentType[] paymentTypes;

	@Expose
	@SerializedName("description")
	private String description;

	@Expose
	@SerializedName("images")
	private ItemImages[] images;

	public Item() {
	}

	/**
	 * CREATOR uses this to rebuild an Item from a Parcel. Every field is assigned from the stream,
	 * except arrays that the helper reports as null, which stay null.
	 */
	public Item(Parcel in) {
		readFromParcel(in);
	}

	public String getInstallmentPayment() {
		return installmentPayment;
	}

	public void setInstallmentPayment(final String installmentPayment) {
		this.installmentPayment = installmentPayment;
	}

	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(final String name) {
		this.title = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(final String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageDetailUrl() {
		return imageDetailUrl;
	}

	public void setImageDetailUrl(final String imageDetailUrl) {
		this.imageDetailUrl = imageDetailUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(final String price) {
		this.price = price;
	}

	public void setPriceOld(final String priceOld) {
		this.priceOld = priceOld;
	}

	public String getPriceOld() {
		return priceOld;
	}

	public Float getCpcValue() {
		return cpcValue;
	}

	public void setCpcValue(final Float cpcValue) {
		this.cpcValue = cpcValue;
	}

	public String getCpcCurrency() {
		return cpcCurrency;
	}

	public void setCpcCurrency(final String cpcCurrency) {
		this.cpcCurrency = cpcCurrency;
	}

	public Label[] getLabels() {
		return labels;
	}

	public void setLabels(final Label[] labels) {
		this.labels = labels;
	}

	public void setShippingCosts(final String shippingCosts) {
		this.shippingCosts = shippingCosts;
	}

	public String getShippingCosts() {
		return shippingCosts;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(final String brandName) {
		this.brandName = brandName;
	}

	public int getBrandTagId() {
		return brandTagId;
	}

	public void setBrandTagId(final int brandTagId) {
		this.brandTagId = brandTagId;
	}

	public String getAvailableSizes() {
		return availableSizes;
	}

	public void setAvailableSizes(final String availableSizes) {
		this.availableSizes = availableSizes;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(final String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getMaterials() {
		return materials;
	}

	public void setMaterials(final String material) {
		this.materials = material;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(final String shopName) {
		this.shopName = shopName;
	}

	public ItemImages[] getImages() {
		return images;
	}

	public void setImages(final ItemImages[] images) {
		this.images = images;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(final String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public boolean isShopUrlNonMobile() {
		return shopUrlNonMobile;
	}

	public void setShopUrlNonMobile(final boolean shopUrlNonMobile) {
		this.shopUrlNonMobile = shopUrlNonMobile;
	}

	public Float getShopRating() {
		return shopRating;
	}

	public void setShopRating(final Float shopRating) {
		this.shopRating = shopRating;
	}

	public PaymentType[] getPaymentTypes() {
		return paymentTypes;
	}

	public void setPaymentTypes(final PaymentType[] paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	public int getShopTagId() {
		return shopTagId;
	}

	public void setShopTagId(final int shopTagId) {
		this.shopTagId = shopTagId;
	}

	@Override
	public int describeContents() {
		// 0 tells Android the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * The write order must match {@link #readFromParcel(Parcel)}; null floats are written as 0.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(price);
		dest.writeString(priceOld);
		// A null cpcValue is written as 0f, so after a round trip readFromParcel sets it to 0f
		// rather than null. The same holds for shopRating below.
		dest.writeFloat(cpcValue != null ? cpcValue : 0f);
		dest.writeString(cpcCurrency);
		dest.writeString(shopName);
		// This array and the two written further down use the caller's flags. Each must be read
		// back with ParcelableUtils.readParcelableArrayAsInmutableList at the matching position.
		dest.writeParcelableArray(labels, flags);
		dest.writeString(imageUrl);
		dest.writeString(imageDetailUrl);
		dest.writeString(brandName);
		dest.writeInt(brandTagId);
		dest.writeString(availableSizes);
		dest.writeString(shippingCosts);
		dest.writeString(deliveryTime);
		dest.writeString(materials);
		dest.writeString(shopUrl);
		dest.writeInt(shopTagId);
		// The boolean goes through a ParcelableUtils helper, so the read side must call its
		// counterpart readBooleanFromParcel at the same point in the sequence.
		ParcelableUtils.writeBooleanToParcel(dest, shopUrlNonMobile);
		dest.writeFloat(shopRating != null ? shopRating : 0f);
		dest.writeParcelableArray(paymentTypes, flags);
		dest.writeParcelableArray(images, flags);
		// Written last. Any field added here must also be added at the same position in
		// readFromParcel, or every later read shifts onto the wrong value.
		dest.writeString(installmentPayment);
	}

	private void readFromParcel(final Parcel in) {
		id = in.readLong();
		title = in.readString();
		description = in.readString();
		price = in.readString();
		priceOld = in.readString();
		// Auto-boxes the stored float, so a value written from null comes back as 0f.
		cpcValue = in.readFloat();
		cpcCurrency = in.readString();
		shopName = in.readString();

		// The helper yields a list. A non-null result is copied into a new Label array sized to
		// the list. A null result leaves labels untouched, which for an object built by the Parcel
		// constructor means null.
		final List<Label> labelsInmutable = ParcelableUtils.readParcelableArrayAsInmutableList(in, Label.class);
		if (labelsInmutable != null) {
			labels = labelsInmutable.toArray(new Label[labelsInmutable.size()]);
		}

		imageUrl = in.readString();
		imageDetailUrl = in.readString();
		brandName = in.readString();
		brandTagId = in.readInt();
		availableSizes = in.readString();
		shippingCosts = in.readString();
		deliveryTime = in.readString();
		materials = in.readString();
		shopUrl = in.readString();
		shopTagId = in.readInt();
		// Must stay between the shopTagId int and the shopRating float to mirror writeToParcel.
		shopUrlNonMobile = ParcelableUtils.readBooleanFromParcel(in);
		shopRating = in.readFloat();

		final List<PaymentType> paymentTypesInmutable = ParcelableUtils.readParcelableArrayAsInmutableList(in,
				PaymentType.class);
		if (paymentTypesInmutable != null) {
			paymentTypes = paymentTypesInmutable.toArray(new PaymentType[paymentTypesInmutable.size()]);
		}

		final List<ItemImages> imagesInmutable = ParcelableUtils.readParcelableArrayAsInmutableList(in,
				ItemImages.class);
		if (imagesInmutable != null) {
			images = imagesInmutable.toArray(new ItemImages[imagesInmutable.size()]);
		}

		installmentPayment = in.readString();
	}

	/**
	 * Android looks up this static field to rebuild Item instances, and arrays of them, when
	 * unparcelling.
	 */
	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(final Parcel in) {
			return new Item(in);
		}

		public Item[] newArray(final int size) {
			return new Item[size];
		}
	};

	@Override
	public String toString() {
		// Arrays.toString prints the contents of the three arrays, and a null array prints as
		// null.
		return "Item [id=" + id + ", title=" + title + ", description=" + description + ", price=" + price
				+ ", priceOld=" + priceOld + ", cpcValue=" + cpcValue + ", cpcCurrency=" + cpcCurrency + ", shopName="
				+ shopName + ", shopUrl=" + shopUrl + ", shopTagId=" + shopTagId + ", shopUrlNonMobile="
				+ shopUrlNonMobile + ", imageUrl=" + imageUrl + ", imageDetailUrl=" + imageDetailUrl + ", labels="
				+ Arrays.toString(labels) + ", brandName=" + brandName + ", brandTagId=" + brandTagId
				+ ", availableSizes=" + availableSizes + ", shippingCosts=" + shippingCosts + ", deliveryTime="
				+ deliveryTime + ", materials=" + materials + ", shopRating=" + shopRating + ", paymentTypes="
				+ Arrays.toString(paymentTypes) + ", images=" + Arrays.toString(images) + "]";
	}

}
