package caltavio.android.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import caltavio.android.model.Category;

/**
 * View model to abstract responses from category tree loading requests.
 */
public class VmCategoryTreeResult extends VmBaseResult {

	/**
	 * Gson fills this from the "tabPositions" object. It stays null when the response has no such
	 * key, and the position accessors handle that case.
	 */
	@SerializedName("tabPositions")
	private CategoryPositionIndicator categoryPositionIndicator;

	@SerializedName("tree")
	private Category[] tree;

	@SerializedName("version")
	private long version;

	private boolean fromCache = false;

	// GETTERS / SETTERS -----------------------------------------------------------------------------------------------

	/**
	 * Get the tree version
	 * 
	 * @return the tree version
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * Set the tree version
	 * 
	 * @param version
	 *			the tree version
	 */
	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * ID/index in the result tree of the male tab.
	 * 
	 * @return the index
	 */
	public int getMaleCategoryPosition() {
		// With no tabPositions object this returns 0, the same as a real position 0, so callers
		// cannot tell the two cases apart.
		return (categoryPositionIndicator != null) ? categoryPositionIndicator.male : 0;
	}

	/**
	 * Set the ID/index in the result tree of the male tab
	 * 
	 * @param index
	 *			the category ID to set
	 */
	public void setMaleCategoryPosition(int index) {
		// Does nothing when no tabPositions object was parsed. The setter never creates one, so a
		// later get still returns 0.
		if (categoryPositionIndicator != null)
			categoryPositionIndicator.male = index;
	}

	/**
	 * ID/index in the result tree of the female tab.
	 * 
	 * @return the index
	 */
	public int getFemaleCategoryPosition() {
		return (categoryPositionIndicator != null) ? categoryPositionIndicator.female : 0;
	}

	/**
	 * Set the ID/index in the result tree of the female tab.
	 * 
	 * @param index
	 *			the category ID of the female tab
	 */
	public void setFemaleCategoryPosition(int index) {
		if (categoryPositionIndicator != null)
			categoryPositionIndicator.female = index;
	}

	/**
	 * @return the fromCache
	 */
	public boolean isFromCache() {
		return fromCache;
	}

	/**
	 * @param fromCache
	 *          the fromCache to set
	 */
	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	/**
	 * @return the tree
	 */
	public Category[] getTree() {
		return tree;
	}

	/**
	 * @param tree
	 *          the tree to set
	 */
	public void setTree(Category[] tree) {
		this.tree = tree;
	}

	// UTILITY METHODS -------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		return "VmCategoryTreeResult [version=" + version + ", categoryPositionIndicator=" + categoryPositionIndicator
				+ ", tree=" + Arrays.toString(tree) + ", fromCache=" + fromCache + "]";
	}

	// INNER CLASSES ---------------------------------------------------------------------------------------------------

	/**
	 * Inner class without data purpose; just used to associate two variables into one object for Gson
	 * conversion.
	 */
	private static class CategoryPositionIndicator {

		@SerializedName("male")
		int male;
		@SerializedName("female")
		int female;

		/**
		 * Gson can create the private nested class through this no-arg constructor. A key missing
		 * from the JSON leaves male or female at 0.
		 */
		public CategoryPositionIndicator() { }

	}
}
