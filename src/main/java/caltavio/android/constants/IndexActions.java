/*
 * Names three actions, and each INDEX_ value must match its name's position in ACTIONS; for
 * example, ACTIONS[INDEX_SEARCH] is "search".
 */
package caltavio.android.constants;

public class IndexActions {
    public static String HOME = "home";
    public static String ITEM_RESULT = "itemResult";
    public static String SEARCH = "search";

    public static String[] ACTIONS = {
            HOME,
            ITEM_RESULT,
            SEARCH
    };

    public static int INDEX_HOME = 0;
    public static int INDEX_ITEM_RESULT = 1;
    public static int INDEX_SEARCH = 2;
}
