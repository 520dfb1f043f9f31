/*
 * Shows subcategories as a filter block. The list is capped at MAX_ITEMS_SHOWN rows plus a "more"
 * row until the user expands it. Tapping a category row reports it through onSubcategorySelected,
 * tapping "more" rebuilds the full list, and any other click goes to the base class's header
 * toggle.
 */
package caltavio.android.new_app.newfilter.blocks;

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

public class NewFilterCategoryListImpl extends NewFilterBaseBlockFragment implements View.OnClickListener {
    /**
     * With 10 categories, 6 rows and a "more" row are shown; with 4, all 4 show and there is no
     * "more" row.
     */
    private static final int    MAX_ITEMS_SHOWN = 6;
    private              String mTitle ;
    private              LinearLayout mListLinearLayout;
    private              boolean      mIsExpanded;
    private              Category[]   mCategories;


    @Override
    protected void initializeOnCreate(Bundle arguments) {
        List<Category> mCategoriesList = ParcelableUtils.readParcelableArrayAsInmutableList(arguments.getParcelableArray(NewFilterBaseBlockFragment.EXTRA_CONTENT),
                Category.class);
        // A null list leaves mCategories null, so inflateContent adds no rows.
        if (null != mCategoriesList) {
            mCategories = mCategoriesList.toArray(new Category[mCategoriesList.size()]);
        }
        mTitle = getString(R.string.translations_app_android_filters_subcategories);
        mIsExpanded = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.new_filter_content_list, container, false);
        
        //category list
        View headerList = v.findViewById(R.id.filter_list_header);
        headerList.setVisibility(View.GONE);
        mListLinearLayout = (LinearLayout) v.findViewById(R.id.filter_list);
        // The header uses block index 0 and starts collapsed.
        fetchSectionHeader(v, mTitle, null, false, 0);
        
        inflateContent(inflater);
        return v;
    }
    
    private void inflateContent(LayoutInflater inflater) {
        // Clearing first lets the rebuild after "more" replace the capped rows instead of
        // appending to them.
        mListLinearLayout.removeAllViews();
        View moreBtn;
        if (null != mCategories) {
            int howMuchToShow = (mIsExpanded)? mCategories.length : Math.min(mCategories.length, MAX_ITEMS_SHOWN);
            for(int i = 0; i < howMuchToShow; i++){
                mListLinearLayout.addView(inflateCategoryView(inflater, mListLinearLayout, mCategories[i]));
            }
            // "More" appears only while collapsed and only when rows were actually cut off.
            if (!mIsExpanded && howMuchToShow < mCategories.length) {
                moreBtn = inflater.inflate(R.layout.new_filter_content_list_item_more, mListLinearLayout, false);
                moreBtn.setOnClickListener(this);
                FontUtil.setCustomFont(inflater.getContext(), moreBtn);
                mListLinearLayout.addView(moreBtn);
            }
        }
    }


    private View inflateCategoryView(LayoutInflater inflater, ViewGroup container, Category currentItem) {
        final View v = inflater.inflate(R.layout.new_filter_content_list_item, container, false);
        TextView tv = (TextView) v.findViewById(R.id.listitem_title);
        tv.setText(currentItem.getTitle());
        // The Category tag is what lets onClick tell category rows apart from the header and the
        // "more" row.
        tv.setTag(currentItem);
        tv.setOnClickListener(this);
        return v;
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Checks run in order: a category row first, then the "more" row by id; the header's
        // Boolean tag falls through to the base toggle.
        if (tag instanceof Category) {
            mCallBack.onSubcategorySelected((Category)tag);
        } else if (v.getId() == (R.id.listitem_more)) {
            //show all categories
            mIsExpanded = true;
            inflateContent(LayoutInflater.from(v.getContext()));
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
