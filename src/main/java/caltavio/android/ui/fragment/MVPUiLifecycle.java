/*
 * Declares lifecycle hooks with no platform arguments; only onCreate carries a receiver for
 * asynchronous request results.
 */
package caltavio.android.ui.fragment;

import caltavio.android.services.request.RequestResultReceiver;

public interface MVPUiLifecycle {

	void onCreate(RequestResultReceiver asyncResultReceiver);

	void onAttach();

	void onActivityCreated();

	void onResume();

	void onPause();

	void onDetach();

	void onDestroy();

}
