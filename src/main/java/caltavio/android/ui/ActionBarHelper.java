/*
 * Configures an activity's support action bar: display flags, stroke-tinted background and split
 * background drawables, and a title styled with a typeface span and a color span. The
 * five-argument populateActionBar does the full setup. The four-argument overload passes one color
 * as both text and theme color. setActionBarTitle only restyles the title. Color spans come from
 * one static cache keyed by color int, shared by every caller in the process.
 */
package caltavio.android.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import caltavio.android.R;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;

public class ActionBarHelper {

	public static final int REGULAR_FONT = 0;
	public static final int LOGO_FONT = 1;

	/**
	 * Entries are added and never removed, so the cache holds one span per distinct color ever
	 * requested.
	 */
	private static SparseArrayCompat<ForegroundColorSpan> sCacheSpan = new SparseArrayCompat<>(10);

	/**
	 * Returns the cached span for a color or creates and stores one, so two titles in the same
	 * color get the same span instance.
	 */
	private static ForegroundColorSpan getColorSpan(int color) {
		ForegroundColorSpan span = sCacheSpan.get(color);
		if (span == null) {
			span = new ForegroundColorSpan(color);
			sCacheSpan.put(color, span);
		}
		return span;
	}
	
	public static void populateActionBar(AppCompatActivity activity, String title, int fontType, int color) {
		populateActionBar(activity, title, fontType, color, color);
	}

	public static void populateActionBar(AppCompatActivity activity, String title, int fontType, int textColor, int themeColor) {
		if (activity != null) {
			ActionBar actionBar = activity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

				Resources resources = activity.getResources();
                // getDimension returns pixels as a float; the cast truncates, so 2.75 becomes 2.
                int strokeWidth = (int) resources.getDimension(R.dimen.ab_stroke_width);

                // Both drawables tint the same shape id with themeColor, so the bar and the split
                // bar always share one stroke color and width.
                Drawable tintedBackground = DrawableUtils.setColorStrokeInResourceShape(resources, R.drawable.ab_background, R.id.shape_decorative_rectangle, themeColor, strokeWidth);
				actionBar.setBackgroundDrawable(tintedBackground);
                Drawable tintedSplitBackground = DrawableUtils.setColorStrokeInResourceShape(resources, R.drawable.ab_splitbackground, R.id.shape_decorative_rectangle, themeColor, strokeWidth);
                actionBar.setSplitBackgroundDrawable(tintedSplitBackground);

                // A null title sets an empty title rather than keeping the previous one.
                if (title != null) {
					Spannable titleSpan = new SpannableString(title);
					// Any fontType other than LOGO_FONT, including unknown values, gets the
					// regular typeface.
					titleSpan.setSpan(fontType == LOGO_FONT ? FontUtil.getLogoTypefaceSpan(activity) : FontUtil.getRegularTypefaceSpan(activity), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleSpan.setSpan(getColorSpan(textColor), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					actionBar.setTitle(titleSpan);
				} else {
					actionBar.setTitle("");
				}
			}
		}
	}
	
	/**
	 * Leaves the up/home flags and the backgrounds untouched and always uses the regular font. The
	 * span is built even when there is no action bar, and title must not be null because its
	 * length is read.
	 */
	public static void setActionBarTitle(AppCompatActivity activity, String title, int color) {
		if (activity != null) {
			ActionBar actionBar = activity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
			
			Spannable titleSpan = new SpannableString(title);
			titleSpan.setSpan(getColorSpan(color), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleSpan.setSpan(FontUtil.getRegularTypefaceSpan(activity), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (actionBar != null) {
				actionBar.setTitle(titleSpan);
			}
		}
	}
	
}
