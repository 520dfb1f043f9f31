/*
 * Declares lifecycle callbacks with the argument types fragments receive: a Context on attach and
 * saved-state Bundles on creation.
 */
package caltavio.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;

public interface UiLifecycle {

	void onAttach(Context activity);

	void onCreate(Bundle savedInstanceState);

	void onActivityCreated(Bundle savedInstanceState);

	void onResume();

	void onPause();

	void onDetach();

	void onDestroy();

}
