/*
 * Supplies Android colour ints: fixed defaults, gender colours, and per-position category colours.
 * The category colours come from three index-aligned static arrays (main, status and hover), which
 * start as a five-entry palette. organizeCategoryColorByGenderPreference rewrites these arrays in
 * place, so the getTopCategory results depend on the last call to it. Positions wrap around the
 * five entries by modulo.
 */
package caltavio.android.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.enums.Gender;

public class ColorizeService {

	private static final int BLUE = -14269073;
	private static final int BLUE_DARKER = -15848610;
	private static final int BLUE_TRANSP = 2116437359;
	private static final int FEMALE_COLOR = -1560478;
	private static final int FEMALE_COLOR_HOVER = -4714934;
	private static final int FEMALE_STATUS_COLOR = 2129145954;
	private static final int GRAY = -3355444;
	private static final int GREEN = -6308292;
	private static final int GREEN_DARKER = -7890886;
	private static final int GREEN_TRANSP = 2124398140;
	/**
	 * The MALE_* and FEMALE_* constants hold the same values as BLUE_* and PINK_*. The colour
	 * filter in organizeCategoryColorByGenderPreference relies on that equality.
	 */
	private static final int MALE_COLOR = -14269073;
	private static final int MALE_COLOR_HOVER = -15848610;
	private static final int MALE_STATUS_COLOR = 2116437359;
	private static final int NO_GENDER_COLOR = -3355444;
	private static final int ORANGE = -480740;
	private static final int ORANGE_DARKER = -1729512;
	private static final int ORANGE_TRANSP = 2130225692;
	private static final int PINK = -1560478;
	private static final int PINK_DARKER = -4714934;
	private static final int PINK_TRANSP = 2129145954;
	private static final int PURPLE = -9689268;
	private static final int PURPLE_DARKER = -11594188;
	private static final int PURPLE_TRANSP = 2121017164;
	private static final int TURQUOISE = -14115166;
	private static final int TURQUOISE_DARKER = -14647936;
	private static final int TURQUOISE_TRANSP = 2116591266;

	/**
	 * The AVAILABLE_* arrays are never written. They are the reference palette that the category
	 * arrays are restored from, and entry i of the main, hover and status arrays belong together.
	 */
	private static final int[] AVAILABLE_COLOR = {PINK, BLUE, GREEN, ORANGE, PURPLE};
	private static final int[] AVAILABLE_COLOR_HOVER = {PINK_DARKER, BLUE_DARKER, GREEN_DARKER, ORANGE_DARKER,
			PURPLE_DARKER};
	private static final int[] AVAILABLE_STATUS_COLOR = {PINK_TRANSP, BLUE_TRANSP, GREEN_TRANSP, ORANGE_TRANSP,
			PURPLE_TRANSP};
	/**
	 * The CATEGORY_* arrays are final only as references: their contents are overwritten by
	 * organizeCategoryColorByGenderPreference and are shared by every caller in the process.
	 */
	private static final int[] CATEGORY_COLOR = {PINK, BLUE, GREEN, ORANGE, PURPLE};
	private static final int[] CATEGORY_STATUS_COLOR = {PINK_TRANSP, BLUE_TRANSP, GREEN_TRANSP, ORANGE_TRANSP,
			PURPLE_TRANSP};
	private static final int[] CATEGORY_COLOR_HOVER = {PINK_DARKER, BLUE_DARKER, GREEN_DARKER, ORANGE_DARKER,
			PURPLE_DARKER};

	private ColorizeService() {

	}

	public static int getDefault() {
		return TURQUOISE;
	}

	public static int getStatusDefault() {
		return TURQUOISE_TRANSP;
	}

	public static int getNoGenderColor() {
		return GRAY;
	}

	public static int getMaleColor() {
		return MALE_COLOR;
	}

	public static int getFemaleColor() {
		return FEMALE_COLOR;
	}

	public static int getFavoritesColor() {
		return GREEN;
	}

	/**
	 * Example: position 7 gives 7 % 5 = 2, so the third entry is returned. Positions must be
	 * non-negative, because a negative remainder makes the array index throw.
	 */
	public static int getTopCategoryColor(int position) {
		position = position % CATEGORY_COLOR.length;
		return CATEGORY_COLOR[position];
	}

