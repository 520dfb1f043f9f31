/*
 * Builds Category and FilterEntry objects from view-model objects by copying a title and an int
 * tag set, and flattens Tag arrays into their tag ids. Each converter allocates a fresh result and
 * sets its fields directly from the input.
 */
package caltavio.android.util;

import caltavio.android.model.Banner;
import caltavio.android.model.BannerTitle;
import caltavio.android.model.Brand;
import caltavio.android.model.Category;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.Suggestion;
import caltavio.android.model.Tag;
import caltavio.android.model.VmObject;

/**
 * Converter to convert objects from/to domain types
 */
public class DomainConverter {

	/**
	 * The instanceof chain decides how the tag set is found; a null argument fails every test and
	 * reaches the else branch, where o.getClass() throws NullPointerException.
	 */
	public static Category asCategory(VmObject o) {
		Category cat = new Category();

		if (o instanceof Tag) {
			cat.setTitle(o.getTitle());
			// A single tag becomes a one-element tag set, so a tag with id 7 yields {7}.
			cat.setTagSet(new int[] { ((Tag) o).getTagId() });
		} else if (o instanceof Suggestion) {
			cat.setTitle(o.getTitle());
			cat.setTagSet(((Suggestion) o).getTagSet());
		} else if (o instanceof Banner) {
			// Banners get no title
			cat.setTitle("");
			cat.setTagSet(((Banner) o).getTagSet());
		} else if (o instanceof BannerTitle) {
			cat.setTitle(o.getTitle());
			cat.setTagSet(((BannerTitle) o).getTagSet());
		} else if (o instanceof Brand) {
			cat.setTitle(o.getTitle());
			cat.setTagSet(((Brand) o).getTagSet());
		} else {
			throw new IllegalArgumentException(o.getClass().getSimpleName()
					+ " not supported");
		}
		return cat;
	}

	public static Category asCategory(String title, int[] tagSet) {
		Category cat = new Category();
		cat.setTitle(title);
		cat.setTagSet(tagSet);
		return cat;
	}

	public static FilterEntry asFilterEntry(Suggestion s) {
		FilterEntry fe = new FilterEntry();
		fe.setTitle(s.getTitle());
		fe.setTagSet(s.getTagSet());
		return fe;
	}

	/**
	 * Keeps the input order, and an empty input gives an empty array.
	 */
	public static int[] toIntArray(Tag[] tagArray) {
		int[] intTagArray = new int[tagArray.length];
		for (int i = 0; i < tagArray.length; i++) {
			intTagArray[i] = tagArray[i].getTagId();
		}
		return intTagArray;
	}

}
