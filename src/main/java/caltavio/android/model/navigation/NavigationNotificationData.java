/*
 * Carries a push notification's title and message as NavigationData, so both can ride in an Intent
 * as a Parcelable and be read back in the same order. Both values are set once, by a constructor,
 * and have no setters.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title and message of a push notification, shown in a dialog when the app opens from it.
 */
public class NavigationNotificationData implements NavigationData {

	private String title;
	private String message;

	/**
	 * Either value may be null. Parcel strings keep null across writeToParcel and the Parcel
	 * constructor.
	 */
	public NavigationNotificationData(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public NavigationNotificationData(Parcel in) {
		// Title is read before message to mirror writeToParcel.
		title = in.readString();
		message = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(message);
	}

	public static final Parcelable.Creator<NavigationNotificationData> CREATOR = new Parcelable.Creator<NavigationNotificationData>() {
		public NavigationNotificationData createFromParcel(Parcel in) {
			return new NavigationNotificationData(in);
		}

		public NavigationNotificationData[] newArray(int size) {
			return new NavigationNotificationData[size];
		}
	};

	@Override
	public String toString() {
		return "NavigationNotificationData [title=" + title + ", message=" + message + "]";
	}
}
