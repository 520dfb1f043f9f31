/*
 * Names the five layouts the helper can build, each tied to a lowercase key; fromString matches
 * that key case-insensitively, so "Rows" gives ROWS.
 */
package caltavio.android.ui.drawable;

public enum ColorDrawableTemplate {
    SINGLE("single"), GRADIENT("gradient"), ROWS("rows"), COLUMNS("columns"), SQUARES("squares");

    ColorDrawableTemplate(String name) {
        this.type = name;
    }

    private String type;

    public String getType() {
        return this.type;
    }

    public static ColorDrawableTemplate fromString(String templateName) {
        if (templateName != null) {
            for (ColorDrawableTemplate type : ColorDrawableTemplate.values()) {
                if (templateName.equalsIgnoreCase(type.type)) {
                    return type;
                }
            }
        }
        // A null or unknown name falls back to SINGLE instead of failing.
        return SINGLE;
    }

}
