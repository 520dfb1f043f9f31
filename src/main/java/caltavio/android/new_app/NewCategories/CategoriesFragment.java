/*
 * Base fragment for the root categories grid, acting as the View of CategoriesMVP. onAttach builds
 * a CategoriesPresenter, and each lifecycle call is forwarded to it; the presenter's results come
 * back through showData or showErrorMessage. Category choices go through the presenter and return
 * in showSubCategories, which hands them to the host activity. mIsWaitingData stops a second tree
 * request from being sent while one is pending, and subclasses supply the view and populateData.
 */
package caltavio.android.new_app.NewCategories;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import caltavio.android.constants.API;
import caltavio.android.model.Category;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.util.StringUtils;

public abstract class CategoriesFragment extends Fragment implements CategoriesMVP.View {
    public static final String TAG = CategoriesFragment.class.getName();
    /**
     * True from the moment a tree request is sent until a tree or an error arrives.
     */
    protected final AtomicBoolean mIsWaitingData = new AtomicBoolean(false);
    protected Category[] mCategoriesTree;
    protected int mMaleTabPosition;
    protected int mFemaleTabPosition;
    protected CategoriesNavigation categoriesNavigation;

    protected CategoriesMVP.Presenter presenter;
    protected ImprintContent[] mImprintContent;


    /**
     * The context is not used; the mobile implementation is returned in every case.
     */
    public static CategoriesFragment newInstance(final Context context) {
        return new CategoriesFragmentMobileImpl();
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // The presenter is created here, so it exists before onCreate, onResume and the rest
        // forward to it.
        presenter = new CategoriesPresenter(this, context);
        presenter.onAttach(context);

        // The host must implement CategoriesNavigation; otherwise the cast fails and a
        // ClassCastException naming the activity is thrown.
        try {
            categoriesNavigation = (CategoriesNavigation) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement CategoriesNavigation");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        presenter.onDetach();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * Drops the cached tree and imprint content and, unless a request is already pending, asks for
     * a new tree; populateData then finds no tree.
     */
    public final void clearAndLoadData() {
        mCategoriesTree = null;
        mImprintContent = null;
        if (!mIsWaitingData.get()) {
            presenter.getCategories();
            mIsWaitingData.set(true);
        }
        populateData();
    }

    public void loadData() {
        if (!mIsWaitingData.get()) {
            presenter.getCategories();
            mIsWaitingData.set(true);
        }
    }

    @Override
    public void showData(final List<VmBaseResult> data) {
        // Only results whose method is API.GET_STRUCTURE are read; others are skipped.
        for (final VmBaseResult result : data) {
            switch (result.getMethod()) {
                // category tree result
                case API.GET_STRUCTURE: {
                    final VmCategoryTreeResult tree = (VmCategoryTreeResult) result;
                    mCategoriesTree = (tree).getTree();
                    mMaleTabPosition = tree.getMaleCategoryPosition();
                    mFemaleTabPosition = tree.getFemaleCategoryPosition();
                }
                break;
            }
        }
        // The waiting flag is cleared only when a tree arrived, so a response without one leaves
        // the flag set.
        if (mCategoriesTree != null) {
            mIsWaitingData.set(false);
            populateData();
        }
    }

    @Override
    public void showErrorMessage(final String errorMessage) {
        mIsWaitingData.set(false);
        // A null or empty message, as the presenter sends when offline, gives the generic
        // connection error dialog.
        if (StringUtils.isNotEmptyOrNull(errorMessage)) {
            Dialogs.showDialog(errorMessage, getActivity());
        } else {
            Dialogs.showConnectionErrorDialog(getActivity());
        }
    }

    @Override
    public final void onCategorySelected(final Category category, final int categoryPosition, final int categoryColor,
                                         final String fromWhereTrackingLabel) {
        // The category colour is not passed on, and depth 0 marks a choice from the root grid.
        presenter.categorySelected(category, categoryPosition, fromWhereTrackingLabel, 0);
    }

    @Override
    public void showSubCategories(Category category, boolean isItemResult, int categoryPosition, int subcategoryDebt) {
        // The toolbar is then coloured by the top-category position.
        categoriesNavigation.onCategorySelected(category, isItemResult, categoryPosition, subcategoryDebt);
        categoriesNavigation.colorizeToolbar(categoryPosition);
    }


    @Override
    public abstract View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                      final Bundle savedInstanceState);

    public interface CategoryClick {
        void onItemClick(final int position, final Category data);
    }
}
