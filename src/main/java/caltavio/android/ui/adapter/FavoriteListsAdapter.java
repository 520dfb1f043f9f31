package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.services.FavoritesService;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;

/**
 * Adapter over (favorite list, items) pairs. An optional "new list" cell can follow the lists, and
 * the row type is chosen by position and item count.
 */
public abstract class FavoriteListsAdapter extends BaseAdapter {

    /**
     * Maximum images to display per line item
     */
    public static final int MAX_IMAGES = 5;

    // Current data in the list
    private List<Pair<VmList, List<Item>>> mListData;

    // LayoutInflater
    protected final LayoutInflater mInflater;

    // The color selected for the item
    protected final int mCurrentColor;

    /**
     * Selected positions
     */
    protected final SparseBooleanArray mSelectedPositions;
    /**
     * The selection mode flag
     */
    protected boolean mIsInSelectionMode;
    private final boolean mIsSingleSelection;

    /**
     * Flag indicating if a button to create a new list is shown after the lists
     */
    private final boolean mHasNewCell;

    // Supported view types
    private static final int TYPE_WITH_CONTENT = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_ADD = 2;
    /**
     * ListView requires view types in 0 to getViewTypeCount() - 1, so this must stay one above the
     * highest type id.
     */
    private static final int TYPE_MAX_COUNT = TYPE_ADD + 1;

    /**
     * Default constructor
     * @param context
     */
    public FavoriteListsAdapter(Context context, int selectedColor, boolean allowMultiSelection, boolean withNewContentCell) {
        mInflater = LayoutInflater.from(context);
        mSelectedPositions = new SparseBooleanArray();
        mIsInSelectionMode = false;
        // Single selection is the default unless multi-selection is requested.
        mIsSingleSelection = !allowMultiSelection;
        mHasNewCell = withNewContentCell;
        mCurrentColor = selectedColor;

        // Tint the border of the background shape with the selected color
        Resources resources = context.getResources();
        int strokeWidth = (int)resources.getDimension(R.dimen.sp_small);
        DrawableUtils.setColorStrokeInResourceShape(resources, R.drawable.bg_white_border_graylight, selectedColor, strokeWidth);
    }

    public final void setData(List<Pair<VmList, List<Item>>> data) {
        mListData = ArrayUtils.clearAndAddAllItem(mListData, data);
        notifyDataSetChanged(); // Tell adapter to refresh data
    }

    public final List<Pair<VmList, List<Item>>> getData() {
        return mListData;
    }

    public final void selectionMode(boolean value) {
        mIsInSelectionMode = value;

        // If disabled group mode reset the list of selected items
        if(!mIsInSelectionMode) {
            // Leaving selection mode drops every selection, so entering it again starts empty.
            mSelectedPositions.clear();
        }

        notifyDataSetChanged(); // Tell adapter to refresh data
    }

    public final void toggleSelection(int position) {
        // Get the original selection state
        boolean originalState = mSelectedPositions.get(position);

        // In single selection mode, drop any previous selection
        if (mIsSingleSelection) {
            // In single mode, toggling the selected row leaves nothing selected, and toggling
            // another row moves the selection. For example, with 2 selected, toggling 4 leaves
            // only 4.
            mSelectedPositions.clear();
        }

        // Revert the state for the given position
        mSelectedPositions.append(position, !originalState);
        notifyDataSetChanged(); // Tell adapter to refresh data
    }

    public final boolean isSelected(int position) {
        // Get the selection state
        return mSelectedPositions.get(position);
    }

    /**
     * Obtain the list of selected items
     * @return the list of selected data
     */
    public final List<VmList> getSelectedData() {
        // Deselected positions stay in the array with false, so each value is checked.
        List<VmList> selectedItems = new ArrayList<VmList>(mSelectedPositions.size());

        for(int i = 0; i < mSelectedPositions.size(); i++) {
            // Add the key on selected position (a selectable view on favorite lists is always a list)
            if(mSelectedPositions.valueAt(i)) {
                Pair<?, ?> item = (Pair<?, ?>)getItem(mSelectedPositions.keyAt(i));
                // A position outside the data, such as the new-list cell, yields null and is
                // skipped.
                if(item != null) {
                    selectedItems.add((VmList) item.first);
                }
            }
        }

        return selectedItems;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch(type) {
            case TYPE_WITH_CONTENT: {
                Pair<VmList, List<Item>> item = (Pair<VmList, List<Item>>)getItem(position);
                // Ask implementation to provide us the line item view.
                convertView = bindAndPopulateListWithContent(item, position, convertView, parent);
                break;
            }

            case TYPE_EMPTY: {
                Pair<VmList, List<Item>> item = (Pair<VmList, List<Item>>)getItem(position);
                // Ask implementation to provide us the line item view.
                convertView = bindAndPopulateEmptyList(item, position, convertView, parent);
                break;
            }

            case TYPE_ADD: {
                // Ask implementation to provide us the "Add new header item" view.
                convertView = bindAndPopulateNewElement(convertView, parent);
                break;
            }
        }

        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        // When in selection mode, elements that are immutable are not clickable
        if(mIsInSelectionMode) {
            Pair<VmList, List<Item>> item = ArrayUtils.getItemOrNull(mListData, position);

            // The item is null for the last element (new list button)
            if(item != null && FavoritesService.isDefaultFavoriteList(item.first)) {
                return false;
            }
        }

        // BaseAdapter's default returns true.
        return super.isEnabled(position);
    }

    @Override
    public final int getItemViewType(int position) {
        int type;
        // Check the type of view to return
        if(position == ArrayUtils.size(mListData)) {
            type = TYPE_ADD;
        }
        else {
            Pair<?, ?> item = (Pair<?, ?>) getItem(position);
            type = ArrayUtils.size((List<?>) item.second) > 0 ? TYPE_WITH_CONTENT : TYPE_EMPTY;
        }

        return type;
    }

    @Override
    public final int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public final int getCount() {
        // The new-list cell is hidden in selection mode. For example, 3 lists give 4 rows normally
        // and 3 while selecting.
        return mHasNewCell && !mIsInSelectionMode ? ArrayUtils.size(mListData) + 1 : ArrayUtils.size(mListData);
    }

    @Override
    public final Object getItem(int position) {
        // Use the OrNull method here to return null for the last item (new list button)
        return ArrayUtils.getItemOrNull(mListData, position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Generate the view showing the favorite list label and a set of thumbnails of the items it contains
     * @param item the favorite list data
     * @param position
     * @param convertView
     * @param parent
     * @return the view for this item
     */
    protected abstract View bindAndPopulateListWithContent(Pair<VmList, List<Item>> item, int position, View convertView, ViewGroup parent);

    /**
     * Generate the view showing the empty favorite list
     * @param item the favorite list data
     * @param position
     * @param convertView
     * @param parent
     * @return the view for this item
     */
    protected abstract View bindAndPopulateEmptyList(Pair<VmList, List<Item>> item, int position, View convertView, ViewGroup parent);

    /**
     * Generate the view showing the button to create a new favorite list
     * @param convertView
     * @param parent
     * @return the view for this item
     */
    protected abstract View bindAndPopulateNewElement(View convertView, ViewGroup parent);

}
