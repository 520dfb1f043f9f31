/*
 * Shows item results in a two-column RecyclerView grid, with a header of breadcrumbs and a
 * small/detail image toggle, a scroll-to-top button, and sort and filter menu entries. A
 * presenter, created on the first getPresenter call, drives the screen through the View methods
 * here, such as showLoading, setNewAdapter, setSuggestions and setPosition. Flags and animations
 * come from initializeOnCreate, and title and sort types from setters. onCreateView and
 * populateHeader read them, so those calls must come first. User actions go out through
 * mActivityCallBack as an action plus an argument and a number, and most are also sent as click
 * tracking events.
 */
package caltavio.android.new_app.NewGrid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import caltavio.android.R;
import caltavio.android.constants.UI;
import caltavio.android.model.Item;
import caltavio.android.model.SortType;
import caltavio.android.model.Suggestion;
import caltavio.android.model.Tag;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.NewItemAdapter;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.L;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class ItemResultFragmentGridImpl extends ItemResultFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, View.OnClickListener, ItemResultFragment.ItemResultEvent, GridItemResultMVP.View {
    GridItemResultMVP.Presenter presenter;
    /**
     * Index the first visible item must exceed before an up-button tap scrolls to the top;
     * initializeOnCreate picks the tablet or phone value.
     */
    private int LIMIT_UP_ANIMATION;
    private String mHeaderTitle;
    private Tag[] mBreadcrumbTags;
    private SortType[] mSortTypes;
    /**
     * Mirrors the up button's shown state, so the scroll listener changes visibility only when the
     * state flips, not on every scroll event.
     */
    private boolean mIsUpBtnVisible;
    /**
     * Loaded from preferences in initializeOnCreate, flipped by the two header image buttons and
     * written back to preferences on each flip.
     */
    private boolean mIsDetailImageSelected;
    private boolean mIsProgressBarVisible;
    /**
     * Stays false until setBreadcrumbs runs; populateHeader then shows the image buttons,
     * otherwise it keeps them INVISIBLE, which still reserves their space.
     */
    private boolean mIsAddonsVisible;

    // View Visibility - views are done on view populate
    private ProgressBar mLoadingProgressBar;
    private ImageView mNormalImageBtn;
    private ImageView mDetailImageBtn;
    private LinearLayout mHeaderTitleBreadCrumbs;

    // Layout views
    private RecyclerView mGridView;
    private ImageButton mUpBtn;
    private View mHeaderView;

    /**
     * Assigned only in setSuggestions; onItemClick reads it to take the suggestion count off
     * clicked positions.
     */
    private NewItemAdapter newItemAdapter;

    // Animation
    private Animation mSlideInUpAnimation;
    private Animation mSlideInDownAnimation;
    private GridLayoutManager gridLayoutManager;

    /**
     * Every call attaches the current context again; only the first call builds the
     * GridItemResultPresenter. A ClassCastException during construction is rethrown with the
     * activity's name added to the message.
     */
    @Override
    public ItemResultMVP.Presenter getPresenter() {
        if (presenter != null) {
            presenter.onAttach(getContext());
        } else {
            try {
                presenter = new GridItemResultPresenter(this, getContext());
                presenter.onAttach(getContext());
            } catch (ClassCastException e) {
                throw new ClassCastException(e.getMessage() + ": " + getActivity().toString()
                        + " must implement ItemResultMVP.View");
            }
        }

        return presenter;
    }

    /**
     * Must run before onCreateView, which reads the up-button and progress flags and needs the
     * loaded slide animations. The progress flag starts true, so the bar is visible as soon as the
     * view is built.
     */
    @Override
    public void initializeOnCreate(NavigationData navigationData, boolean showFavoriteRibbon) {
        final Activity activity = getActivity();

        // Item Move Up or Down
        LIMIT_UP_ANIMATION = Utils.isTablet(activity) ? UI.itemresult.UPBTN_JUMP_TABLET : UI.itemresult.UPBTN_JUMP_PHONE;

        // Up Button
        mIsUpBtnVisible = false;

        // Progress
        mIsProgressBarVisible = true;
        mIsDetailImageSelected = PreferencesService.get(activity).useDetailImages();

        // Header
        mIsAddonsVisible = false;

        // Animation
        mSlideInUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up);
        mSlideInDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View view = inflater.inflate(R.layout.new_itemresult_grid, container, false);

        mGridView = view.findViewById(R.id.itemresult_grid);
        // Two columns; the up-button rule and setPosition both work on adapter positions from this
        // manager.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mGridView.setLayoutManager(gridLayoutManager);
        // Returning true lets the animator reuse the same ViewHolder for a change animation
        // instead of cross-fading between an old and a new holder.
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };
        mGridView.setItemAnimator(animator);
        mGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event is passed to the base class with the first visible index, the
                // on-screen child count and the total item count.
                onScrollPositionChanged(gridLayoutManager.findFirstVisibleItemPosition(), gridLayoutManager.getChildCount(), gridLayoutManager.getItemCount());
                // Tablets only: the up button appears once the first visible index exceeds the
                // number of children on screen, and hides when it drops below. Example with 6
                // children: index 10 shows it, index 4 hides it, index 6 changes nothing.
                if (Utils.isTablet(getContext())) {
                    if (mIsUpBtnVisible && gridLayoutManager.findFirstVisibleItemPosition() < gridLayoutManager.getChildCount()) {
                        UiUtil.viewGone(mUpBtn);
                        mIsUpBtnVisible = false;
                    } else {
                        if (!mIsUpBtnVisible && gridLayoutManager.findFirstVisibleItemPosition() > gridLayoutManager.getChildCount()) {
                            UiUtil.viewVisible(mUpBtn);
                            mIsUpBtnVisible = true;
                        }
                    }
                }
            }
        });
        mLoadingProgressBar = view.findViewById(R.id.itemresult_progressBar);
        // Applies the flag set in initializeOnCreate; after that, showLoading and hideLoading
        // toggle the bar.
        UiUtil.viewVisibility(mLoadingProgressBar, mIsProgressBarVisible);
        mUpBtn = view.findViewById(R.id.itemresult_upbutton);
        mUpBtn.setVisibility(mIsUpBtnVisible ? View.VISIBLE : View.GONE);
        mUpBtn.setOnClickListener(this);

        // Header fields should have been initialized using setters
        mHeaderView = view.findViewById(R.id.itemresult_header);

        // The header is optional in the layout. Without it, populateHeader is never called and
        // setBreadcrumbs does nothing.
        if (mHeaderView != null) {
            mHeaderTitleBreadCrumbs = view.findViewById(R.id.itemresult_header_breadcrumbs);
            mNormalImageBtn = view.findViewById(R.id.itemresult_header_smallimages);

            // The image buttons are optional inside the header. When they are absent,
            // mDetailImageBtn stays null and populateHeader skips every step that touches either
            // button.
            if (mNormalImageBtn != null) {
                mNormalImageBtn.setOnClickListener(this);
                mDetailImageBtn = view.findViewById(R.id.itemresult_header_detailimages);
                mDetailImageBtn.setOnClickListener(this);
            }

            // Ensure all fields are set before calling populateHeader
            populateHeader(inflater);
        }

        return view;
    }

    @Override
    public void setHeaderTitle(String toolbarTitle) {
        mHeaderTitle = toolbarTitle;
    }

    /**
     * Tags passed before onCreateView are dropped, since mHeaderView is still null then. Otherwise
     * the header is rebuilt with the new crumbs, the image buttons become visible and the header
     * slides in.
     */
    @Override
    public void setBreadcrumbs(Tag[] breadcrumbs) {
        // Only if Header is initialized
        if (mHeaderView != null) {
            mBreadcrumbTags = breadcrumbs;
            mIsAddonsVisible = true;

            populateHeader(LayoutInflater.from(mHeaderView.getContext()));
            mHeaderView.startAnimation(mSlideInDownAnimation);
        }
    }

    /**
     * Fetches the grid's current adapter and keeps it in newItemAdapter, so later item clicks can
     * account for the suggestions placed before the items.
     */
    @Override
    public void setSuggestions(List<Suggestion> suggestions) {

        newItemAdapter = (NewItemAdapter) UiUtil.getUnderlyingBaseAdapter(mGridView);
        if (newItemAdapter != null) {
            newItemAdapter.setSuggestions(suggestions);
        }
    }

    @Override
    public void showLoading() {
        UiUtil.viewVisibility(mLoadingProgressBar, true);
    }

    @Override
    public void hideLoading() {
        UiUtil.viewVisibility(mLoadingProgressBar, false);
    }


    @Override
    public void onActivityCreated() {
        itemResultPresenter.onActivityCreated(null);
    }


    /**
     * Builds an adapter with the normal and detail item layouts, filled with the base class's
     * mCurrentData. If the grid does not exist yet, the adapter is not attached anywhere.
     */
    @Override
    public void setNewAdapter(boolean isUsingDetailLayout) {
        final NewItemAdapter adapter = new NewItemAdapter(getActivity(), R.layout.new_itemresult_grid_item, R.layout.itemresult_grid_itemdetail, this);
        adapter.setUseDetailLayout(isUsingDetailLayout);
        adapter.setItems(mCurrentData);
        if (mGridView != null) {
            mGridView.setAdapter(adapter);
        }
    }

    /**
     * Pre-caching is on when connected over Wi-Fi, and on tablets whatever the connection.
     */
    @Override
    public boolean usePreCaching() {
        final Context ctx = getActivity();
        return NetUtils.isConnectedWifi(ctx) || Utils.isTablet(ctx);
    }

    /**
     * Suggestions are offered on phones only.
     */
    @Override
    public boolean supportSuggestions() {
        return !Utils.isTablet(getActivity());
    }

    /**
     * Pushes mCurrentData to whatever adapter the grid has; without an adapter nothing happens.
     */
    @Override
    public void updateUnderlyingDataSet() {
        NewItemAdapter adapter = (NewItemAdapter) UiUtil.getUnderlyingBaseAdapter(mGridView);
        if (adapter != null) {
            // The list is always pushed to the adapter, also when its size is unchanged.
            adapter.setItems(mCurrentData);
        }
    }

    /**
     * Switches the existing adapter to the detail layout; nothing happens if the grid or its
     * adapter is missing.
     */
    @Override
    public void viewDetailLayout() {
        if (mGridView != null) {
            NewItemAdapter adapter = (NewItemAdapter) UiUtil.getUnderlyingBaseAdapter(mGridView);
            if (adapter != null) {
                adapter.setUseDetailLayout(true);
            }
        }
    }

    @Override
    public void viewNormalLayout() {
        if (mGridView != null) {
            NewItemAdapter adapter = (NewItemAdapter) UiUtil.getUnderlyingBaseAdapter(mGridView);
            if (adapter != null) {
                adapter.setUseDetailLayout(false);
            }
        }
    }

    /**
     * Targets within 10 positions of the first visible item scroll smoothly; farther ones jump.
     * Example: first visible 3, target 8 gives a distance of 5 and a smooth scroll; target 40
     * gives 37 and a jump.
     */
    @Override
    public void setPosition(int position) {

        if (mGridView != null) {
            boolean smoothAnimation = Math.abs(position - gridLayoutManager.findFirstVisibleItemPosition()) < 10;
            if (smoothAnimation) {
                mGridView.smoothScrollToPosition(position);
            } else {
                gridLayoutManager.scrollToPosition(position);
            }
        }
    }


    /**
     * presenter is used directly here, so getPresenter must already have run or this call fails on
     * null.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_itemresult, menu);
        presenter.onCreateOptionsMenu(menu);

        MenuItem sortTypesItem = menu.findItem(R.id.menu_sort);
        MenuItem filterItem = menu.findItem(R.id.menu_filter);

        // Sort and filter are shown together only when sort types were set through
        // setSortingTypes; otherwise both are hidden.
        if (sortTypesItem != null && filterItem != null) {
            if (mSortTypes != null) {
                filterItem.setVisible(true);
                sortTypesItem.setVisible(true);

                SubMenu sortTypesMenu = sortTypesItem.getSubMenu();
                sortTypesMenu.clear();
                MenuItem sortType;
                for (SortType type : mSortTypes) {
                    // Every entry reuses the sort item's id, so a tap reaches the menu_sort branch
                    // of onOptionsItemSelected, which tells entries apart by title. The selected
                    // type gets a check icon; 0 clears the icon on the others.
                    sortType = sortTypesMenu.add(0, sortTypesItem.getItemId(), 0, type.getTitle());
                    sortType.setIcon(type.isSelected() ? R.drawable.ic_check_black : 0);
                }
            } else {
                sortTypesItem.setVisible(false);
                filterItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = false;

        if (id == R.id.menu_filter) {
            mActivityCallBack.onItemResultAction(ItemResultListener.Action.TOGGLE_FILTER, null, 0);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Item_Grid").setCategory("Opened").setDetail("Filter_Options_Button").setSubArea("Right").setType("Click").setCurrentView("ItemResult").setTime(System.currentTimeMillis()));
            handled = true;
        } else if (id == R.id.menu_sort) {
            // The reported position is the index in mSortTypes. Example: types A, B, C and a tap
            // on B sends index 1. Tapping the type that is already selected sends nothing, yet the
            // tap still counts as handled.
            int position = 0;
            String title = item.getTitle().toString();
            if (mSortTypes != null) {
                for (SortType sortType : mSortTypes) {
                    if (title.equalsIgnoreCase(sortType.getTitle()) && !sortType.isSelected()) {
                        mActivityCallBack.onItemResultAction(ItemResultListener.Action.SORTTYPE_SELECTED, sortType, position);

                        break;
                    }

                    position++;
                }
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    /**
     * The AbsListView scroll path reaches the same base-class handler as the RecyclerView
     * listener.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrollPositionChanged(firstVisibleItem, visibleItemCount, totalItemCount);


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.itemresult_upbutton) {
            final int currentPos = gridLayoutManager.findFirstVisibleItemPosition();
            // Near the top the tap is ignored; past LIMIT_UP_ANIMATION the grid scrolls smoothly
            // to position 0.
            if (currentPos > LIMIT_UP_ANIMATION) {
                mGridView.smoothScrollToPosition(0);
            }
        } else if (id == R.id.itemresult_header_smallimages) {
            // Each toggle acts only when it changes the mode. It swaps which button is enabled,
            // saves the choice to preferences and reports IMAGES_CHANGE with the new flag, passing
            // 1 for small images and 2 for detail images.
            if (mIsDetailImageSelected) {
                mIsDetailImageSelected = false;
                mNormalImageBtn.setEnabled(false);
                mDetailImageBtn.setEnabled(true);
                PreferencesService.get(getActivity()).setUseDetailImages(mIsDetailImageSelected);
                mActivityCallBack.onItemResultAction(ItemResultListener.Action.IMAGES_CHANGE, mIsDetailImageSelected, 1);
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Selected").setDetail("Small Items Button").setArea("Top_Page_Options").setCurrentView("ItemResult").setTime(System.currentTimeMillis()));
            }
        } else if (id == R.id.itemresult_header_detailimages) {
            if (!mIsDetailImageSelected) {
                mIsDetailImageSelected = true;
                mNormalImageBtn.setEnabled(true);
                mDetailImageBtn.setEnabled(false);
                PreferencesService.get(getActivity()).setUseDetailImages(mIsDetailImageSelected);
                mActivityCallBack.onItemResultAction(ItemResultListener.Action.IMAGES_CHANGE, mIsDetailImageSelected, 2);
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Selected").setDetail("Large Items Button").setArea("Top_Page_Options").setCurrentView("ItemResult").setTime(System.currentTimeMillis()));
            }
        } else if (id == R.id.itemresult_breadcrump_title) {
            final Object obj = v.getTag();

            // Only crumbs with a non-zero tag id carry their Tag, so taps on other crumbs fail
            // this check and do nothing.
            if (obj instanceof Tag) {
                mActivityCallBack.onItemResultAction(ItemResultListener.Action.BREADCRUMB_SELECTED, obj, 2);
                if (Utils.isTablet(getActivity())) {
                    final int viewPosition = (Integer) v.getTag(R.id.view_position);
                    // Tracking labels count the home crumb as 1, and history crumbs are numbered
                    // from viewPosition 1, so the label adds 2. Example: the first history crumb
                    // is reported as Breadcrumb 3.
                    ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Navigated").setDetail("Breadcrumb_Text_").setArea("Top_Page_Options").setSubArea("Breadcrumb " + (viewPosition + 2)).setTagId(new int[]{((Tag) obj).getTagId()}).setCurrentView("ItemResult").setTime(System.currentTimeMillis()));
                    TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("navigationBreadcrumb" + (viewPosition + 2)).setLabel("category"));
                }
            }
        }
        // This check stands apart from the chain above, but only the home crumb view has this id,
        // so just one branch matches any click.
        if (id == R.id.itemresult_breadcrump_title_home) {
            super.onGoToHome();
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Navigated").setDetail("Breadcrumb_Text_").setArea("Top_Page_Options").setSubArea("Breadcrumb 1").setCurrentView("ItemResult").setTime(System.currentTimeMillis()));
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("navigationBreadcrumb1").setLabel("category"));
        }
    }

    @Override
    public void onItemClick(int position, VmObject data, int action) {
        // Items are indexed without the suggestions shown before them. Example: 2 suggestions and
        // a tap at position 5 give item index 3. Until setSuggestions has run, the raw position is
        // used. Suggestions keep the raw position.
        if (data instanceof Item) {
            int positionIncludingSuggestions = position;
            if (newItemAdapter != null) {
                positionIncludingSuggestions = position - newItemAdapter.getSuggestionCount();
            }

            if (action == ACTION_DETAIL) {
                onItemSelected(positionIncludingSuggestions, (Item) data, null);
            } else if (action == ACTION_FAVORITE) {
                presenter.onHeartClicked((Item) data, positionIncludingSuggestions);
            }
        } else if (data instanceof Suggestion) {
            onSuggestionSelected((Suggestion) data, position);
        }
    }

    @Override
    public void setThemeColor(int themeColor) {
        mCurrentThemeColor = themeColor;
    }

    @Override
    public void setSortingTypes(SortType[] sortingTypes) {
        mSortTypes = sortingTypes;
    }

    /**
     * Called after a favorite is added, with the item's position; shows a short confirmation
     * toast.
     */
    @Override
    public void itemAdded(int position) {
        L.d("added");
        ToastBuilder.showToast(getContext(), getString(R.string.translations_app_android_favorites_action_add), Toast.LENGTH_SHORT);
        NewItemAdapter adapter = new NewItemAdapter(getActivity(), R.layout.new_itemresult_grid_item, R.layout.itemresult_grid_itemdetail, this);
        adapter.notifyItemChanged(position, null);
    }

    /**
     * Called after a favorite is removed, with the item's position; shows a short confirmation
     * toast.
     */
    @Override
    public void itemRemoved(int position) {
        L.d("removed");
        ToastBuilder.showToast(getContext(), getString(R.string.translations_app_android_favorites_action_remove), Toast.LENGTH_SHORT);
        NewItemAdapter adapter = new NewItemAdapter(getActivity(), R.layout.new_itemresult_grid_item, R.layout.itemresult_grid_itemdetail, this);
        adapter.notifyItemChanged(position, null);
    }

    /**
     * Needs mHeaderTitleBreadCrumbs, which is set only when the header exists; both callers check
     * that first. The button for the current image mode is disabled, so only the other mode can be
     * chosen.
     */
    private void populateHeader(LayoutInflater inflater) {
        if (mNormalImageBtn != null) {
            mNormalImageBtn.setEnabled(mIsDetailImageSelected);
            mDetailImageBtn.setEnabled(!mIsDetailImageSelected);

            if (mIsAddonsVisible) {
                mDetailImageBtn.setVisibility(View.VISIBLE);
                mNormalImageBtn.setVisibility(View.VISIBLE);
            } else {
                mDetailImageBtn.setVisibility(View.INVISIBLE);
                mNormalImageBtn.setVisibility(View.INVISIBLE);
            }
        }

        // All crumbs are rebuilt on each call, so repeated calls from onCreateView and
        // setBreadcrumbs do not pile up views. With an empty or null title the row stays empty.
        mHeaderTitleBreadCrumbs.removeAllViews();
        if (StringUtils.isNotEmptyOrNull(mHeaderTitle)) {
            if (mNormalImageBtn != null) {
                // The home crumb is added only when the header has image buttons.
                final View homeView = inflater.inflate(R.layout.itemresult_breadcrumb_home, mHeaderTitleBreadCrumbs, false);
                homeView.setOnClickListener(this);
                mHeaderTitleBreadCrumbs.addView(homeView);
            }

            if (ArrayUtils.size(mBreadcrumbTags) > 0) {
                // viewPosition counts only the crumbs actually added. Crumbs whose title matches
                // the header title, ignoring case, are skipped, because the current page is
                // appended last.
                int viewPosition = 1; // Skipping Home breadcrumb account
                for (Tag breadcrumbTag : mBreadcrumbTags) {
                    if (!StringUtils.equalsIgnoreCase(breadcrumbTag.getTitle(), mHeaderTitle)) {
                        final View view = inflater.inflate(R.layout.itemresult_breadcrumb_historypage, mHeaderTitleBreadCrumbs, false);
                        TextView tv = view.findViewById(R.id.itemresult_breadcrump_title);
                        // History crumbs get a trailing separator and translucent white text,
                        // while the current page crumb is plain white with no separator.
                        tv.setText(UiUtil.replaceHtmlNewLine(breadcrumbTag.getTitle()) + "  >  ");
                        tv.setTextColor(getResources().getColor(R.color.vm_transparent_white));

                        if (breadcrumbTag.getTagId() != 0) {
                            tv.setTag(breadcrumbTag);
                            tv.setTag(R.id.view_position, viewPosition);
                            tv.setOnClickListener(this);
                        }

                        FontUtil.setCustomFont(inflater.getContext(), tv);
                        mHeaderTitleBreadCrumbs.addView(view);
                        viewPosition++;
                    }
                }
            }

            // The current page title always comes last and has no click listener.
            final View currentTitleView = inflater.inflate(R.layout.itemresult_breadcrumb_currentpage, mHeaderTitleBreadCrumbs, false);
            TextView tv = currentTitleView.findViewById(R.id.itemresult_breadcrump_title);
            tv.setText(UiUtil.replaceHtmlNewLine(mHeaderTitle));
            tv.setTextColor(getResources().getColor(R.color.vm_white));
            FontUtil.setCustomFont(inflater.getContext(), tv);
            mHeaderTitleBreadCrumbs.addView(currentTitleView);
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public RecyclerView getmGridView() {
        return mGridView;
    }
}
