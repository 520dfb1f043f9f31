/*
 * Carries a CategorySearchReference between screens as Parcelable navigation data. The reference
 * is set after construction with the setter and written as a single parcelable by writeToParcel.
 * The protected Parcel constructor that CREATOR calls reads it back from the same position.
 */
package caltavio.android.model.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import caltavio.android.util.search.CategorySearchReference;

/**
 * Navigation data holding a category search reference.
 */
public class NavigationCategoryData implements NavigationData {

	private CategorySearchReference categorySearchReference;

	public NavigationCategoryData() {}

	public CategorySearchReference getCategorySearchReference() {
		return categorySearchReference;
	}

	public void setCategorySearchReference(
			CategorySearchReference categorySearchReference) {
		this.categorySearchReference = categorySearchReference;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable also records the reference's class, so a null reference is written and
		// read back as null.
		dest.writeParcelable(categorySearchReference, flags);
	}

	protected NavigationCategoryData(Parcel in) {
		this.categorySearchReference = in.readParcelable(CategorySearchReference.class.getClassLoader());
	}

	public static final Parcelable.Creator<NavigationCategoryData> CREATOR = new Parcelable.Creator<NavigationCategoryData>() {
		public NavigationCategoryData createFromParcel(Parcel source) {
			return new NavigationCategoryData(source);
		}

		public NavigationCategoryData[] newArray(int size) {
			return new NavigationCategoryData[size];
		}
	};

}
