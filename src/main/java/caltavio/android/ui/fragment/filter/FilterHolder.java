/*
 * Holds the filter state of a catalog screen: the chosen entries per FilterBlock (each entry title
 * mapped to its tag array), the base category source, the sort types and the chosen one, a price
 * range, and a search query. Builder seeds a holder from the blocks' preselected entries and sort
 * types. The add and remove methods then change the selection and keep a running count of entries
 * in countable blocks. The build methods turn the state into tag arrays and a
 * NavigationItemResultData. Parceling writes the selection as a block list plus a Bundle keyed by
 * block title, and readFromParcel must read every field back in the same order.
 */
package caltavio.android.ui.fragment.filter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.model.enums.FilterTemplate;
import caltavio.android.model.navigation.NavigationFilterData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.ParcelableUtils;
import caltavio.android.util.StringBuilderPooled;

/**
 * Hält Filterdaten.
 * <p/>
 * Die ausgewählten Filterdaten sind pro FilterBlock gespeichert als Map vom Titel eines
 * {@link caltavio.android.model.FilterEntry} auf dessen Tags.
 * <p/>
 * Zusätzlich werden vorhandene SortType Elemente mit dem aktuell ausgewählten gehalten.
 **/
@SuppressWarnings("unused")
public class FilterHolder implements Parcelable {
    public static final String TYPE_PRICE = "price";
    public static final String TYPE_SORTTYPES = "sortTypes";

    /**
     * Delegates to the Parcel constructor, so every restored holder is filled by readFromParcel.
     */
    public static final Creator<FilterHolder> CREATOR = new Creator<FilterHolder>() {
        @Override
        public FilterHolder createFromParcel(Parcel in) {
            return new FilterHolder(in);
        }

        @Override
        public FilterHolder[] newArray(int size) {
            return new FilterHolder[size];
        }
    };
    /**
     * The outer key is the block; the inner map goes from entry title (see getKey) to that entry's
     * tag set. It is created in the no-arg constructor, which every construction path runs.
     */
    private final Map<FilterBlock, Map<String, int[]>> mSelectedFilter;
    private String mTitle;
    private Category[] mNavigationSubTree;
    private int[] mBaseTagSet;
    private SortType[] mSortTypes;
    private FilterBlock[] mFilterBlocks;
    private SortType mSortType;
    private PriceRange mPriceRange;
    private String mSearchQuery;
    /**
     * Number of selected entries in countable blocks (not style and not HIDDEN). It is adjusted
     * step by step in the add and remove methods, never recounted from the map.
     */
    private int mNonStyleTags;

    protected FilterHolder() {
        mSelectedFilter = new ArrayMap<>();
    }

