/*
 * Backs a ListView of Category items through the typed adapter base. Each row shows the title, an
 * optional image and an arrow drawn in the logo color. The constructor prepares a text color list
 * and, below Honeycomb, a shared rotate animation. getView applies both while reusing rows through
 * a ViewHolder stored as the view tag.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class CategoryAdapter extends AbstractTypedAdapter<Category> {

    static class ViewHolder {
        TextView name;
        ImageView image;
        ImageView arrow;
    }

    private final ColorStateList mTextColor;
    private final int mCurrentColor;
    private Animation mRotateAnimation;

    /**
     * Default constructor
     * @param context
     */
    public CategoryAdapter(Context context, int currentLogoColor) {
        super(context);

        Resources resources = context.getResources();
        // Pressed and selected rows show the logo color; every other state falls back to the
        // textcolor resource. The empty state set comes last because it matches any state.
        mTextColor = new ColorStateList(
                        new int[][] {
                            new int[] {android.R.attr.state_pressed},
                            new int[] {android.R.attr.state_selected},
                            new int[] {}
                        },
                        new int[] {
                            currentLogoColor,
                            currentLogoColor,
                            resources.getColor(R.color.textcolor)});

        mCurrentColor = currentLogoColor;

        // Define the animation
        if(!Utils.hasHoneycomb()) {
            // Created only before Honeycomb; getView applies it under the same check, so the field
            // is never read when it stays null.
            mRotateAnimation = UiUtil.createRotateAnimation(90.0F);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // May be null, since the base adapter treats null items as loading rows.
        Category category = (Category)getItem(position);

        // The view is not a recyclable so we need to do this ourself
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.categorylist_listitem, parent, false);

            viewHolder.name = (TextView)convertView.findViewById(R.id.category_name);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.category_image);
            viewHolder.arrow = (ImageView)convertView.findViewById(R.id.category_arrow);

            convertView.setTag(viewHolder);

            // The font is set once at inflation, and recycled rows keep it.
            if(viewHolder.name != null) {
                // If the textView is used we set the custom font
                FontUtil.setCustomFont(parent.getContext(), viewHolder.name);
            }
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set data in the views
        if(category != null) {

            // Nothing is bound for a null item, so a recycled row keeps its previous content.
            viewHolder.name.setText(category.getTitle());
            viewHolder.name.setTextColor(mTextColor);

            // Set the color in the arrow
            DrawableUtils.setColorDrawableShape(viewHolder.arrow.getDrawable(), R.id.shape_triangle_1, mCurrentColor);
            // Both triangle shapes inside the arrow's drawable are tinted with the logo color.
            DrawableUtils.setColorDrawableShape(viewHolder.arrow.getDrawable(), R.id.shape_triangle_2, mCurrentColor);

            if(!Utils.hasHoneycomb()) {
                // All rows share the same 90-degree rotate animation instance.
                viewHolder.arrow.setAnimation(mRotateAnimation);
            }
            if(category.getImageUrl() != null) {
                viewHolder.image.setVisibility(View.VISIBLE);
                ImageProvider.fetchWithPicasso(parent.getContext(), category.getImageUrl(), viewHolder.image, false);
            }
            else {
                // Hidden rather than left as is, so a recycled row that showed an image does not
                // keep it.
                viewHolder.image.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
