package caltavio.android.model.navigation;

import android.os.Parcelable;

/**
 * Data needed or provided of the source for destination.
 */
public interface NavigationData extends Parcelable {

}