    /**
     * this() must run first so that mSelectedFilter exists before readFromParcel puts entries into
     * it.
     */
    protected FilterHolder(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * This method assembles a string that tells us what kind of filter elements have been applied.
     * E.g.:
     * name,color
     * The above string means that the user has used both the name and the color field, but the
     * gender field is not on the list because the user has not used this field.
     **/
    @SuppressWarnings("JavaDoc")
    public String buildActiveFilterDecoratorString() {
        // One type is collected per block key. A block stays a key after removeFilterEntry empties
        // its inner map, so it is listed until removeFilterBlock or clearData drops it. Two blocks
        // of the same type give that type twice.
        final List<String> filtersApplied = new ArrayList<>();
        for (Map.Entry<FilterBlock, Map<String, int[]>> entry : mSelectedFilter.entrySet()) {
            // If the filter is used, the type is added to the ArrayList.
            filtersApplied.add(entry.getKey().getType());
        }

        // The case-insensitive sort makes the result independent of ArrayMap order. For example,
        // types "name", "Color" and "gender" become "Color,gender,name".
        Collections.sort(filtersApplied, String.CASE_INSENSITIVE_ORDER);

        final StringBuilderPooled builder = StringBuilderPooled.obtein();
        for (String value : filtersApplied) {
            // A comma goes only between values, so ["color","name"] gives "color,name" and an
            // empty selection gives an empty string.
            if (builder.length() == 0) {
                builder.append(value);
            } else {
                builder.append(",").append(value);
            }
        }

        return builder.toStringAndRelease();
    }

    public int[] buildCurrentTagSet() {
        // The base category tags and the flattened selected-entry tags are joined into the tag set
        // for the current view.
        return ArrayUtils.concat(mBaseTagSet, buildSelectedFilterTagSet());
    }

    /**
     * This method will append all known tags in the filter area and pass them back.
     */
    @SuppressWarnings("JavaDoc")
    public int[] buildSelectedFilterTagSet() {
        // Flattens every tag of every entry in every block, keeping duplicates. For example, block
        // A {"Red":[3,4]} and block B {"M":[7]} give the tags 3, 4 and 7, in the order the maps
        // iterate.
        final ArrayList<Integer> selectedTags = new ArrayList<>();
        if (mSelectedFilter != null && !mSelectedFilter.isEmpty()) {
            for (FilterBlock block : mSelectedFilter.keySet()) {
                Map<String, int[]> blockContent = mSelectedFilter.get(block);

                // Now we have a map with all the tags from the filter block.
                // Now, we get the right list from the block map and start searching through the tags.
                for (String entryKey : blockContent.keySet()) {
                    int[] entryTagSet = blockContent.get(entryKey);

                    // Now that I have the tags found, I can put it in the ArrayList.
                    for (int value : entryTagSet) {
                        selectedTags.add(value);
                    }
                }
            }
        }

        return ArrayUtils.intListToIntArray(selectedTags);
    }

    /**
     * This method makes a new navigation with the tags of the current base and the selected filter fields.
     */
    @SuppressWarnings("JavaDoc")
    public NavigationItemResultData buildFilterableNavigationData() {
        final NavigationItemResultData nav = new NavigationItemResultData();
        // A category is attached only when base tags exist. Otherwise the result carries just the
        // search query and the filter data, which may be null.
        if (ArrayUtils.size(mBaseTagSet) > 0) {
            final Category category = new Category();
            category.setTitle(mTitle);
            category.setTagSet(mBaseTagSet);
            category.setSubcategories(mNavigationSubTree);

            nav.setCategory(category);
        }
        nav.setSearchQuery(mSearchQuery);
        nav.setFilterData(buildNavigationFilterData());

        return nav;
    }

    private NavigationFilterData buildNavigationFilterData() {
        NavigationFilterData filterData = null;
        // Filter data is built only when something is chosen: a selected block, a set price range,
        // or a valid sort type other than the first of mSortTypes. With only price or sort chosen,
        // the tag set may be empty.
        if (!mSelectedFilter.isEmpty()
                || PriceRange.isSet(mPriceRange)
                || SortType.isValidAndNotFirst(mSortType, mSortTypes)) {
            filterData = new NavigationFilterData();

            filterData.setFilterTagSet(buildSelectedFilterTagSet());
            filterData.setSortType(mSortType);
            // The price range is passed through getValidOrDefault, the same normalisation build()
            // applies to the preselected range.
            filterData.setPriceRange(PriceRange.getValidOrDefault(mPriceRange));
        }

        return filterData;
    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    public FilterBlock[] getFilterBlocks() {
        return mFilterBlocks;
    }

    public SortType[] getSortTypes() {
        return mSortTypes;
    }

    public Category[] getCategoryTreeEntries() {
        return mNavigationSubTree;
    }

    /**
     * Replaces the base source (title, tags and subtree) while leaving the selected entries, price
     * and sort untouched. The category must not be null.
     */
    public void replaceBaseSource(Category category) {
        mTitle = category.getTitle();
        mBaseTagSet = category.getTagSet();
        mNavigationSubTree = category.getSubcategories();
    }

    /**
     * Choosing a style entry removes every style block from the selection, this block included. It
     * also empties the base tag set, so the style replaces the base category's tags. Non-style
     * entries in countable blocks raise mNonStyleTags.
     */
    public void addFilterEntry(FilterBlock block, FilterEntry entry) {
        if (block.isFilterStyle()) {
            // Keys are removed through the iterator, because removing through the map while
            // looping over keySet throws ConcurrentModificationException.
            Iterator<FilterBlock> it = mSelectedFilter.keySet().iterator();
            while (it.hasNext()) {
                FilterBlock blockEntry = it.next();
                if (blockEntry.isFilterStyle()) {
                    it.remove();
                }
            }

            // This block was just removed as a style block, so the code below always finds no
            // inner map and creates a fresh one holding only this entry.
            mBaseTagSet = ArrayUtils.EMPTY_INT_ARRAY;
        } else {
            // Nur die tags in einer anderer Struktur müssen mitgezählt werden, damit die Komplexität
            // von dieser Prüfung nicht O(N) ist.
            if (isCountableBlock(block)) {
                mNonStyleTags++;
            }
        }

        Map<String, int[]> blockValues = mSelectedFilter.get(block);
        if (blockValues != null) {
            // A single-selection block keeps one entry. For example, with "M" selected in a
            // countable block, adding "L" raises the count to 2, subtracts 1 for the cleared "M",
            // and stores "L", leaving a count of 1.
            if (!block.supportMultiSelection()) {
                if (isCountableBlock(block)) {
                    mNonStyleTags -= blockValues.size();
                }
                blockValues.clear();
            }

            // Entries are keyed by title, so a second entry with the same title overwrites the
            // first one's tag set.
            blockValues.put(getKey(entry), entry.getTagSet());
        } else {
            final Map<String, int[]> newBlockValues = new ArrayMap<>();
            newBlockValues.put(getKey(entry), entry.getTagSet());

            mSelectedFilter.put(block, newBlockValues);
        }
    }

    /**
     * For countable blocks the count is lowered before the entry is looked up. The block key stays
     * in the map even when its last entry is removed.
     */
    public void removeFilterEntry(FilterBlock block, FilterEntry entry) {
        if (isCountableBlock(block)) {
            mNonStyleTags--;
        }

        Map<String, int[]> blockValues = mSelectedFilter.get(block);
        if (blockValues != null) {
            blockValues.remove(getKey(entry));
        }
    }

    public void removeFilterBlock(FilterBlock block) {
        // Subtracts the number of entries the block held, or nothing when the block was not
        // selected and remove returned null.
        Map<String, int[]> removedEntries = mSelectedFilter.remove(block);
        if (isCountableBlock(block)) {
            mNonStyleTags -= removedEntries != null ? removedEntries.size() : 0;
        }
    }

    /**
     * Clears only the entry selection and its count. The price range, sort type and base source
     * keep their values.
     */
    public void clearData() {
        mSelectedFilter.clear();
        mNonStyleTags = 0;
    }

    public void setPriceRange(PriceRange priceRange) {
        mPriceRange = priceRange;
    }

    public PriceRange getPriceRange() {
        return mPriceRange;
    }

    public void removePriceRange() {
        // Resets the price range to PriceRange.NO_SET, the same value build() starts from, rather
        // than to null.
        mPriceRange = PriceRange.NO_SET;
    }

    public void setSortType(SortType sortType) {
        mSortType = sortType;
    }

    public SortType getSortType() {
        return mSortType;
    }

    public void removeSortType() {
        mSortType = null;
    }

    /**
     * Checks only the entry selection. A block left with an empty inner map still makes this
     * false, while a set price or sort does not.
     */
    public boolean isEmpty() {
        return mSelectedFilter.isEmpty();
    }

    public boolean hasNonStyleTagSelected() {
        return mNonStyleTags > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Bundles serialized in Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The selection becomes a Bundle keyed by block title, holding Bundles of entry title to
        // tag array. Two blocks with the same title would share one key here.
        final Bundle mapBdl = new Bundle();
        final ArrayList<FilterBlock> blocks = new ArrayList<>(mSelectedFilter.keySet());

        for (FilterBlock block : blocks) {
            Map<String, int[]> entries = mSelectedFilter.get(block);

            final Bundle entryBdl = new Bundle();
            for (Map.Entry<String, int[]> entryContent : entries.entrySet()) {
                entryBdl.putIntArray(entryContent.getKey(), entryContent.getValue());
            }

            mapBdl.putBundle(getKey(block), entryBdl);
        }

        // The write order here is the contract readFromParcel follows: blocks, selection bundle,
        // sort types, filter blocks, query, title, subtree, base tags, sort type, price range,
        // count.
        dest.writeTypedList(blocks);
        dest.writeBundle(mapBdl);
        dest.writeParcelableArray(mSortTypes, flags);
        dest.writeParcelableArray(mFilterBlocks, flags);
        dest.writeString(mSearchQuery);
        dest.writeString(mTitle);
        dest.writeParcelableArray(mNavigationSubTree, flags);
        dest.writeIntArray(mBaseTagSet);
        dest.writeParcelable(mSortType, flags);
        dest.writeParcelable(mPriceRange, flags);
        dest.writeInt(mNonStyleTags);
    }

    /**
     * Deserialize a bundle of data into this
     */
    private void readFromParcel(Parcel in) {
        // Reads the block list first, then uses each block's title to find its entry bundle in the
        // selection Bundle.
        final List<FilterBlock> blocks = new ArrayList<>();
        in.readTypedList(blocks, FilterBlock.CREATOR);

        Bundle mapBdl = in.readBundle();
        for (FilterBlock block : blocks) {
            Bundle entryBdl = mapBdl.getBundle(getKey(block));

            Map<String, int[]> blockContent = new ArrayMap<>();
            for (String entryKey : entryBdl.keySet()) {
                blockContent.put(entryKey, entryBdl.getIntArray(entryKey));
            }

            // Blocks whose entry bundle is empty are not restored, so an emptied block seen by
            // isEmpty before parceling is gone afterwards.
            if (!blockContent.isEmpty()) {
                mSelectedFilter.put(block, blockContent);
            }
        }

        // A null list leaves the field null, matching a null array written by
        // writeParcelableArray.
        List<SortType> sortTypesList = ParcelableUtils.readParcelableArrayAsInmutableList(in, SortType.class);
        if (sortTypesList != null) {
            mSortTypes = sortTypesList.toArray(new SortType[sortTypesList.size()]);
        }

        List<FilterBlock> filterBlocksList = ParcelableUtils.readParcelableArrayAsInmutableList(in, FilterBlock.class);
        if (filterBlocksList != null) {
            mFilterBlocks = filterBlocksList.toArray(new FilterBlock[filterBlocksList.size()]);
        }

        mSearchQuery = in.readString();
        mTitle = in.readString();

        List<Category> mNavigationSubTreeList = ParcelableUtils.readParcelableArrayAsInmutableList(in,
                Category.class);
        if (mNavigationSubTreeList != null) {
            mNavigationSubTree = mNavigationSubTreeList.toArray(new Category[mNavigationSubTreeList.size()]);
        }

        // createIntArray mirrors writeIntArray, so a null base tag set is restored as null.
        mBaseTagSet = in.createIntArray();
        mSortType = in.readParcelable(SortType.class.getClassLoader());
        mPriceRange = in.readParcelable(PriceRange.class.getClassLoader());
        // The count is restored as written, not recomputed from the restored selection.
        mNonStyleTags = in.readInt();
    }

    private static String getKey(FilterEntry entry) {
        return entry.getTitle();
    }

    private static String getKey(FilterBlock block) {
        return block.getTitle();
    }

    /**
     * Only non-style blocks whose template is not HIDDEN count toward hasNonStyleTagSelected.
     */
    private static boolean isCountableBlock(FilterBlock block) {
        return !block.isFilterStyle() &&
                block.getTemplate() != FilterTemplate.HIDDEN;
    }

    public static Builder newBuilder(FilterBlock[] filterBlocks, SortType[] sortTypes) {
        return new Builder(filterBlocks, sortTypes);
    }

    /**
     * Collects the constructor arguments and the optional setters. build() copies them into a new
     * holder and then applies the preselected entries, price and sort.
     */
    public static class Builder {
        final FilterBlock[] filterBlocks;
        final SortType[] sortTypes;
        String searchQuery;
        String title;
        Category[] subTree;
        int[] baseTagSet;

        Builder(FilterBlock[] filterBlocks, SortType[] sortTypes) {
            this.filterBlocks = filterBlocks;
            this.sortTypes = sortTypes;
        }

        public Builder setBaseSourceData(String title, int[] baseTagSet) {
            this.title = title;
            this.baseTagSet = baseTagSet;
            return this;
        }

        public Builder setSubcategories(Category[] subtree) {
            this.subTree = subtree;
            return this;
        }

        public Builder setSearchQuery(String searchQuery) {
            this.searchQuery = searchQuery;
            return this;
        }

        public FilterHolder build() {
            FilterHolder filterHolder = new FilterHolder();

            filterHolder.mFilterBlocks = this.filterBlocks;
            filterHolder.mSortTypes = this.sortTypes;
            filterHolder.mSearchQuery = this.searchQuery;
            filterHolder.mBaseTagSet = this.baseTagSet;
            filterHolder.mNavigationSubTree = this.subTree;
            filterHolder.mTitle = title;
            // NO_SET is the default, replaced only when at least one filter block is given.
            filterHolder.mPriceRange = PriceRange.NO_SET;

            // The filter entries that are marked selected are start selected.
            if (ArrayUtils.size(filterBlocks) > 0) {
                // The last block with a set price range wins. For example, if blocks two and four
                // both carry one, block four's range is used.
                PriceRange appliedPriceRange = null;
                for (FilterBlock filterBlock : filterBlocks) {
                    if (filterBlock != null) {
                        if (PriceRange.isSet(filterBlock.getPriceRange())) {
                            appliedPriceRange = filterBlock.getPriceRange();
                        }

                        if (ArrayUtils.size(filterBlock.getValues()) > 0) {
                            for (FilterEntry entry : filterBlock.getValues()) {
                                if (entry.isSelected()) {
                                    // Preselected entries go through addFilterEntry, so the style,
                                    // single-selection and counting rules apply. A selected style
                                    // entry therefore empties the base tag set copied at
                                    // construction.
                                    filterHolder.addFilterEntry(filterBlock, entry);
                                }
                            }
                        }
                    }
                }
                // When no block carried a set range, null is passed and getValidOrDefault supplies
                // the default.
                filterHolder.mPriceRange = PriceRange.getValidOrDefault(appliedPriceRange);
            }

            if (ArrayUtils.size(sortTypes) > 0) {
                // Defaults to the first sort type. The first one marked selected replaces it, and
                // the loop stops there.
                SortType selectedSortType = ArrayUtils.getItemOrNull(sortTypes, 0);
                for (SortType sortType : sortTypes) {
                    if (sortType.isSelected()) {
                        selectedSortType = sortType;
                        break;
                    }
                }
                filterHolder.mSortType = selectedSortType;
            }

            return filterHolder;
        }
    }

    /*
     Returns the base tag set as a comma separated string.
      */
    public String getBaseTagSetString() {
        // Every tag is followed by a comma, so tags {5,6} give "5,6," and a null set gives "".
        StringBuilder sb = new StringBuilder("");
        if (mBaseTagSet != null) {
            for (int tag : mBaseTagSet) {
                sb.append(tag).append(",");
            }
        }
        return sb.toString();
    }

    /*
     Returns the tags of the selected filter entries as a comma separated string.
      */
    public String getSelectedFilterString() {
    StringBuilder selectedFilterStringBuilder = new StringBuilder("");
        if (mSelectedFilter != null) {
        
            // Flattens the same tags as buildSelectedFilterTagSet, but as text with a trailing
            // comma after each tag.
            for (Map.Entry<FilterBlock, Map<String, int[]>> entryPrimary : mSelectedFilter.entrySet()) {
                FilterBlock block = entryPrimary.getKey();
                Map<String, int[]> map = entryPrimary.getValue();
                for (Map.Entry<String, int[]> entrySecondary : map.entrySet()) {
                    if (entryPrimary.getValue() != null) {
                        int[] tagIDs = entrySecondary.getValue();
                        for (int tagID : tagIDs) {
                            selectedFilterStringBuilder
                                    .append(tagID).append(",");
                        }
                    }
                }
            }
        }
        return selectedFilterStringBuilder.toString();
    }

    @Override
    public String toString() {
        // Prints the raw fields, with the arrays expanded through Arrays.toString.
        return "FilterHolder{" +
                "mSelectedFilter=" + mSelectedFilter +
                ", mTitle='" + mTitle + '\'' +
                ", mNavigationSubTree=" + Arrays.toString(mNavigationSubTree) +
                ", mBaseTagSet=" + Arrays.toString(mBaseTagSet) +
                ", mSortTypes=" + Arrays.toString(mSortTypes) +
                ", mFilterBlocks=" + Arrays.toString(mFilterBlocks) +
                ", mSortType=" + mSortType +
                ", mPriceRange=" + mPriceRange +
                ", mSearchQuery='" + mSearchQuery + '\'' +
                ", mNonStyleTags=" + mNonStyleTags +
                '}';
    }
}
