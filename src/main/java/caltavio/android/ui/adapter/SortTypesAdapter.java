/*
 * Lists sort types as text rows using items and an inflater from AbstractAdapter. Each row shows
 * its SortType title, and the row at the selected position is disabled.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.SortType;
import caltavio.android.util.FontUtil;

/**
 * The sort types adapter class.
 */
public class SortTypesAdapter extends AbstractAdapter {

    /**
     * Starts at 0, so the first row is treated as selected until setItemSelected is called.
     */
    private int itemSelected = 0;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public SortTypesAdapter(final Context context) {
        super(context);
    }

    public void setItemSelected(int selected) {
        itemSelected = selected;
        // Redraws all rows so the previously selected row is enabled again.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        SortType item = (SortType) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filter_content_grid_medium_item, parent, false);
            viewHolder = new ViewHolder();
            // The root view of the layout is the TextView itself.
            viewHolder.title = (TextView) convertView;
            convertView.setTag(viewHolder);
            if (viewHolder.title != null) {
                FontUtil.setCustomFont(parent.getContext(), viewHolder.title);
            }

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            viewHolder.title.setText(item.getTitle());
            // Only the selected row is disabled. Every other bound row is set enabled, which also
            // resets recycled views.
            viewHolder.title.setEnabled(position != itemSelected);
        }

        return convertView;
    }

    /**
     * Holder class.
     */
    static class ViewHolder {

        /**
         * The title.
         */
        TextView title;
    }
}
