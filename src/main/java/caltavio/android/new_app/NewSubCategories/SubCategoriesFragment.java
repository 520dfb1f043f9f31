/*
 * Shows a category's subcategories in a two-column grid and passes taps on to the host activity.
 * onAttach creates the presenter, and onCreate reads the arguments set by newInstance. The
 * presenter's onStart then reads getNavigationData, toggles the progress bar, and either pushes
 * the subcategory array into the adapter through showData or shows a toast. A tap goes to the
 * presenter, which tracks it and calls showSubCategories; that call forwards to the activity's
 * CategoriesNavigation. The shown category survives recreation through the saved-state bundle.
 */
package caltavio.android.new_app.NewSubCategories;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.new_app.NewCategories.CategoriesFragment;
import caltavio.android.new_app.NewCategories.CategoriesNavigation;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.SubCategoriesAdapter;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.util.ArrayUtils;

public class SubCategoriesFragment extends Fragment implements CategoriesFragment.CategoryClick, SubCategoriesMVP.View {
    public static final String TAG = SubCategoriesFragment.class.getName();
    private static final String EXTRA_DATA = "NAV_DATA";
    private static final String EXTRA_CATEGORY_POSITION = "NAV_CAT_POSITION";
    private static final String EXTRA_SUBCATEGORY_DEBT = "EXTRA_SUBCATEGORY_DEBT";
    private static final String BUNDLE_CATEGORY = "BUNDLE_CATEGORY";
    private Category category;

    private NavigationItemResultData mNavigationData;
    private int mCategoryPosition;
    private SubCategoriesAdapter subCategoriesAdapter;
    private List<Category> mCategoryList;
    private ProgressBar progressBar;
    private RecyclerView subCategoriesList;
    /**
     * Nesting depth read from the arguments; each tap passes it on plus one.
     */
    private Integer subCategoryDept;
    private SubCategoriesMVP.Presenter presenter;
    private CategoriesNavigation categoriesNavigation;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate restores the same category after recreation instead of taking it
        // from the navigation arguments again.
        outState.putParcelable(BUNDLE_CATEGORY, category);
    }

    /**
     * Builds the fragment with its arguments. The Integer depth is stored with putInt, so it is
     * unboxed here and read back as a plain int in onCreate.
     */
    public static SubCategoriesFragment newInstance(NavigationData navigationData, int position, Integer subCategoryDebt) {
        final SubCategoriesFragment fragment = new SubCategoriesFragment();

        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_DATA, navigationData);
        args.putInt(EXTRA_CATEGORY_POSITION, position);
        args.putInt(EXTRA_SUBCATEGORY_DEBT, subCategoryDebt);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created here, before onStart calls into it, and it keeps this fragment
        // as its view.
        this.presenter = new SubCategoriesPresenter(this);

        // The host must implement CategoriesNavigation because showSubCategories forwards there;
        // any other activity fails at attach time with a RuntimeException.
        if (!(context instanceof CategoriesNavigation)) {
            throw new RuntimeException(context.getClass().getName() + " Activity must implement CategoriesNavigation");
        }

        categoriesNavigation = (CategoriesNavigation) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         if (getArguments() != null) {
             mNavigationData = getArguments().getParcelable(EXTRA_DATA);
             mCategoryPosition = getArguments().getInt(EXTRA_CATEGORY_POSITION);
             subCategoryDept = getArguments().getInt(EXTRA_SUBCATEGORY_DEBT);
         }
        // A saved category takes precedence over the one in the navigation arguments. With
        // neither, category stays null and the tracking in onResume falls back to empty strings.
        if (savedInstanceState != null) {
            category = savedInstanceState.getParcelable(BUNDLE_CATEGORY);
        } else {
            category = mNavigationData == null ? null : mNavigationData.getCategory();
        }

        if (category != null && category.getSubcategories() != null) {
            // Copies the subcategory array into a list held in mCategoryList.
            mCategoryList = ArrayUtils.asArrayList(category.getSubcategories());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_sub_categories, container, false);
        subCategoriesList = (RecyclerView) view.findViewById(R.id.sub_categories_list);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progressbar);

        // Two columns, scrolling vertically, not reversed.
        subCategoriesList.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        // The adapter starts with no data and with this fragment as its click listener. onStart
        // runs after onCreateView, and it fills the adapter through showData.
        subCategoriesAdapter = new SubCategoriesAdapter(getContext(), null, this);
        subCategoriesList.setAdapter(subCategoriesAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(int position, Category data) {
        // Passes the next depth down; for example, a depth of 1 becomes 2 for the screen this tap
        // opens.
        presenter.onSubCategorySelected(data, position, subCategoryDept+1);
    }

    @Override
    public NavigationItemResultData getNavigationData() {
        return mNavigationData;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a view event on every resume. A tag set of {"a","b"} becomes "[a, b]" through
        // Arrays.toString, and a missing category or tag set gives an empty string.
        TrackingService.trackView(Tracking.acquireView()
                .setCurrentViewName("Category")
                .setCurrentViewStartTime(System.currentTimeMillis())
                .setReferrerViewName("")
                .setItemId(category != null ? category.getTitle() : "")
                .setTagSet(category != null ? category.getTagSet() != null ? Arrays.toString(category.getTagSet()) : "":"")
                .setPageType("Content")
                .setSortType(""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void populateData() {

    }

    @Override
    public void showErrorMessage(String errorMessage) {
        ToastBuilder.showToast(getContext(), errorMessage, Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(Category[] data) {
        subCategoriesAdapter.setData(data);
    }

    @Override
    public void showSubCategories(Category category, boolean isItemResult, int categoryPosistion, int subCategoryDebt) {
        // Delegates navigation to the host captured in onAttach.
        categoriesNavigation.onCategorySelected(category, isItemResult, categoryPosistion, subCategoryDebt);
    }

    @Override
    public void onCategorySelected(Category category, int categoryPosition, int categoryColor, String fromWhereTrackingLabel) {
        // nothing to do here
    }

    @Override
    public void showLoading() {
        // Uses the progress bar found in onCreateView, so it works only once the view has been
        // created.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
}
