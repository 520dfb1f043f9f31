/*
 * ArrayAdapter for VmObject items that keeps its own reference to the list it was given. Adding,
 * clearing, counting and item lookup all go through that list, with count and lookup delegated to
 * ArrayUtils.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Collection;
import java.util.List;

import caltavio.android.model.VmObject;
import caltavio.android.util.ArrayUtils;

public class VmObjectAdapter extends ArrayAdapter<VmObject> {

    /**
     * The same list object handed to ArrayAdapter, so addAll and clear change the caller's list in
     * place.
     */
    private List<VmObject> mData;

    public VmObjectAdapter(Context context, int resource, int textViewResourceId,
                           List<VmObject> dtos) {

        super(context.getApplicationContext(), resource, textViewResourceId, dtos);

        mData = dtos;
    }

    @Override
    public void addAll(Collection<? extends VmObject> dtos) {
        // Appends straight into the shared list.
        mData.addAll(dtos);
    }

    @Override
    public void clear() {
        mData.clear();
    }

    @Override
    public int getCount() {

        // Count and lookup both read mData, so they stay consistent with addAll and clear.
        return ArrayUtils.size(mData);
    }

    @Override
    public VmObject getItem(int position) {

        return ArrayUtils.getItem(mData, position);
    }
}
