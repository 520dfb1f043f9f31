/*
 * Marker type for presenters that back an activity; it declares no methods.
 */
package caltavio.android.presenter;

public interface BaseActivityPresenter {
}
