package caltavio.android.services;

/**
 * Start and end hooks for app indexing.
 */
public interface GoogleIndexingInterface {
    void startIndexing(String actionName, String searchQuery);
    /**
     * Takes no query; only the action name identifies what ends.
     */
    void endIndexing(String actionName);
}
