/*
 * Enumerates the home widget kinds, each tied to a lowercase string; getFromStr maps such a string
 * back to its constant.
 */
package caltavio.android.constants;

public enum NewHomeWidgetType {
    BANNER_LIST("banner_list"),
    ITEM_LIST("item_list"),
    BRAND_LIST("brand_list"),
    FAVORITE_LIST("favorite_list"),
    LOGIN_BUTTON("login_button"),
    COUPON_BUTTON("coupon_button"),
    CATEGORY_BUTTON("category_button");

    private String value;

    NewHomeWidgetType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The input is trimmed only for the blank check, and matching is exact and case-sensitive:
     * "item_list" gives ITEM_LIST, but " item_list", "Item_List", null, empty or blank input give
     * null.
     */
    public static NewHomeWidgetType getFromStr(String type) {
        if (type != null && !type.trim().isEmpty()) {
            for (NewHomeWidgetType widgetType : NewHomeWidgetType.values()) {
                if (widgetType.value.equals(type)) {
                    return widgetType;
                }
            }
        }
        return null;
    }
}
