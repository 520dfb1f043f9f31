/*
 * Builds one list row per top-level category. getView inflates home_category only when no recycled
 * row is offered, and stores the looked-up child views in a ViewHolder kept as the row's tag, so
 * reused rows skip the view search. Each bound row shows the category title and an image fetched
 * by URL. Its background color is picked by row position through ColorizeService, with a darker
 * shade while pressed or selected. A comma-joined line shows up to MAX_SUBS subcategory titles.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.UiUtil;

public class HomeListAdapter extends AbstractAdapter {

    /**
     * Caps how many subcategory titles are joined into a row; a category with eight subcategories
     * shows only its first five.
     */
    public static final int MAX_SUBS = 5;

    public HomeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Category category = (Category) getItem(position);
        final ViewHolder viewHolder;
        // A null convertView means the list has no row to recycle, so views are inflated and
        // looked up once and then cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.home_category, parent, false);

            viewHolder.layout = convertView.findViewById(R.id.category_layout);
            viewHolder.name = (TextView) convertView.findViewById(R.id.category_name);
            viewHolder.subcategories = (TextView) convertView.findViewById(R.id.category_subcategory);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.imageProgressBar = (ProgressBar) convertView.findViewById(R.id.image_progressbar);
            convertView.setTag(viewHolder);

            // Fonts are set only at creation because a recycled row keeps them; the null checks
            // let a layout without these views still bind.
            if (viewHolder.name != null) {
                FontUtil.setCustomFont(parent.getContext(), viewHolder.name);
            }

            if (viewHolder.subcategories != null) {
                FontUtil.setCustomFont(parent.getContext(), viewHolder.subcategories);
            }

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With a null item the row is returned as it was, so a recycled row keeps whatever it last
        // showed.
        if (category != null) {

            if (viewHolder.name != null ) {
                viewHolder.name.setText(category.getTitle());
            }

            // Both colors are chosen by row position, not by category, so the same category in
            // another row gets different colors.
            int color = ColorizeService.getTopCategoryColor(position);
            int colordark = ColorizeService.getTopCategoryHoverColor(position);
            // StateListDrawable uses the first state set that matches in the order added, and the
            // empty set matches everything, so it must be added last or the pressed shade would
            // never show.
            StateListDrawable states = new StateListDrawable();
            Drawable darkDrawable = new ColorDrawable(colordark);
            states.addState(new int[]{android.R.attr.state_pressed}, darkDrawable);
            states.addState(new int[]{android.R.attr.state_selected}, darkDrawable);
            states.addState(new int[]{}, new ColorDrawable(color));

            UiUtil.setBackgroundDrawable(viewHolder.layout, states);

            ImageProvider.fetchWithPicasso(parent.getContext(), category.getImageUrl(), viewHolder.image, false );

                if (category.getSubcategories() != null) {

                    // Example: three subcategories give 3 titles, seven give 5.
                    final int validContent = Math.min(MAX_SUBS, category.getSubcategories().length);

                    // The builder comes from obtein and is finished by toStringAndRelease below,
                    // one call for each builder obtained.
                    final StringBuilderPooled sb = StringBuilderPooled.obtein();
                    for (int i = 0; i < validContent; i++) {
                        // A separator goes before every title but the first, giving "A, B, C".
                        if (i != 0) {
                            sb.append(", ");
                        }
                        sb.append(category.getSubcategories()[i].getTitle());
                    }

                    viewHolder.subcategories.setText(sb.toStringAndRelease());
                } else {
                    // Clearing the text keeps a recycled row from showing the previous category's
                    // subcategories.
                    viewHolder.subcategories.setText(null);
                }

        }

        return convertView;
    }

    static class ViewHolder {
        View layout;
        TextView name;
        TextView subcategories;
        ImageView image;
        ProgressBar imageProgressBar;
    }
}
