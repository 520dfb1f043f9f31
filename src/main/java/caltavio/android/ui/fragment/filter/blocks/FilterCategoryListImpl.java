/*
 * Shows the subcategories of the current category as a vertical list inside a collapsible header
 * titled from a string resource. initializeOnCreate copies the categories out of the arguments.
 * onCreateView builds the header and the rows, at first showing at most six categories plus a
 * "more" row. A tap on a category is sent to the listener as a subcategory selection. A tap on
 * "more" sets the expanded flag and rebuilds the list with every category. Any other click falls
 * through to the base class header toggle.
 */
package caltavio.android.ui.fragment.filter.blocks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.util.FontUtil;
import caltavio.android.util.ParcelableUtils;

public class FilterCategoryListImpl extends FilterBaseBlockFragment implements View.OnClickListener {

    private String mTitle;
    /**
     * Becomes true only after "more" is tapped; initializeOnCreate resets it, so a recreated
     * fragment starts collapsed again.
     */
    private boolean mIsExpanded;
    private Category[] mCategories;
    private LinearLayout mListLinearLayout;

    @Override
    protected void initializeOnCreate(Bundle args) {
        List<Category> mCategoriesList = ParcelableUtils.readParcelableArrayAsInmutableList(
                args.getParcelableArray(EXTRA_CONTENT),
                Category.class);

        if (mCategoriesList != null) {
            // mCategories stays null when the argument array is missing, and inflateContent then
            // adds no rows.
            mCategories = mCategoriesList.toArray(new Category[mCategoriesList.size()]);
        }

        mTitle = getString(R.string.translations_app_android_filters_subcategories);
        mIsExpanded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_content_list, container, false);

        // This list uses the block header from fetchSectionHeader instead of the layout's own list
        // header. Block index 0 is passed, so tracking reports this block as "Filter0".
        v.findViewById(R.id.filter_list_header).setVisibility(View.GONE);
        mListLinearLayout = (LinearLayout) v.findViewById(R.id.filter_list);
        fetchSectionHeader(v, mTitle, null, false, 0);
        inflateContent(inflater);

        return v;
    }

    private void inflateContent(LayoutInflater inflater) {
        // Cleared first because this runs again after expansion and would otherwise duplicate
        // rows.
        mListLinearLayout.removeAllViews();
        if (mCategories != null) {
            int length;
            if (mIsExpanded) {
                length = mCategories.length;
            } else {
                // Collapsed view caps at 6 rows: with 10 categories, 6 are shown and the "more"
                // row appears; with 4, all 4 are shown and no "more" row is added.
                length = Math.min(mCategories.length, 6);
            }

            for (int i = 0; i < length; i++) {
                mListLinearLayout.addView(inflateCategoryView(inflater, mListLinearLayout, mCategories[i]));
                // add separators
                View separator = inflater.inflate(R.layout.separator, mListLinearLayout, false);
                // Each separator is added with a fixed height of 1 pixel at full width, overriding
                // the inflated layout params.
                mListLinearLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }

            // The "more" row is framed by separators above and below, and is added only when some
            // categories are still hidden.
            if (!mIsExpanded && length < mCategories.length) {
                // add separators
                View separator = inflater.inflate(R.layout.separator, mListLinearLayout, false);
                mListLinearLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                TextView moreView = (TextView) inflater.inflate(R.layout.filter_content_list_item_more, mListLinearLayout, false);
                moreView.setOnClickListener(this);
                FontUtil.setCustomFont(inflater.getContext(), moreView);
                mListLinearLayout.addView(moreView);

                // add separators
                View separator2 = inflater.inflate(R.layout.separator, mListLinearLayout, false);
                mListLinearLayout.addView(separator2, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }

        }
    }

    private View inflateCategoryView(LayoutInflater inflater, ViewGroup container, Category category) {
        View v = inflater.inflate(R.layout.filter_content_list_item, container, false);
        TextView tv = (TextView) v.findViewById(R.id.listitem_title);
        tv.setText(category.getTitle());
        // The Category tag is what onClick uses to tell category rows from the "more" row and the
        // header.
        tv.setTag(category);
        tv.setTextColor(mColorStateListForText);
        tv.setOnClickListener(this);
        FontUtil.setCustomFont(inflater.getContext(), tv);

        return v;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The header carries a Boolean tag and the "more" row no Category, so only category rows
        // reach the first branch.
        if (tag instanceof Category) {
            mCallBack.onSubcategorySelected((Category) tag);
        } else if (v.getId() == R.id.listitem_title_more) {
            // Expansion is one-way; there is no path back to the six-row view.
            mIsExpanded = true;
            inflateContent(LayoutInflater.from(v.getContext()));
            // The tracked area is fixed to "Filter1", unlike the base class, which builds it from
            // the block index.
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Selected")
                    .setDetail("More Categories Button")
                    .setArea("Filter1")
                    .setSubArea("Top")
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
        } else {
            super.onClick(v);
        }
    }
}
