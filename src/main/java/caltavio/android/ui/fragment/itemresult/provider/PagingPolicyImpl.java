/*
 * Buffers received item pages and hands them out in smaller batches. New items go into
 * mBufferOfItems, and slices of ITEMS_ON_DEMAND move into mItemsReadyToDeliver. getBatchOfItems
 * returns the ready slice and prepares the next one. The methods that touch these lists are
 * synchronized. Page size, batch size and buffer limit depend on the Wi-Fi and tablet flags.
 */
package caltavio.android.ui.fragment.itemresult.provider;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.util.ArrayUtils;

class PagingPolicyImpl implements ProviderPolicy {

    private final int ITEMS_PER_PAGE;
    private final int ITEMS_ON_DEMAND;

    private final int ITEMS_LIMIT_CAPACITY;

    private final List<Item> mBufferOfItems;
    private final List<Item> mItemsReadyToDeliver;

    /**
     * The three sizes keep a fixed ratio, with a batch a quarter of a page and a limit half of
     * one. Examples are 80/20/40 for a tablet on Wi-Fi, 60/15/30 for a phone on Wi-Fi, and
     * 40/10/20 without Wi-Fi.
     */
    PagingPolicyImpl(boolean isConnectedWifi, boolean isTablet) {
        if (isConnectedWifi) {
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

        mBufferOfItems = new ArrayList<>(ITEMS_PER_PAGE);
        mItemsReadyToDeliver = new ArrayList<>(ITEMS_ON_DEMAND);
    }

    @Override
    public void onResume() {
        // no-op
    }

    @Override
    public void onPause() {
        // no-op
    }

    @Override
    public synchronized void processReceivedItems(List<Item> newItems) {
        // An empty or null list changes nothing. Otherwise a ready batch is prepared at once if
        // none is waiting.
        if (ArrayUtils.size(newItems) > 0) {
            mBufferOfItems.addAll(newItems);
            if (mItemsReadyToDeliver.isEmpty()) {
                mItemsReadyToDeliver.addAll(getBatchOfItemsFromBuffer());
            }
        }
    }

    @Override
    public synchronized boolean areItemsAvailable() {
        return mItemsReadyToDeliver.size() > 0 || mBufferOfItems.size() > 0;
    }

    @Override
    public synchronized boolean areItemsUnderLimit() {
        // Counts only the buffer and not the ready batch, and the provider uses it to decide on
        // pre-fetching.
        return mBufferOfItems.size() < ITEMS_LIMIT_CAPACITY;
    }

    @Override
    public synchronized List<Item> getBatchOfItems() {
        if (mItemsReadyToDeliver.isEmpty()) {
            mItemsReadyToDeliver.addAll(getBatchOfItemsFromBuffer());
        }

        final List<Item> batchOfItems = new ArrayList<>(ITEMS_ON_DEMAND);
        if (mItemsReadyToDeliver.size() > 0) {
            batchOfItems.addAll(mItemsReadyToDeliver);
            mItemsReadyToDeliver.clear();

            prepareNextBatchOfItems();
        }

        return batchOfItems;
    }

    private void prepareNextBatchOfItems() {
        if (mItemsReadyToDeliver.isEmpty() && mBufferOfItems.size() > 0) {
            mItemsReadyToDeliver.addAll(getBatchOfItemsFromBuffer());
        }
    }

    private List<Item> getBatchOfItemsFromBuffer() {
        final List<Item> batchOfItems = new ArrayList<>(ITEMS_ON_DEMAND);
        final int bufferedItemsSize = ArrayUtils.size(mBufferOfItems);

        // Takes at most one batch from the front. For example, a buffer of 22 with a batch size of
        // 15 yields 15 items and leaves 7.
        final int splitPosition = Math.min(ITEMS_ON_DEMAND, bufferedItemsSize);

        if (splitPosition > 0) {
            batchOfItems.addAll(mBufferOfItems.subList(0, splitPosition));
            // subList is a view backed by the buffer, so the remainder is copied before the buffer
            // is cleared.
            final List<Item> newBuffer = new ArrayList<>(mBufferOfItems.subList(splitPosition, bufferedItemsSize));
            mBufferOfItems.clear();
            mBufferOfItems.addAll(newBuffer);
        }

        return batchOfItems;
    }

    @Override
    public int getItemsPerPage() {
        return ITEMS_PER_PAGE;
    }
}
