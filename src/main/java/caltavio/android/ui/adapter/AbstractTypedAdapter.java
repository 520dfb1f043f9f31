package caltavio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import caltavio.android.util.ArrayUtils;

/**
 * List adapter over a List<T> that may be null; a null list stands for no rows.
 */
abstract class AbstractTypedAdapter<T> extends BaseAdapter {

    // Current data in the list
    private List<T> mListData;

    // LayoutInflater
    protected final LayoutInflater mInflater;

    /**
     * Default constructor
     * @param context
     */
    public AbstractTypedAdapter(Context context) {
        // Uses the application context, so the inflater keeps no reference to an activity.
        mInflater = LayoutInflater.from(context.getApplicationContext());
        mListData = null;
    }

    public final void setData(List<T> data) {
        // The helper's return value becomes the list in use, so the field is always reassigned
        // rather than mutated only.
        mListData = ArrayUtils.clearAndAddAllItem(mListData, data);
        notifyDataSetChanged(); // Tell adapter to refresh data
    }

    public final void addData(List<T> data) {
        mListData = ArrayUtils.addAllItem(mListData, data);
        notifyDataSetChanged(); // Tell adapter to refresh data
    }

    public final void setData(T[] data) {
        mListData = ArrayUtils.clearAndAddAllItem(mListData, data);
        notifyDataSetChanged(); // Tell adapter to refresh data
    }

    public final void clearData() {
        // The list is dropped rather than emptied; every read goes through ArrayUtils, which is
        // given the null list.
        mListData = null;
        notifyDataSetChanged(); // Tell adapter to refresh data
    }

    public final List<T> getData() {
        return mListData;
    }

    @Override
    public int getCount() {
        return ArrayUtils.size(mListData);
    }

    @Override
    public final Object getItem(int position) {
        return ArrayUtils.getItem(mListData, position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the data changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Default method: not clickable if the object is null (returned in loading)
        return ArrayUtils.getItem(mListData, position) != null;
    }

    /**
     * Generate the view that will be displayed for each item
     */
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

}
