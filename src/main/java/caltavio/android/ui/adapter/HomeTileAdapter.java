/*
 * A ListView adapter that mixes category tiles and banners, telling them apart by whether the item
 * is a Category. A category tile inflates home_tile and caches its views, including MAX_SUBS fixed
 * subcategory slots. It then binds the title, image and state-dependent colors. The shared click
 * listener goes on the main container and on each filled slot, with the data and its index stored
 * in view tags. Banner rows are handled by BannerHelper using the specs from measureSpec. Every
 * row reports itself as disabled, so taps reach the app only through those inner listeners.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Banner;
import caltavio.android.model.Category;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.ui.BannerHelper;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;

public class HomeTileAdapter extends AbstractAdapter {

    /**
     * Four slots, matching the four cases in getSubcategorieResourceId.
     */
    public static final int MAX_SUBS = 4;

    /**
     * ListView requires each type from getItemViewType to lie from 0 to getViewTypeCount() - 1, so
     * TYPE_CATEGORY and TYPE_BANNER must stay 0 and 1.
     */
    protected static final int TYPE_MAX_COUNT = 2;
    protected static final int TYPE_CATEGORY = 0;
    protected static final int TYPE_BANNER = 1;

    private final View.OnClickListener mOnClickListener;
    private final int mBackgroundColor;
    /**
     * Subcategory text shows the background color while pressed or selected and R.color.textcolor
     * otherwise; ColorStateList takes the first matching set, so the empty set comes last.
     */
    private final ColorStateList mTextStateColor;

    private final Measurements mSpecs;

    /**
     * mainColor fills the tile background and the title's normal background, colors pressed
     * subcategory text, and is passed on to banner population.
     */
    public HomeTileAdapter(Context context, Measurements specs, View.OnClickListener onClickListener, int mainColor) {
        super(context);

        mOnClickListener = onClickListener;
        mBackgroundColor = mainColor;

        Resources resources = context.getResources();
        mTextStateColor = new ColorStateList(new int[][]{
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {}
        }, new int[]{
                mBackgroundColor,
                mBackgroundColor,
                resources.getColor(R.color.textcolor)
        });

        mSpecs = specs;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, the list treats no row as clickable, leaving
        // clicks to the containers' own listeners.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        Object dto = getItem(position);
        // Any item that is not a Category is treated as a banner and cast to Banner in getView; an
        // item of any other type would throw ClassCastException.
        return dto instanceof Category ? TYPE_CATEGORY : TYPE_BANNER;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object dto = getItem(position);
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_CATEGORY: {
                convertView = bindAndPopulateCategory(
                        position, convertView, parent, (Category) dto
                );
            }
            break;
            case TYPE_BANNER: {
                convertView = bindAndPopulateBanner(
                        position, convertView, parent, (Banner) dto
                );
            }
            break;
        }
        return convertView;
    }

    private View bindAndPopulateCategory(int position, View convertView, ViewGroup parent, Category category) {
        final CategoryViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_tile, parent, false);
            viewHolder = new CategoryViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.category_name);

            viewHolder.container = convertView.findViewById(R.id.home_category);
            // The listener is cleared at creation and set only once a non-null category is bound.
            viewHolder.container.setOnClickListener(null);
            viewHolder.image = (ImageView) viewHolder.container.findViewById(R.id.image);
            viewHolder.arrow = (ImageView) viewHolder.container.findViewById(R.id.category_arrow);
            viewHolder.progressBar = (ProgressBar) viewHolder.container.findViewById(R.id.image_progressbar);
            viewHolder.subcategoriesViews = new SubCategoryViewHolder[MAX_SUBS];
            for (int i = 0; i < MAX_SUBS; i++) {
                viewHolder.subcategoriesViews[i] = new SubCategoryViewHolder();
                // Slot i is looked up by the id returned for i, so slot 0 is home_subcategory1.
                View innerView = convertView.findViewById(getSubcategorieResourceId(i));
                viewHolder.subcategoriesViews[i].container = innerView;
                viewHolder.subcategoriesViews[i].container.setOnClickListener(null);
                viewHolder.subcategoriesViews[i].name = (TextView) innerView.findViewById(R.id.home_subcategory_name);
                viewHolder.subcategoriesViews[i].image = (ImageView) innerView.findViewById(R.id.home_subcategory_image);
                if (viewHolder.subcategoriesViews[i].name != null) {
                    FontUtil.setCustomFont(parent.getContext(), viewHolder.subcategoriesViews[i].name);
                }
            }
            convertView.setTag(viewHolder);
            if (viewHolder.name != null) {
                FontUtil.setCustomFont(parent.getContext(), viewHolder.name);
            }
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }
        // A null category returns the row unchanged, keeping a recycled row's earlier data and
        // listeners.
        if (category != null) {
            convertView.setBackgroundColor(mBackgroundColor);

            // The single mOnClickListener reads the clicked object and its index from these two
            // tag keys. The main container stores the row position, and each slot stores its slot
            // index from 0 to 3.
            viewHolder.container.setTag(R.id.tag_data, category);
            viewHolder.container.setTag(R.id.view_position, Integer.valueOf(position));
            viewHolder.container.setOnClickListener(mOnClickListener);

            // The title is always shown with "..." appended, for example "Shoes...".
            viewHolder.name.setText(category.getTitle() + "...");
            // The title's background is transparent while pressed or selected and mBackgroundColor
            // otherwise; the empty state set is added last so it does not mask the others.
            Drawable mTransparentDrawableColor = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, mTransparentDrawableColor);
            states.addState(new int[]{android.R.attr.state_selected}, mTransparentDrawableColor);
            states.addState(new int[]{}, new ColorDrawable(mBackgroundColor));

            UiUtil.setBackgroundDrawable(viewHolder.name, states);

            ImageProvider.fetchWithPicasso(parent.getContext(), category.getImageDetailUrl(), viewHolder.image, false );

            DrawableUtils.setColorDrawableShape(viewHolder.arrow
                    .getDrawable(), R.id.shape_triangle, android.graphics.Color.WHITE);

            if (category.getSubcategories() != null) {

                // Example: six subcategories fill all four slots; two fill slots 0 and 1 and hide
                // slots 2 and 3.
                final int validContent = Math.min(MAX_SUBS, category.getSubcategories().length);
                for (int i = 0; i < MAX_SUBS; i++) {
                    if (i < validContent) {
                        viewHolder.subcategoriesViews[i].container.setVisibility(View.VISIBLE);
                        viewHolder.subcategoriesViews[i].container.setTag(R.id.tag_data, category.getSubcategories()[i]);
                        viewHolder.subcategoriesViews[i].container.setTag(R.id.view_position, Integer.valueOf(i));
                        viewHolder.subcategoriesViews[i].container.setOnClickListener(mOnClickListener);
                        viewHolder.subcategoriesViews[i].name.setText(category.getSubcategories()[i].getTitle());
                        viewHolder.subcategoriesViews[i].name.setTextColor(mTextStateColor);
                        final String subImageUrl = category.getSubcategories()[i].getImageUrl();
                        // Without an image URL the fetch is skipped and the slot image is cleared.
                        if (subImageUrl != null) {
                            ImageProvider.fetchWithPicasso(parent.getContext(), subImageUrl, viewHolder.subcategoriesViews[i].image, false );
                        } else {
                            // Cancelling stops a fetch started for the slot's previous binding
                            // from filling the image after it is cleared.
                            ImageProvider.getPicasso(parent.getContext()).cancelRequest(viewHolder.subcategoriesViews[i].image);
                            viewHolder.subcategoriesViews[i].image.setImageDrawable(null);
                        }
                    } else {
                        // A hidden slot keeps its old tags and listener, but GONE views take no
                        // taps.
                        viewHolder.subcategoriesViews[i].container.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without subcategories every slot is hidden, so a recycled tile shows none of its
                // earlier ones.
                for (int i = 0; i < MAX_SUBS; i++) {
                    viewHolder.subcategoriesViews[i].container.setVisibility(View.GONE);
                }
            }

        }
        return convertView;
    }

    private int getSubcategorieResourceId(int pos) {
        // Positions outside 0 to 3 keep the result 0.
        int result = 0;
        switch (pos) {
            case 0:
                result = R.id.home_subcategory1;
                break;
            case 1:
                result = R.id.home_subcategory2;
                break;
            case 2:
                result = R.id.home_subcategory3;
                break;
            case 3:
                result = R.id.home_subcategory4;
                break;
        }
        return result;
    }

    private View bindAndPopulateBanner(int position, View convertView, ViewGroup parent, Banner banner) {
        final BannerHelper.BannerViewHolder viewHolder;
        if (convertView == null) {
            // Banner rows are built by BannerHelper from mSpecs.bannerSpecs, so mSpecs must be
            // non-null before the first banner is shown.
            convertView = BannerHelper.inflateBanner(mInflater, mSpecs.bannerSpecs, parent);
            viewHolder = BannerHelper.attachBannerViews(parent.getContext(), mSpecs.bannerSpecs, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BannerHelper.BannerViewHolder) convertView.getTag();
        }

        // Runs on every call, so recycled banner views are always refilled with the current
        // banner.
        BannerHelper.populateBanner(parent.getContext(), banner, mSpecs.bannerSpecs, viewHolder, mOnClickListener, mBackgroundColor, true);

        return convertView;
    }

    public static Measurements measureSpec(int columnWidth, int categoryImagePadding, int subcategoryImagePadding) {
        Measurements specs = new Measurements();

        // Half the column minus the padding, rounded. Example: width 400 and padding 20 give 190.
        specs.categoryImageSize = Math.round(((columnWidth - categoryImagePadding) / 2f ));
        // A quarter of the column minus the category padding and two subcategory paddings.
        // Example: 400, 20 and 10 give (400 - 20 - 20) / 4 = 90.
        specs.subcategoryImageSize = Math.round(((columnWidth - (subcategoryImagePadding * 2) - categoryImagePadding) / 4f));
        specs.bannerSpecs = BannerHelper.calculateBannerSpecsFromWidth(columnWidth);

        return specs;

    }

    /**
     * Sizes computed once by measureSpec from the column width and handed to the constructor; only
     * bannerSpecs is read by this adapter.
     */
    public static class Measurements {
        public int categoryImageSize;
        public int subcategoryImageSize;
        public BannerHelper.BannerSpecs bannerSpecs;
    }

    /**
     * Caches a category tile's views plus one holder per subcategory slot, stored as the row's
     * tag.
     */
    private static class CategoryViewHolder {
        View container;
        TextView name;
        ImageView image;
        ImageView arrow;
        ProgressBar progressBar;
        SubCategoryViewHolder[] subcategoriesViews;
    }

    private static class SubCategoryViewHolder {
        View container;
        TextView name;
        ImageView image;
    }

}
