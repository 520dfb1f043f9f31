package caltavio.android.ui.adapter;

import android.content.Context;

import caltavio.android.model.SortType;
import caltavio.android.ui.fragment.itemresult.ItemResultFragmentGridImpl;

/**
 * The sort types spinner adapter of ItemResultFragmentGridImpl, for use outside its package.
 */
public class SpinnerAdapter extends ItemResultFragmentGridImpl.SpinnerAdapter {

    public SpinnerAdapter(final Context context, final int textViewResourceId, final SortType[] objects) {
        super(context, textViewResourceId, objects);
    }
}
