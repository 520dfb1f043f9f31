/*
 * Turns a template choice and a list of color strings into a Drawable. Each string is parsed to an
 * int color, and the template then picks a plain color, a top-to-bottom gradient, horizontal or
 * vertical bars, or a grid.
 */
package caltavio.android.ui.drawable;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;

public class ColorDrawableHelper {

    public static Drawable createColorfulDrawable(ColorDrawableTemplate templateType, String[] colorValues) {
        Drawable coloredDrawable;
        int[] colorSet;

        if(ArrayUtils.size(colorValues) > 0) {
            colorSet = new int[colorValues.length];
            for (int i = 0; i < colorValues.length; i++) {
                // Each string is parsed on its own, with white passed as the fallback, so the
                // array keeps one slot per input string in the same order.
                colorSet[i] = DrawableUtils.parseColorAsInt(colorValues[i], Color.WHITE);
            }
        } else {
            // A null or empty input gives an empty color array, which still reaches the switch
            // below.
            colorSet = new int[0];
        }

        switch (templateType) {
            case SINGLE:
                // Only the first parsed color is used, and any others are ignored.
                coloredDrawable = new ColorDrawable(colorSet[0]);
                break;
            case GRADIENT:
                coloredDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorSet);
                break;

            case ROWS:
                coloredDrawable = new ColorBarDrawable(colorSet, ColorBarDrawable.Orientation.HORIZONTAL);
                break;
            case COLUMNS:
                coloredDrawable = new ColorBarDrawable(colorSet,  ColorBarDrawable.Orientation.VERTICAL);
                break;
            case SQUARES:
                coloredDrawable = new GridDrawable(colorSet);
                break;
            default:
                coloredDrawable = new ColorDrawable(Color.WHITE);
                break;
        }

        return coloredDrawable;
    }

}
