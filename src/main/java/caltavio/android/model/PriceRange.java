/*
 * Holds a chosen from/to price pair, its bounds minFromValue and maxToValue, and a currency
 * string, all mapped from JSON by Gson and parcelled as four ints followed by the currency. NO_SET
 * is a shared instance that getValidOrDefault returns in place of null. isSet reports false for
 * NO_SET because its values equal its bounds. getTitle formats the chosen pair as text, and equals
 * and hashCode cover all five fields.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import caltavio.android.util.EqualsUtils;
import caltavio.android.util.FormatNumberUtils;
import caltavio.android.util.StringBuilderPooled;

public class PriceRange implements VmObject {

	/**
	 * Built by the no-arg constructor, so from, to, minFromValue and maxToValue are all 0 and
	 * currency is null.
	 */
	public static final PriceRange NO_SET = new PriceRange();

	@Expose
	@SerializedName("from")
	private int from;

	@Expose
	@SerializedName("to")
	private int to;

	@Expose
	@SerializedName("minFromValue")
	private int minFromValue;

	@Expose
	@SerializedName("maxToValue")
	private int maxToValue;

	@Expose
	@SerializedName("currency")
	private String currency;

	public PriceRange() {

	}

	public PriceRange(final Parcel in) {
		readFromParcel(in);
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(final int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(final int to) {
		this.to = to;
	}

	public int getMinFromValue() {
		return minFromValue;
	}

	public void setMinFromValue(final int minFromValue) {
		this.minFromValue = minFromValue;
	}

	public int getMaxToValue() {
		return maxToValue;
	}

	public void setMaxToValue(final int maxToValue) {
		this.maxToValue = maxToValue;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(final String currency) {
		this.currency = currency;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(from);
		dest.writeInt(to);
		dest.writeInt(minFromValue);
		dest.writeInt(maxToValue);
		dest.writeString(currency);
	}

	private void readFromParcel(final Parcel in) {
		from = in.readInt();
		to = in.readInt();
		minFromValue = in.readInt();
		maxToValue = in.readInt();
		currency = in.readString();
	}

	public static final Parcelable.Creator<PriceRange> CREATOR = new Parcelable.Creator<PriceRange>() {
		public PriceRange createFromParcel(final Parcel in) {
			return new PriceRange(in);
		}

		public PriceRange[] newArray(final int size) {
			return new PriceRange[size];
		}
	};

	/**
	 * A range counts as set when it differs from its minimum and maximum bounds.
	 */
	public static boolean isSet(final PriceRange priceRange) {
		// For from=10 and to=200 with bounds 0 and 500 the result is true. For from=0 and to=500
		// with the same bounds it is false, and a null argument also gives false.
		return (priceRange != null)
				&& (priceRange.from != priceRange.minFromValue || priceRange.to != priceRange.maxToValue);
	}

	public static PriceRange getValidOrDefault(final PriceRange priceRange) {
		// Callers get NO_SET instead of null, so they can read its fields without a null check.
		return priceRange == null ? NO_SET : priceRange;
	}

	@Override
	public String getTitle() {
		// Yields "from-to currency": with from=1000, to=5000 and currency EUR, it joins the two
		// numbers as formatted by FormatNumberUtils.formatNumber with a hyphen, then adds a space
		// and EUR. The builder comes from StringBuilderPooled.obtein, and toStringAndRelease ends
		// the chain.
		return StringBuilderPooled.obtein().append(FormatNumberUtils.formatNumber(from)).append("-")
				.append(FormatNumberUtils.formatNumber(to)).append(" ").append(currency).toStringAndRelease();
	}

	@Override
	public String toString() {
		return "PriceRange [from=" + from + ", to=" + to + ", minFromValue=" + minFromValue + ", maxToValue="
				+ maxToValue + ", currency=" + currency + "]";
	}

	@Override
	public int hashCode() {
		// Combines the same five fields that equals compares, so equal ranges produce the same
		// hash code.
		final int prime = 31;
		int result = 1;
		result = prime * result + (currency == null ? 0 : currency.hashCode());
		result = prime * result + from;
		result = prime * result + maxToValue;
		result = prime * result + minFromValue;
		result = prime * result + to;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// plain PriceRange.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final PriceRange other = (PriceRange) obj;
		return EqualsUtils.areEqual(from, other.from) && EqualsUtils.areEqual(to, other.to)
				&& EqualsUtils.areEqual(minFromValue, other.minFromValue)
				&& EqualsUtils.areEqual(maxToValue, other.maxToValue)
				&& EqualsUtils.areEqual(currency, other.currency);
	}

}
