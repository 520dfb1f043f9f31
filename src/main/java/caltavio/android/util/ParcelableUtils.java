/*
 * Parcel helpers: booleans travel as a single byte, and Parcelable arrays come back as typed
 * lists. The Parcel overloads read the array with the given class's loader and pass it to the
 * array overloads. Those return null, not an empty list, for a null or empty array.
 */
package caltavio.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParcelableUtils
{
	public static void writeBooleanToParcel(Parcel dest, boolean value)
	{
		dest.writeByte((byte) (value ? 1 : 0));
	}

	public static boolean readBooleanFromParcel(Parcel in)
	{
		// Any non-zero byte reads as true, matching the 1 or 0 written above; reads must follow
		// the order of the writes.
		return in.readByte() != 0;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> List<T> readParcelableArrayAsInmutableList(Parcel in, Class<T> aClass)
	{
		Parcelable[] parcels = in.readParcelableArray(aClass.getClassLoader());
		return readParcelableArrayAsInmutableList(parcels, aClass);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> List<T> readParcelableArrayAsList(Parcel in, Class<T> aClass)
	{
		Parcelable[] parcels = in.readParcelableArray(aClass.getClassLoader());
		return readParcelableArrayAsList(parcels, aClass);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> List<T> readParcelableArrayAsInmutableList(Parcelable[] parcels, Class<T> aClass)
	{
		List<T> list = null;
		if (parcels != null && parcels.length > 0)
		{
			// Arrays.asList wraps the array itself, so the list is fixed-size and add or remove
			// throw UnsupportedOperationException.
			list = Arrays.asList((T[]) parcels);
		}

		return list;
	}

	public static <T extends Parcelable> List<T> readParcelableArrayAsList(Parcelable[] parcels, Class<T> aClass)
	{
		List<T> list = null;
		if (parcels != null && parcels.length > 0)
		{
			list = new ArrayList<T>(parcels.length);
			for (Parcelable parcel : parcels)
			{
				@SuppressWarnings("unchecked")
				T object = (T) parcel;
				list.add(object);
			}
		}

		return list;
	}
}
