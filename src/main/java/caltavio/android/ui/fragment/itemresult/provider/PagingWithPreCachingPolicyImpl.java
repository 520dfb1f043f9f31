package caltavio.android.ui.fragment.itemresult.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.util.ArrayUtils;

/**
 * This policy implements: - continuous paging - pre-caching of first batch of images
 */
class PagingWithPreCachingPolicyImpl implements ProviderPolicy {

	private Context context;
	private final int ITEMS_PER_PAGE;
	private final int ITEMS_ON_DEMAND;
	private final int ITEMS_LIMIT_CAPACITY;

	private final List<Item> mBufferOfItems;
	private final List<Item> mItemsReadyToDeliver;
	private final List<Item> mItemsDownloading;
	private final int mImageSize;
	private final boolean mDownloadDetailImages;
	private boolean mIsWaitingImages;
	private int mImagesDownloaded;

	PagingWithPreCachingPolicyImpl(boolean useDetailImage, int imageSize,
			boolean isConnectedWifi, boolean isTablet, Context context) {
		this.context = context;

		if (isConnectedWifi) {
			// The limit is always twice the on-demand size and a page four times it.
			if (isTablet) {
				ITEMS_PER_PAGE = 80;
				ITEMS_ON_DEMAND = 20;
				ITEMS_LIMIT_CAPACITY = 40;
			} else {
				ITEMS_PER_PAGE = 60;
				ITEMS_ON_DEMAND = 15;
				ITEMS_LIMIT_CAPACITY = 30;
			}
		} else {
			ITEMS_PER_PAGE = 40;
			ITEMS_ON_DEMAND = 10;
			ITEMS_LIMIT_CAPACITY = 20;
		}

		mBufferOfItems = new ArrayList<Item>(ITEMS_PER_PAGE);
		mItemsReadyToDeliver = new ArrayList<Item>(ITEMS_ON_DEMAND);
		mItemsDownloading = new ArrayList<Item>(ITEMS_ON_DEMAND);
		mImageSize = imageSize;
		mDownloadDetailImages = useDetailImage;
	}

	@Override
	public void onResume() {
		// don't need implementation in this implementation
	}

	@Override
	public void onPause() {
		// don't need implementation in this implementation
	}

	@Override
	public synchronized void processReceivedItems(final List<Item> newItems) {
		if (ArrayUtils.size(newItems) > 0) {
			mBufferOfItems.addAll(newItems);

			if (mItemsDownloading.isEmpty()) {
				// Moves a batch out of the buffer and starts its image fetches.
				prepareNextBatchOfItems();
			}
		}
	}

	@Override
	public synchronized boolean areItemsAvailable() {
		return mItemsReadyToDeliver.size() > 0 || mItemsDownloading.size() > 0
				|| mBufferOfItems.size() > 0;
	}

	@Override
	public synchronized boolean areItemsUnderLimit() {
		// Only the buffer counts here. Ready and downloading items are not part of the limit.
		return mBufferOfItems.size() < ITEMS_LIMIT_CAPACITY;
	}

	@Override
	public synchronized List<Item> getBatchOfItems() {
		// when images are downloaded they are added to items being ready to
		// deliver to UI
		if (mItemsDownloading.size() > 0) {
			// Reset the flag so the following prepareNextBatchOfItems starts fetches for the next
			// batch. Items move to ready whether or not their images have finished.
			if (mIsWaitingImages) {
				mImagesDownloaded = 0;
				mIsWaitingImages = false;
			}
			mItemsReadyToDeliver.addAll(mItemsDownloading);
			mItemsDownloading.clear();
		}

		// this may occur when example on very first launch: Items are already in
		// buffer but images are not yet downloaded
		if (mItemsReadyToDeliver.isEmpty()) {
			mItemsReadyToDeliver.addAll(getBatchOfItemsFromBuffer());
		}

		// A fresh list, so clearing the internal list does not empty what the caller gets.
		List<Item> itemsReadyToDeliver = new ArrayList<Item>(ITEMS_ON_DEMAND);

		if (mItemsReadyToDeliver.size() > 0) {
			// remove items that are about to be sent to UI
			itemsReadyToDeliver.addAll(mItemsReadyToDeliver);
			mItemsReadyToDeliver.clear();

			prepareNextBatchOfItems();
		}
		return itemsReadyToDeliver;
	}

	private List<Item> getBatchOfItemsFromBuffer() {
		List<Item> batchOfItems = new ArrayList<Item>(ITEMS_ON_DEMAND);
		int bufferedItemsSize = ArrayUtils.size(mBufferOfItems);
		// Copy the head before the buffer is cleared, because a subList is only a view of the
		// buffer. With 25 buffered and 10 on demand, 10 items are taken and 15 stay.
		int splitPosition = Math.min(ITEMS_ON_DEMAND, bufferedItemsSize);
		if (splitPosition > 0) {
			batchOfItems.addAll(mBufferOfItems.subList(0, splitPosition));

			// remove items which are sent to UI or in the process of
			// downloading images
			List<Item> newBuffer = new ArrayList<Item>(
					mBufferOfItems.subList(splitPosition, bufferedItemsSize));
			mBufferOfItems.clear();
			mBufferOfItems.addAll(newBuffer);
		}
		
		return batchOfItems;
	}

	private void prepareNextBatchOfItems() {
		// there are some items in the buffer, but couldn't reach UI because
		// pre-caching must be performed
		if (mItemsDownloading.isEmpty() && mBufferOfItems.size() > 0) {
			mItemsDownloading.addAll(getBatchOfItemsFromBuffer());
		}

		if (mItemsDownloading.size() > 0) { // items prepared but waiting being
											// sent to ui
			if (mIsWaitingImages) {
				// A batch is already being fetched, so images are not requested twice.
				return;
			}

			mIsWaitingImages = true;
			mImagesDownloaded = 0;

			// download first batch of items and images into the cache
			for (int i = 0, length = mItemsDownloading.size(); i < length; i++) {
				final Item item = mItemsDownloading.get(i);
				final String imageUrl = mDownloadDetailImages ? item
						.getImageDetailUrl() : item.getImageUrl();

				// fetch() only warms the cache at the same square size the UI asks for, so the
				// cached image can be reused.
				ImageProvider.getPicasso(context).load(imageUrl)
						.resize(mImageSize, mImageSize).fetch();
			}
		}
	}

	@Override
	public int getItemsPerPage() {
		return ITEMS_PER_PAGE;
	}
}
