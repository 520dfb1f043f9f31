/*
 * Parcelable model type that also supplies a title string.
 */
package caltavio.android.model;

import android.os.Parcelable;

public interface VmObject extends Parcelable {

	String getTitle();

}
