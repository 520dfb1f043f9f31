package caltavio.android.ui.fragment.filter;

import caltavio.android.model.navigation.NavigationItemResultData;

public interface FilterListener {
    /**
     * Fire when a filter action occur with all selected fields.
     *
     * @param navigationData navigationData
     */
    void onFilterSubmit(NavigationItemResultData navigationData);

    /**
     * Fire when all controls have been reset
     */
    void onFilterReset();

    /**
     * Return the current tag set.
     */
    int[] getCurrentTagSet();

    /***
     * Close if opened the filter menu drawer.
     */
    void closeFilterDrawer();

    /**
     * No-op listener to hold instead of null when no real listener is attached. getCurrentTagSet
     * returns an empty array, never null.
     */
    static FilterListener sDummyCallbacks = new FilterListener() {
        @Override
        public void onFilterSubmit(NavigationItemResultData navigationData) {

        }

        @Override
        public void onFilterReset() {

        }

        @Override
        public int[] getCurrentTagSet() {
            return new int[0];
        }

        @Override
        public void closeFilterDrawer() {

        }
    };
}
