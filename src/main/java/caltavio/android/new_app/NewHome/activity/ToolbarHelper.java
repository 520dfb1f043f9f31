/*
 * Holds font-type constants and a static cache that creates one ForegroundColorSpan per color
 * value on first request and reuses it afterwards. The cache is static, so spans stay for the life
 * of the process.
 */
package caltavio.android.new_app.NewHome.activity;

import android.support.v4.util.SparseArrayCompat;
import android.text.style.ForegroundColorSpan;

public class ToolbarHelper {

    public static final int REGULAR_FONT = 0;
    public static final int LOGO_FONT = 1;

    private static SparseArrayCompat<ForegroundColorSpan> sCacheSpan = new SparseArrayCompat<>(10);

    private static ForegroundColorSpan getColorSpan(final int color) {
        ForegroundColorSpan span = sCacheSpan.get(color);
        if (span == null) {
            span = new ForegroundColorSpan(color);
            sCacheSpan.put(color, span);
        }
        return span;
    }

    public static void populateToolBar() {

    }

}
