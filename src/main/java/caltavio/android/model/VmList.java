/*
 * Holds a titled list of item ids with a Type tag and a timestamp. It is parcelled as id, title,
 * type ordinal, timestamp and the id array, in that order. None of its fields carry Gson
 * annotations. Type maps each constant to a short string identifier, and fromIdentifier turns such
 * a string back into a constant.
 */
package caltavio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

public class VmList implements VmObject {

	private long id;

	private String title;

	private long[] itemIds;

	private Type type;

	private long timestamp;

	public enum Type {

		ITEM("i"),

		CATEGORY("c"),

		FAVORITES("f"),

		DEFAULT_FAVORITES("df");

		private final String identifier;

		Type(final String identifier) {
			this.identifier = identifier;
		}

		public String getIdentifier() {
			return identifier;
		}

		/**
		 * Case-insensitive lookup; returns null when no type matches.
		 */
		public static Type fromIdentifier(final String identifier) {
			// The stored identifier is compared against the argument, so a null argument matches
			// nothing and yields null. "DF" yields DEFAULT_FAVORITES.
			Type result = null;
			for (final Type value : values()) {
				if (value.identifier.equalsIgnoreCase(identifier)) {
					result = value;
					break;
				}
			}
			return result;
		}

	}

	public VmList() {
	}

	public VmList(final Parcel in) {
		readFromParcel(in);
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

	public void setTitle(final String title) {
		this.title = title;
	}

	public long[] getItemIds() {
		return itemIds;
	}

	public void setItemIds(final long[] itemIds) {
		this.itemIds = itemIds;
	}

	public Type getType() {
		return type;
	}

	public void setType(final Type type) {
		this.type = type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		// Parcels the ordinal rather than the identifier, so type must be non-null here.
		// Reordering or inserting Type constants changes what an already written value decodes to.
		dest.writeInt(type.ordinal());
		dest.writeLong(timestamp);
		dest.writeLongArray(itemIds);
	}

	private void readFromParcel(final Parcel in) {
		id = in.readLong();
		title = in.readString();
		// An int outside 0 to 3 throws ArrayIndexOutOfBoundsException from the values() lookup.
		type = Type.values()[in.readInt()];
		timestamp = in.readLong();
		itemIds = in.createLongArray();
	}

	public static final Parcelable.Creator<VmList> CREATOR = new Parcelable.Creator<VmList>() {
		public VmList createFromParcel(final Parcel in) {
			return new VmList(in);
		}

		public VmList[] newArray(final int size) {
			return new VmList[size];
		}
	};

	@Override
	public String toString() {
		// The timestamp is read as epoch milliseconds and shown in the default locale's date-time
		// format.
		return "VmList [id=" + id + ", title=" + title + ", type=" + type + ", itemIds=" + Arrays.toString(itemIds)
				+ ", timestamp=" + DateFormat.getDateTimeInstance().format(new Date(timestamp)) + "]";
	}

}
