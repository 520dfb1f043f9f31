package caltavio.android.model.api;

import java.util.Arrays;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.Tag;
import caltavio.android.model.TrackingData;
import caltavio.android.model.VmObject;

/**
 * View model to abstract responses from list loading requests.
 * 
 * @param <T>
 *          the type of the list items.
 */
public class VmListResult<T extends VmObject> extends VmBaseResult {

	/**
	 * Counts default to 0 and reference fields to null until their setters run.
	 */
	private int totalShopsCount;
	private int totalItemsCount;
	/**
	 * Typed as List<T>, but getFakeNotFoundItemIds casts elements to Item, so that method works
	 * only when T is Item or a subtype.
	 */
	private List<T> itemsDownloaded;
	private VmFilterResult filterData;
	private String title;
	private int[] notFoundItemIds;
	private boolean directClickout;
	private String validatedQuery;
	private Tag[] validatedBaseTagSet;
	private TrackingData trackingData;

	// GETTERS / SETTERS -----------------------------------------------------------------------------------------------

	public int getTotalItemsCount() {
		return totalItemsCount;
	}

	public void setTotalItemsCount(int totalItemsCount) {
		this.totalItemsCount = totalItemsCount;
	}

	public List<T> getItemsDownloaded() {
		return itemsDownloaded;
	}

	public int getTotalShopsCount() {
		return totalShopsCount;
	}

	public void setTotalShopsCount(int totalShopsCount) {
		this.totalShopsCount = totalShopsCount;
	}

	public void setItemsDownloaded(List<T> itemsDownloaded) {
		this.itemsDownloaded = itemsDownloaded;
	}

	/**
	 * Only checks that filter data is present. A VmFilterResult whose arrays are null still counts
	 * as filter data.
	 */
	public boolean hasFilterData() {
		return filterData != null;
	}

	public VmFilterResult getFilterData() {
		return filterData;
	}

	public void setFilterData(VmFilterResult filterData) {
		this.filterData = filterData;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get the ids of the items that were not found.
	 * 
	 * @return the ids of the items that were not found.
	 */
	public int[] getNotFoundItemIds() {
		return notFoundItemIds;
	}

	/**
	 * Get a fake list of not found item ids, holding only the id of the first downloaded item.
	 * 
	 * @return an array with the id of the first downloaded item.
	 */
	public int[] getFakeNotFoundItemIds() {
		// Requires itemsDownloaded to be non-null and non-empty, with an Item as its first
		// element; otherwise get(0) or the cast throws. The returned array always has exactly one
		// element.
		return new int[] { (int) ((Item) itemsDownloaded.get(0)).getId() };
	}

	/**
	 * Set the ids of the items that were not found.
	 * 
	 * @param notFoundItemIds
	 *          the ids of the items that were not found.
	 */
	public void setNotFoundItemIds(int[] notFoundItemIds) {
		this.notFoundItemIds = notFoundItemIds;
	}

	/**
	 * Direct clickout indicator.
	 * 
	 * @return <code>true</code> if this result was generated after a clickout request, or <code>false</code> otherwise.
	 */
	public boolean isDirectClickout() {
		return directClickout;
	}

	/**
	 * Set if this result was generated after a clickout request.
	 * 
	 * @param directClickout
	 *          <code>true</code> if this result was generated after a clickout request, or <code>false</code> otherwise.
	 */
	public void setDirectClickout(boolean directClickout) {
		this.directClickout = directClickout;
	}

	/**
	 * Get the query string which was used to generate this result.
	 * 
	 * @return the query string used to generate this result, or <code>null</code> if not applicable.
	 */
	public String getValidatedQuery() {
		return validatedQuery;
	}

	/**
	 * Set the query string which was used to generate this result.
	 * 
	 * @param query
	 *          the query string used to generate this result.
	 */
	public void setValidatedQuery(String query) {
		validatedQuery = query;
	}

	/**
	 * Get the tag set which was used as the base tag set to generate this result.
	 * 
	 * @return the tag set used as the base tag set to generate this result, or <code>null</code> if not applicable.
	 */
	public Tag[] getValidatedBaseTagSet() {
		return validatedBaseTagSet;
	}

	/**
	 * Set the tag set which was used as the base tag set to generate this result.
	 * 
	 * @param validatedBaseTagSet
	 *          the tag set used as the base tag set to generate this result.
	 */
	public void setValidatedBaseTagSet(Tag[] validatedBaseTagSet) {
		this.validatedBaseTagSet = validatedBaseTagSet;
	}

	/**
	 * Get the tracking data object related to the current result.
	 * 
	 * @return the tracking data, if exists, or a new empty one otherwise (never <code>null</code>)
	 */
	public TrackingData getTrackingData() {
		// A new empty TrackingData is built on every call when none was set, so changes to the
		// returned object are not kept in this result.
		return (trackingData != null) ? trackingData : new TrackingData();
	}

	/**
	 * Set the tracking data.
	 * 
	 * @param trackingData
	 *          the tracking data.
	 */
	public void setTrackingData(TrackingData trackingData) {
		this.trackingData = trackingData;
	}

	// UTILITY METHODS -------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		// itemsDownloaded may be null, so it is converted only when present. trackingData is
		// printed raw, showing null rather than the empty fallback of getTrackingData.
		return "VmListResult [totalItemsCount=" + totalItemsCount + ", totalShopsCount=" + totalShopsCount
				+ ", itemsDownloaded=" + Arrays.toString(itemsDownloaded != null ? itemsDownloaded.toArray() : null)
				+ ", filterData=" + filterData
				+ ", title=" + title + ", notFoundItemIds=" + Arrays.toString(notFoundItemIds) + ", directClickout="
				+ directClickout + ", validatedQuery=" + validatedQuery + ", validatedBaseTagSet="
				+ Arrays.toString(validatedBaseTagSet) 
				+ ", trackingData: "+trackingData
				+"]";

	}
}
