/*
 * Shows filter entries as color swatches by replacing the parent adapter's row binding. The
 * inherited constructor still applies the border stroke color. Each row draws a drawable that
 * ColorDrawableHelper builds from the entry's pattern and color values, plus an optional label
 * with the title and a stick image marking selection. Rows are recycled through this class's own
 * ViewHolder tag.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.FilterEntry;
import caltavio.android.ui.drawable.ColorDrawableHelper;
import caltavio.android.ui.drawable.ColorDrawableTemplate;
import caltavio.android.util.FontUtil;

public class FilterEntryColorAdapter extends FilterEntryAdapter {

    /**
     * Custom FilterEntry Adapter.
     *
     * @param context         a context.
     * @param resourceLayout  the layout for the entries.
     * @param backgroundColor a border color for the entries.
     */
    public FilterEntryColorAdapter(final Context context, final int resourceLayout, final int backgroundColor) {
        // The parent constructor stores the layout id used in getView and applies backgroundColor
        // as the stroke of the bordered background shape.
        super(context, resourceLayout, backgroundColor);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final FilterEntry filterEntry = (FilterEntry) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the row root's layout params
            // resolve against the parent. The label is null-checked, but image and stick are used
            // unchecked.
            convertView = mInflater.inflate(mLayoutItemId, parent, /* attachToRoot = */ false);

            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.filter_color_label);
            holder.image = (ImageView) convertView.findViewById(R.id.filter_color_image);
            holder.stick = (ImageView) convertView.findViewById(R.id.filters_color_stick);

            convertView.setTag(holder);

            if (holder.label != null) {
                FontUtil.setCustomFont(parent.getContext(), holder.label);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row showing its previous content.
        if (filterEntry != null) {

            // The swatch is only rebuilt when a pattern is present. Without one, the swatch and
            // background are cleared so a recycled row does not show the previous entry's color.
            if (filterEntry.getColorPattern() != null) {
                final Drawable drawable =
                        ColorDrawableHelper
                                .createColorfulDrawable(ColorDrawableTemplate.fromString(filterEntry.getColorPattern()),
                                        filterEntry.getColorValues());
                holder.image.setImageDrawable(drawable);
                holder.image.setBackgroundResource(R.color.vm_semitransparent_darker);
            } else {
                holder.image.setImageDrawable(null);
                holder.image.setBackgroundResource(0);
            }

            if (holder.label != null) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(filterEntry.getTitle());
            }

            // INVISIBLE rather than GONE keeps the stick's space, so selected and unselected rows
            // keep the same layout.
            if (filterEntry.isSelected()) {
                holder.stick.setVisibility(View.VISIBLE);
            } else {
                holder.stick.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * This nested ViewHolder hides the parent's class of the same name, and tags set here hold
     * only this type.
     */
    static class ViewHolder {
        public TextView label;
        public ImageView image;
        public ImageView stick;
    }
}
