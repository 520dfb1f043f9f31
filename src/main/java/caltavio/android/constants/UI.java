/*
 * Holds fixed counts and limits as int constants grouped by screen area, with separate paging
 * sizes for each connection and device kind under itemresult.
 */
package caltavio.android.constants;

public final class UI {

    /**
     * The tablet count is twice the mobile count, 12 against 6.
     */
    public static final int SIMILAR_ITEMS_MOBILE = 6;
    public static final int SIMILAR_ITEMS_TABLET = 12;
    public static final int MOSTWANTED_ITEMS = 10;
    public static final int MOSTWANTED_SHOPS = 15;
    public static final int MAX_FAVORITE_ITEMS = 100;
    public static final int MAX_RECENT_ITEMS = 15;

    public static final class detail {
        /**
         * Detail and grid share an overflow of 5 but differ in their stack maximum, 5 against 10.
         */
        public static final int MAX_VIEWS_ON_STACK = 5;
        public static final int MAX_VIEWSONSTACK_OVERFLOW = 5;
    }

    public static final class grid {
        public static final int MAX_VIEWS_ON_STACK = 10;
        public static final int MAX_VIEWSONSTACK_OVERFLOW = 5;
    }

    public static final class filter {
        public static final int MAX_LIST_ELEMENTS = 6;
        public static final int FILTER_SUGGESTIONS = 10;
    }

    public static final class search {
        /**
         * N_SUGGESTIONS equals filter.FILTER_SUGGESTIONS (both are 10), but they are separate
         * constants, so changing one leaves the other unchanged.
         */
        public static final int N_SUGGESTIONS = 10;
        public static final int MAX_QUERY_SIZE = 30;
    }

    public static final class itemresult {
        public static final int SUGGS_TO_REQUEST = 6;
        public static final int UPBTN_JUMP_TABLET = 80;
        public static final int UPBTN_JUMP_PHONE = 30;

        /**
         * In all three paging groups, ITEMS_PER_PAGE is four times ITEM_ON_DEMAND and
         * ITEMS_LIMIT_CAPACITY is half of ITEMS_PER_PAGE, for example 10, 40 and 20 here, and 20,
         * 80 and 40 for wifi_tablet.
         */
        public static final class cellular {
            public static final int ITEM_ON_DEMAND = 10;
            public static final int ITEMS_PER_PAGE = 40;
            public static final int ITEMS_LIMIT_CAPACITY = 20;
        }

        public static final class wifi_mobile {
            public static final int ITEM_ON_DEMAND = 15;
            public static final int ITEMS_PER_PAGE = 60;
            public static final int ITEMS_LIMIT_CAPACITY = 30;
        }

        public static final class wifi_tablet {
            public static final int ITEM_ON_DEMAND = 20;
            public static final int ITEMS_PER_PAGE = 80;
            public static final int ITEMS_LIMIT_CAPACITY = 40;
        }
    }
}
