/*
 * Feeds a RecyclerView of top-level categories from an array, with one row per category showing a
 * title, a Picasso-loaded image and a background colored by position. A click on a row passes the
 * row's position and category to the CategoryClick callback. setData swaps the array and redraws
 * every row.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.new_app.NewCategories.CategoriesFragment;
import caltavio.android.services.ColorizeService;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    Context context;
    public Category[] categories;
    CategoriesFragment.CategoryClick categoryClick;

    public CategoriesAdapter(Context context, Category[] categories, CategoriesFragment.CategoryClick CategoryClick) {
        this.context = context;
        this.categories = categories;
        this.categoryClick=CategoryClick;
    }


    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.top_level_category, viewGroup, false);
        return new CategoryViewHolder(v,this.categoryClick);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        // Index i matches the array index, so rows follow the array's order.
        categoryViewHolder.setImage(this.categories[i].getImageUrl());
        categoryViewHolder.setName(this.categories[i].getTitle());
        // The color comes from the row position, not the category, so reordering the array leaves
        // the color sequence in place.
        categoryViewHolder.setItemBackground(i);
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty, so the list shows nothing until setData supplies
        // categories.
        return this.categories != null? this.categories.length:0;
    }

    public void setData(Category[] categories)
    {
        this.categories = categories;

        notifyDataSetChanged();
    }

    /**
     * Inner rather than static, so it reads the adapter's context and its current categories
     * array.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View layout;

        ImageView image;
        TextView name;
        CategoriesFragment.CategoryClick categoryClick;

        CategoryViewHolder(View v,CategoriesFragment.CategoryClick categoryClick) {
            super(v);
            layout = v.findViewById(R.id.category_layout);
            name = (TextView) v.findViewById(R.id.category_title);
            image = (ImageView) v.findViewById(R.id.category_image);
            v.setOnClickListener(this);
            this.categoryClick=categoryClick;
        }

        void setName(String categoryName) {
            if(this.name != null)
            {
                this.name.setText(categoryName);
                // The custom font is applied again on every bind.
                FontUtil.setCustomFont(context, this.name);
            }
        }

        void setNameTextColor() {
            this.name.setTextColor(0xff000000);
        }

        void setImage(String categoryImage) {
            // If the load fails, the placeholder_item drawable is shown.
            Picasso.with(context).load(categoryImage).error(R.drawable.placeholder_item).into(this.image);
        }

        void setItemBackground(int position)
        {
            int color= ColorizeService.getTopCategoryColor(position);
            int colordark=ColorizeService.getTopCategoryHoverColor(position);

            // StateListDrawable uses the first state that matches, so pressed and selected come
            // before the empty set, which matches every state and gives the default color.
            StateListDrawable states = new StateListDrawable();
            Drawable darkDrawable = new ColorDrawable(colordark);
            states.addState(new int[] {android.R.attr.state_pressed}, darkDrawable);
            states.addState(new int[] {android.R.attr.state_selected}, darkDrawable);
            states.addState( new int[] { },new ColorDrawable(color));

            UiUtil.setBackgroundDrawable(this.layout,states);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is no longer bound to adapter data, for example while a
            // layout is pending after a change; such clicks are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The array is read at click time, so after setData the click reports the new category
            // at that position.
            this.categoryClick.onItemClick(position,categories[position]);
        }
    }


}
