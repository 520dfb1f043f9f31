/*
 * Backs a list of string options in which each row's check icon shows whether that option is in
 * the selected set. An extra row, whose text comes from a resource id, can optionally follow the
 * options. getItemViewType marks positions past the last option as that extra row, getCount adds
 * one for it, and getView inflates or recycles the matching layout. The selected set is a private
 * copy that udpateSelectedOptions refills before redrawing.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import caltavio.android.R;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;

/**
 * The option picker adapter class.
 */
public class OptionPickerAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;


    /**
     * Declaring two view types makes ListView recycle a convertView only into a row of the same
     * type. getView relies on this when it casts the tag to ViewHolder.
     */
    private static final int TYPE_MAX_COUNT = TYPE_ADD + 1;
    private final int mNewEntryResourceId;
    final LayoutInflater mInflater;
    private final List<String> mOptions;
    private final Set<String> mSelectedOptions;
    private final boolean mHasNewOption;
    /**
     * Constructor.
     *
     * @param ctx Context.
     */
    public OptionPickerAdapter(final Context ctx, final List<String> options, final Set<String> selectedOptions, boolean withNewOption, int newEntryResourceId) {
        mInflater = LayoutInflater.from(ctx);
        mOptions = options;
        // The set is copied, so later changes to the caller's set are not seen until
        // udpateSelectedOptions is called. mOptions, by contrast, keeps the caller's own list.
        mSelectedOptions = new HashSet<>(selectedOptions);
        mHasNewOption = withNewOption;
        mNewEntryResourceId = newEntryResourceId;
    }

    public void udpateSelectedOptions(final Set<String> selectedOptions) {
        // Clears and refills the copy in place, so the final field never needs replacing.
        mSelectedOptions.clear();
        mSelectedOptions.addAll(selectedOptions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When enabled, the extra row sits at index size(mOptions).
        return mHasNewOption ? ArrayUtils.size(mOptions) + 1 : ArrayUtils.size(mOptions);
    }

    @Override
    public Object getItem(final int position) {
        // For the extra row, the position lies past the end of mOptions.
        return ArrayUtils.getItemOrNull(mOptions, position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                String value = ArrayUtils.getItem(mOptions, position);
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.dialog_option_picker_item, parent, false);
                    holder.name = ((TextView) convertView.findViewById(R.id.option_picker_item_text));
                    convertView.setTag(holder);
                    // The font is set only when the row is first inflated; recycled rows keep it.
                    if (holder.name != null) {
                        FontUtil.setCustomFont(parent.getContext(), holder.name);
                    }
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // A null option leaves the recycled row showing its previous text and check state.
                if (value != null) {
                    holder.name.setText(value);
                    holder.name.setTextColor(Color.WHITE);
                    // Selection is matched by string equality, so duplicate option strings share
                    // one check state.
                    if (mSelectedOptions.contains(value)) {
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_check_enable, 0, 0, 0);
                    } else {
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_check_disable, 0, 0, 0);
                    }
                }
                break;

            case TYPE_ADD:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.dialog_option_picker_item_new, parent, false);
                    holder.name = ((TextView) convertView.findViewById(R.id.dialog_option_picker_item_add_new_text));
                    convertView.setTag(holder);
                    FontUtil.setCustomFont(parent.getContext(), convertView);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // setText with an int treats the value as a string resource id.
                holder.name.setText(mNewEntryResourceId);
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 options and the extra row enabled, positions 0 to 2 are TYPE_ITEM and
        // position 3 is TYPE_ADD.
        return (mHasNewOption && position >= ArrayUtils.size(mOptions)) ? TYPE_ADD : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    static class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
