/*
 * Hosts the categories browser: a root grid fragment, a stack of subcategory fragments, and a
 * horizontal breadcrumb row kept in step with the fragment back stack. Selecting a category either
 * opens a result grid activity or pushes a SubCategoriesFragment. A push also records the
 * category's title by depth in mapOfBreadCrumb and appends a crumb. Tapping a crumb or pressing
 * back removes crumbs and pops the matching back-stack entries, and the toolbar colour follows the
 * selected top category through colorizeToolbar. Position and the breadcrumb map are saved in the
 * instance state so bindViews can rebuild the crumbs after recreation.
 */
package caltavio.android.new_app.NewCategories;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.new_app.NewSubCategories.SubCategoriesFragment;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;

public class CategoriesActivity extends AppCompatAbstractBaseActivity implements CategoriesNavigation, MenuItem.OnMenuItemClickListener {
    private static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    private static final String BUNDLE_MAPOFBREADCRUMB = "BUNDLE_MAPOFBREADCRUMB";
    private final String SEARCH_FRG_TAG = "SEARCH_FRG";
    /**
     * View
     */
    MenuItem searchItem;
    View second_toolbar;
    LinearLayout breadcrumbsContainer;
    HorizontalScrollView horizontalScrollView;
    /**
     * Breadcrumb titles keyed by subcategory depth; created lazily on the first subcategory push,
     * and read back by index from 0 up to the back stack count minus one when the crumbs are
     * rebuilt.
     */
    private HashMap<Integer, String> mapOfBreadCrumb;
    /**
     * True between onPause and onResume; removeBreadCrumb uses it to choose between a queued and
     * an immediate back-stack pop.
     */
    private boolean isPaused = false;
    /**
     * Top-category position last passed to colorizeToolbar, with -1 for the default colours; it is
     * saved and restored so the rebuilt toolbar keeps its colour.
     */
    private Integer position;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so that inflating the menu again does not add a second search item.
        menu.clear();
        getMenuInflater().inflate(R.menu.new_search_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        searchItem.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_POSITION, position);
        outState.putSerializable(BUNDLE_MAPOFBREADCRUMB, mapOfBreadCrumb);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first so that bindViews, which reads both fields when the back stack is not
        // empty, sees the saved values.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(BUNDLE_POSITION);
            mapOfBreadCrumb = (HashMap<Integer, String>) savedInstanceState.getSerializable(BUNDLE_MAPOFBREADCRUMB);
        }

        super.initialize(R.layout.activity_categories);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void bindViews() {
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.breadcrumbs_ScrollView);
        breadcrumbsContainer = (LinearLayout) findViewById(R.id.breadcrumbs_container);
        second_toolbar = findViewById(R.id.second_toolbar);
        // A non-empty back stack means the fragments already exist, so only the crumbs are
        // rebuilt: the root categories crumb, then one crumb per back-stack entry taken from the
        // map by depth. For example, two entries give the root crumb plus mapOfBreadCrumb.get(0)
        // and get(1).
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            colorizeToolbar(position);
            CategoriesFragment categoriesFragment = (CategoriesFragment) getSupportFragmentManager().findFragmentByTag(CategoriesFragment.TAG);
            if (categoriesFragment != null) {
                addBreadCrumb(getString(R.string.translations_app_share_categories));
            }
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                String result = mapOfBreadCrumb.get(i);
                addBreadCrumb(result);
            }
        } else {
            // First start: reuse a fragment already registered under the tag or create one, then
            // show it without a back-stack entry, so that back at the root reaches
            // super.onBackPressed.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CategoriesFragment.TAG);
            if (fragment == null) {
                fragment = CategoriesFragment.newInstance(this);
            }
            if (!fragment.isAdded()) {
                String categoriesTitle = getString(R.string.translations_app_share_categories);
                addBreadCrumb(categoriesTitle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_fragment_container, fragment, CategoriesFragment.TAG)
                        .commit();
            }
        }

        bindNavigationMenu(R.id.drawer_layout, navigationView, null);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onCategorySelected(final Category category, boolean isItemResult, int categoryPosition, int subcategoryDebt) {
        // Targets the presenter marked as item results go straight to the grid activity and leave
        // the crumbs untouched.
        if (isItemResult) {
            sendIntentNavigation(new NavigationItemResultData(category),
                    NavigationHelper.getGridActivityClass(this));
        } else {
            if (mapOfBreadCrumb == null) {
                mapOfBreadCrumb = new HashMap<Integer, String>();
            }
            // Depth is the key, so a later push at the same depth overwrites that title instead of
            // adding another.
            mapOfBreadCrumb.put(subcategoryDebt, category.getTitle());

            addBreadCrumb(category.getTitle());

            Fragment fragment = SubCategoriesFragment.newInstance(new NavigationItemResultData(category),
                    categoryPosition, subcategoryDebt);
            // The tag carries the depth, so depth 0 gives TAG + "_0". The back-stack entry lets
            // back or a crumb tap return to the previous level, and the four animations cover
            // enter, exit, pop enter and pop exit.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.main_fragment_container, fragment, SubCategoriesFragment.TAG + "_" + subcategoryDebt)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected String getToolBarTitle() {
        return getString(R.string.translations_app_share_categories);
    }

    @Override
    public void colorizeToolbar(int position) {
        this.position = position;
        // -1 selects the default colours and any other value the colours of that top category; the
        // second toolbar is null until bindViews finds it, hence the check.
        if (this.position == -1) {
            mCurrentColor = ColorizeService.getDefault();
            mCurrentStatusColor = ColorizeService.getStatusDefault();
        } else {
            mCurrentColor = ColorizeService.getTopCategoryColor(this.position);
            mCurrentStatusColor = ColorizeService.getTopCategoryStatusColor(this.position);
        }
        super.colorizeToolBar();
        if (second_toolbar != null) {
            super.colorizeView(second_toolbar);
        }
    }

    @Override
    protected void refreshNavigationItems() {
        navigationView.getMenu().findItem(R.id.main_nav_categories).setChecked(true);
    }

    @Override
    public void addBreadCrumb(String title) {
        if (breadcrumbsContainer != null) {
            // Older crumbs are set to normal weight and translucent white before the new one is
            // added; removeBreadCrumb later makes whichever crumb ends up last bold white.
            for (int i = 0; i < breadcrumbsContainer.getChildCount(); i++) {
                if (breadcrumbsContainer.getChildAt(i) instanceof TextView) {
                    ((TextView) breadcrumbsContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                    ((TextView) breadcrumbsContainer.getChildAt(i)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.vm_white_transparent));
                }
            }
            final TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.breadcrumb_item_layout, null);
            tv.setText(title + "  >");
            // The tag is the crumb's index in the row, 0 for the root, and removeBreadCrumb uses
            // it as the target position.
            tv.setTag(breadcrumbsContainer.getChildCount());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the last crumb only tracks the click; tapping crumb i trims the row
                    // to i + 1 children. For example, with crumbs 0, 1 and 2, a tap on 0 removes
                    // two crumbs and pops two back-stack entries.
                    if (breadcrumbsContainer.getChildCount() != (Integer) v.getTag() + 1) {
                        removeBreadCrumb((Integer) v.getTag());
                    }

                    // The tracked index is read after trimming, so it is the index of the crumb
                    // that is now last.
                    ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                            .setArea("Sub_Category")
                            .setCategory("Navigated")
                            .setDetail("Breadcrumb_Text_" + (breadcrumbsContainer.getChildCount() - 1))
                            .setSubArea("")
                            .setType("Click")
                            .setCurrentView(getAnalyticsLabel())
                            .setTime(System.currentTimeMillis()));

                    TrackingService.trackEvent(Tracking.acquireEvent()
                            .setCategory("uiView")
                            .setAction("navigationBreadcrumb" + (breadcrumbsContainer.getChildCount() - 1))
                            .setLabel("category"));

                }
            });
            breadcrumbsContainer.addView(tv);
            // Scrolls to the right end once the new crumb is laid out, so the newest crumb stays
            // visible; the listener removes itself so it runs only once.
            tv.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                        }
                    });
        }

    }

    @Override
    public void removeBreadCrumb(int position) {
        if (breadcrumbsContainer != null) {
            // -1 drops only the last crumb and leaves the back stack alone, because onBackPressed
            // pops it itself.
            if (position == -1) {
                breadcrumbsContainer.removeViewAt(breadcrumbsContainer.getChildCount() - 1);
            } else {
                // Each removed crumb is matched by one pop, so the row stays at one crumb per
                // back-stack entry plus the root crumb. While paused the pops are queued;
                // otherwise each runs at once.
                while (breadcrumbsContainer.getChildCount() != position + 1) {
                    breadcrumbsContainer.removeViewAt(breadcrumbsContainer.getChildCount() - 1);
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        if (isPaused) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            getSupportFragmentManager().popBackStackImmediate();
                        }
                    }
                }
            }

            // Scans from the end towards the start and marks the first TextView found, the new
            // last crumb, as bold white.
            for (int i = breadcrumbsContainer.getChildCount(); i >= 0; i--) {
                if (breadcrumbsContainer.getChildAt(i) instanceof TextView) {
                    ((TextView) breadcrumbsContainer.getChildAt(i)).setTypeface(null, Typeface.BOLD);
                    ((TextView) breadcrumbsContainer.getChildAt(i)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.vm_white));
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("backPressed")
                .setLabel("category"));
        // The last crumb is removed first. Then the back stack is popped when it has entries;
        // otherwise the activity is left through the base class.
        if (breadcrumbsContainer.getChildCount() > 0) {
            removeBreadCrumb(-1);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setArea("Category")
                    .setCategory("Navigated")
                    .setDetail("Back_Button")
                    .setSubArea("Left")
                    .setType("Click")
                    .setCurrentView(getAnalyticsLabel())
                    .setTime(System.currentTimeMillis()));
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public String getAnalyticsLabel() {
        return "Category";
    }

    @Override
    public String getPageType() {
        return null;
    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public String getTagSet() {
        return null;
    }

    @Override
    public String getSortType() {
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        goToSearch();
        return true;
    }

}
