/*
 * Callbacks for closing a tutorial once or for good, each given its tracking label;
 * sDummyCallbacks ignores both and serves detached fragments.
 */
package caltavio.android.ui.fragment.tutorial;

public interface TutorialListener {
	public static TutorialListener sDummyCallbacks = new TutorialListener() {

		@Override
		public void onCloseTutorial(String trackingLabel) {
			// NOP
		}

		@Override
		public void onCloseAndNotShowAnymore(String trackingLabel) {
			// NOP
		}
	};

	public void onCloseTutorial(String trackingLabel);

	public void onCloseAndNotShowAnymore(String trackingLabel);
}
