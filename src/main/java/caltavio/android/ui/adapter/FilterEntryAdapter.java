package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.FilterEntry;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;

/**
 * Use this adapter to display filter entries in their according views.
 * <p/>
 * Class sets the given color as stroke of the bordered background shape resource.
 */
public class FilterEntryAdapter extends AbstractAdapter {

    final int mLayoutItemId;

    /**
     * Constructor in order to provide the stroke color of the bordered background shape.
     *
     * @param context            Context from creating activity.
     * @param resourceLayoutItem Layout resource id.
     * @param color              Color to be used for the border stroke.
     */
    public FilterEntryAdapter(final Context context, final int resourceLayoutItem, final int color) {
        super(context);
        mLayoutItemId = resourceLayoutItem;

        Resources resources = context.getResources();
        // The stroke width is a dimension in pixels truncated by the cast, e.g. 2.75 becomes 2.
        DrawableUtils.setColorStrokeInResourceShape(resources, R.drawable.bg_white_border_graylight, color, (int) resources.getDimension(R.dimen.sp_standar));
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final FilterEntry filterEntry = (FilterEntry) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            // The layout root must itself be a TextView, because the whole row is cast to the
            // title. Inflating without a parent drops the root's layout_* attributes from the XML.
            convertView = mInflater.inflate(mLayoutItemId, null);

            holder = new ViewHolder();

            holder.title = (TextView) convertView;
            convertView.setTag(holder);

            if (holder.title != null) {
                FontUtil.setCustomFont(parent.getContext(), holder.title);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With a null entry, a recycled row keeps its previous text and enabled state.
        if (filterEntry != null) {
            holder.title.setText(filterEntry.getTitle());
            // A selected entry is drawn disabled, so only unselected entries look active.
            holder.title.setEnabled(!filterEntry.isSelected());
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView title;
    }
}