	public static int getTopCategoryStatusColor(int position) {
		position = position % CATEGORY_STATUS_COLOR.length;
		return CATEGORY_STATUS_COLOR[position];
	}

	public static int getTopCategoryHoverColor(int position) {
		position = position % CATEGORY_COLOR_HOVER.length;
		return CATEGORY_COLOR_HOVER[position];
	}

	/**
	 * The stored gender is read up to three times. Any value other than NOT_SPECIFIED, MALE or
	 * FEMALE falls through to getDefault().
	 */
	public static int getSelectedGenderColor(Context context) {
		PreferencesService preferencesService = PreferencesService.get(context);
		return Gender.NOT_SPECIFIED.equals(preferencesService.getSelectedUserGenderOrDefault()) ? getNoGenderColor()
				: Gender.MALE.equals(preferencesService.getSelectedUserGenderOrDefault()) ? getMaleColor()
						: Gender.FEMALE.equals(preferencesService.getSelectedUserGenderOrDefault())
								? getFemaleColor() : getDefault();
	}

	/**
	 * For a specified gender, the men and women slots get the gender colours and the other slots
	 * take the remaining palette colours in order. Example: with men at index 0 and women at index
	 * 1, slots 2, 3 and 4 receive GREEN, ORANGE and PURPLE.
	 */
	public static void organizeCategoryColorByGenderPreference(Gender preferredGender, int indexOfMenMenu,
	                                                           int indexOfWomenMenu) {
		// if Gender Not Specified, set all as default color and return
		if (Gender.NOT_SPECIFIED.equals(preferredGender)) {
			// The not-specified branch resets colour, status and hover colours.
			for (int i = 0; i < CATEGORY_COLOR.length; ++i) {
				CATEGORY_COLOR[i] = AVAILABLE_COLOR[i];
				CATEGORY_STATUS_COLOR[i] = AVAILABLE_STATUS_COLOR[i];
				CATEGORY_COLOR_HOVER[i] = AVAILABLE_COLOR_HOVER[i];
			}
		} else {
			// generate the available color array for other pages
			List<Integer> availableColorList = new ArrayList<Integer>(AVAILABLE_COLOR.length);
			List<Integer> availableColorHoverList = new ArrayList<Integer>(AVAILABLE_COLOR.length);
			List<Integer> availableStatusColorList = new ArrayList<Integer>(AVAILABLE_COLOR.length);
			for (int i = 0; i < AVAILABLE_COLOR.length; ++i) {
				int color = AVAILABLE_COLOR[i];

				// filter the male and female color
				if (color == MALE_COLOR || color == FEMALE_COLOR) {
					continue;
				}

				availableColorList.add(color);
				availableColorHoverList.add(AVAILABLE_COLOR_HOVER[i]);
				availableStatusColorList.add(AVAILABLE_STATUS_COLOR[i]);
			}

			// j indexes the filtered palette and advances only when a non-gender slot is filled.
			int j = 0;
			for (int i = 0; i < CATEGORY_COLOR.length; ++i) {
				// Once the filtered colours run out, any remaining non-gender slot is skipped and
				// keeps its previous colour. Example: with men at index 3 and women at -1, slots 0
				// to 2 get the three colours, slot 3 gets the male colour, and slot 4 is left
				// unchanged. An index outside 0..4 never matches, so that gender colour is not
				// placed.
				if (j >= availableColorList.size() && i != indexOfMenMenu && i != indexOfWomenMenu) {
					continue;
				}
				// for male page
				if (i == indexOfMenMenu) {
					CATEGORY_COLOR[i] = MALE_COLOR;
					CATEGORY_STATUS_COLOR[i] = MALE_STATUS_COLOR;
					CATEGORY_COLOR_HOVER[i] = MALE_COLOR_HOVER;
				} else if (i == indexOfWomenMenu) { // for female page
					CATEGORY_COLOR[i] = FEMALE_COLOR;
					CATEGORY_STATUS_COLOR[i] = FEMALE_STATUS_COLOR;
					CATEGORY_COLOR_HOVER[i] = FEMALE_COLOR_HOVER;

				} else { // for other pages
					CATEGORY_COLOR[i] = availableColorList.get(j);
					CATEGORY_STATUS_COLOR[i] = availableStatusColorList.get(j);
					CATEGORY_COLOR_HOVER[i] = availableColorHoverList.get(j);
					j++;
				}

			}
		}
	}

}
