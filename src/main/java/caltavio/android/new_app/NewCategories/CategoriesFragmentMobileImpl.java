/*
 * Phone version of the categories grid: a two-column vertical RecyclerView with a loading layout.
 * The instance is retained across configuration changes, so a loaded tree survives recreation.
 * onActivityCreated requests the tree only when none is held, and populateData switches between
 * filling the grid and showing the loading layout.
 */
package caltavio.android.new_app.NewCategories;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.ui.adapter.CategoriesAdapter;
import caltavio.android.util.UiUtil;

public class CategoriesFragmentMobileImpl extends CategoriesFragment implements CategoriesFragment.CategoryClick {
    private View mProgressBarLayout;
    private RecyclerView mCategoriesGridView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mCategoriesTree through recreation, so no new request is
        // needed.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.new_categories, container, false);
        mCategoriesGridView = (RecyclerView) v.findViewById(R.id.categories_list);
        mCategoriesGridView.setLayoutManager(new GridLayoutManager(getContext(),2, GridLayoutManager.VERTICAL, false));
        mProgressBarLayout = v.findViewById(R.id.main_loading_layout);
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no data; populateData finds it again through the RecyclerView
        // and fills it.
        final CategoriesAdapter mAdapter = new CategoriesAdapter(getActivity(), null, this);
        mCategoriesGridView.setAdapter(mAdapter);
        // Requested directly without checking mIsWaitingData; populateData then shows the loading
        // layout until showData calls it again with the tree.
        if (mCategoriesTree == null) {
            presenter.getCategories();
            mIsWaitingData.set(true);
        }
        populateData();

    }

    @Override
    public void populateData() {
        if (mCategoriesTree != null) {
            final CategoriesAdapter adapter = (CategoriesAdapter) UiUtil.getUnderlyingBaseAdapter(mCategoriesGridView);
            if (adapter != null) {
                adapter.setData(mCategoriesTree);
            }
            UiUtil.viewGone(mProgressBarLayout);
        } else {
            UiUtil.viewVisible(mProgressBarLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root level uses the default toolbar colours.
        categoriesNavigation.colorizeToolbar(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onItemClick(int position, Category data) {
        // Depth 0 marks the root grid.
        presenter.categorySelected(data, position, "categoryItem", 0);
    }
}
