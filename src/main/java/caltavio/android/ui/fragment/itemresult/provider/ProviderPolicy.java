package caltavio.android.ui.fragment.itemresult.provider;

import java.util.List;

import caltavio.android.model.Item;

/**
 * Defines a policy of batched item producing strategy
 */
interface ProviderPolicy {

	/**
	 * Must be called when application comes foreground
	 */
	void onResume();

	/**
	 * Must be called when application comes background
	 */
	void onPause();

	/**
	 * Define how to process new items
	 * 
	 * @param items - new items to work with
	 */
	void processReceivedItems(final List<Item> items);

	/**
	 * Check availability of items to be provided
	 * 
	 * @return true if items may be delivered
	 */
	boolean areItemsAvailable();

	/**
	 * Check if items to deliver are under policy limit
	 * 
	 * @return true if new items should be accepted
	 */
	boolean areItemsUnderLimit();

	/**
	 * Get batch of policy-prepared items to deliver
	 * 
	 * @return a batch of items (if available)
	 */
	List<Item> getBatchOfItems();

	/**
	 * Get number of items per page
	 * 
	 * @return items per page
	 */
	int getItemsPerPage();
}
