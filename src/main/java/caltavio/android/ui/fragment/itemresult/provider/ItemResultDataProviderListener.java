/*
 * Receives results from ItemResultDataProvider: the first delivered batch goes to
 * onFirstDataFetched, and later batches go to onItemsFetched. Errors and a missing network
 * connection each have their own callback.
 */
package caltavio.android.ui.fragment.itemresult.provider;

public interface ItemResultDataProviderListener {
    /**
     * An implementation in which every callback does nothing.
     */
    ItemResultDataProviderListener sDummyCallbacks = new ItemResultDataProviderListener() {
        @Override
        public void onFirstDataFetched(ItemResultDataProvider.RequestBatch requestBatch) {}

        @Override
        public void onItemsFetched(ItemResultDataProvider.RequestBatch requestBatch) {}

        @Override
        public void onErrorReceived(String message) {}

        @Override
        public void onNoNetworkConnection() {}
    };

    void onFirstDataFetched(ItemResultDataProvider.RequestBatch batch);
    void onItemsFetched(ItemResultDataProvider.RequestBatch batch);
    void onErrorReceived(String message);
    void onNoNetworkConnection();
}
