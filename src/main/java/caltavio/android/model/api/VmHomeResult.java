package caltavio.android.model.api;

import com.google.gson.annotations.SerializedName;

import caltavio.android.model.HomeWidget;

/**
 * View model to abstract responses from home loading requests.
 */
public class VmHomeResult extends VmBaseResult {

	/**
	 * Null when the response has no "homeWidgets" key. The getter returns it without substituting
	 * an empty array.
	 */
	@SerializedName("homeWidgets")
	private HomeWidget[] homeWidgets;

	// GETTERS / SETTERS -----------------------------------------------------------------------------------------------

	public HomeWidget[] getHomeWidgets() {
		return homeWidgets;
	}

	public void setHomeWidgets(HomeWidget[] homeWidgets) {
		this.homeWidgets = homeWidgets;
	}

}
