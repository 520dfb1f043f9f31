package caltavio.android.model.enums;

import caltavio.android.R;

/**
 * Constants for the possible values of the imprint key field.
 */
public enum ImprintKey {

	/**
	 * Key for the "about us"/"über uns" text.
	 */
	ABOUT_US("aboutUs", R.id.menu_about_us, R.drawable.ic_menu_about),

	/**
	 * Key for the "terms of use"/"nutzungsbedingungen" text.
	 */
	TERMS_OF_USE("termsOfUse", R.id.menu_terms_of_use, R.drawable.ic_menu_terms);

	/**
	 * getName returns the key string, for example "aboutUs", which differs from Enum.name(), which
	 * returns "ABOUT_US".
	 */
	private String name;
	private int resourceId;
	private int drawableResId;

	/**
	 * Main constructor.
	 * 
	 * @param name
	 *            the key name
	 * @param resourceId
	 *            the corresponding resource ID
	 * @param drawableResId
	 *            the corresponding icon drawable resource ID
	 */
	private ImprintKey(String name, int resourceId, int drawableResId) {
		this.name = name;
		this.resourceId = resourceId;
		this.drawableResId = drawableResId;
	}

	/**
	 * Get the key name
	 * 
	 * @return the key name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the corresponding resource ID
	 * 
	 * @return the corresponding resource ID
	 */
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * Get the corresponding icon drawable resource ID
	 * 
	 * @return the corresponding icon drawable resource ID
	 */
	public int getDrawableResId() {
		return drawableResId;
	}

	/**
	 * Get the item corresponding to a name.
	 * 
	 * @param name
	 * @return the imprint key corresponding to the parameter, or {@link #ABOUT_US} otherwise
	 */
	public static ImprintKey fromString(String name) {
		if (name != null) {
			for (ImprintKey i : ImprintKey.values()) {
				if (name.equalsIgnoreCase(i.name)) {
					return i;
				}
			}
		}
		// Null or unknown names fall back to ABOUT_US instead of null, so callers cannot detect an
		// unrecognised key.
		return ABOUT_US;
	}

	/**
	 * Get the item corresponding to an id.
	 * 
	 * @param id
	 * @return the imprint key corresponding to the id, or {@link #ABOUT_US} otherwise
	 */
	public static ImprintKey fromId(int id) {
		for (ImprintKey i : ImprintKey.values()) {
			// Compared against the menu id resource, not the drawable. Any other id, such as an
			// unrelated view id, yields ABOUT_US.
			if (id == i.resourceId) {
				return i;
			}
		}

		return ABOUT_US;
	}

}
