/*
 * Reuses CategoriesAdapter's holder, click callback, context and category array, but inflates
 * R.layout.sub_category and binds each category's image, title and name color.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.new_app.NewCategories.CategoriesFragment;

public class SubCategoriesAdapter extends CategoriesAdapter {

    public SubCategoriesAdapter(Context context, Category[] categories, CategoriesFragment.CategoryClick categoryClick) {
        super(context, categories, categoryClick);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(context).inflate(R.layout.sub_category, parent, false);

        return new CategoryViewHolder(view, categoryClick);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The position indexes the categories array directly. setNameTextColor runs on every bind,
        // so recycled holders get the color again.
        holder.setImage(categories[position].getImageUrl());
        holder.setName(categories[position].getTitle());
        holder.setNameTextColor();

    }
}
