/*
 * Holds the filter blocks and sort types of a filter response. Gson fills both arrays from the
 * JSON keys named in the annotations, and the setters let callers replace them afterwards.
 */
package caltavio.android.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import caltavio.android.model.FilterBlock;
import caltavio.android.model.SortType;

/**
 * View model to abstract responses from filter loading requests.
 */
public class VmFilterResult extends VmBaseResult {

	/**
	 * Stays null when the response has no such key; the getter returns this same array, not a
	 * copy.
	 */
	@SerializedName("filterBlocks")
	private FilterBlock[] filterBlocks;

	@SerializedName("sortTypes")
	private SortType[] sortTypes;

	// GETTERS/SETTERS -------------------------------------------------------------------------------------------------

	public SortType[] getSortTypes() {
		return sortTypes;
	}

	public void setSortTypes(SortType[] ordertypes) {
		sortTypes = ordertypes;
	}

	public FilterBlock[] getFilterBlocks() {
		return filterBlocks;
	}

	public void setFilterBlocks(FilterBlock[] filters) {
		filterBlocks = filters;
	}

	// UTILITY METHODS -------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a missing array instead of throwing.
		return "VmFilterContainer [sortTypes=" + Arrays.toString(sortTypes) + ", filterBlocks="
				+ Arrays.toString(filterBlocks) + "]";
	}

}
