/*
 * Shows item results in a scrollable grid with an optional header of breadcrumbs and image-size
 * toggles, an optional footer with filter and sort controls, and an item and shop count title.
 * Setup runs in order: initializeOnCreate fills the widths and flags, onCreateView builds the
 * views from that saved state, and onActivityCreated attaches an ItemAdapter over the shared
 * mCurrentData list. When a data batch arrives, onFirstDataFetched fills the list, sort types,
 * breadcrumbs and title, then releases the batch. Clicks, menu choices and spinner picks are
 * mostly sent on as actions to mCallBack, with a click-tracking event for many of them.
 */
package caltavio.android.ui.fragment.itemresult;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.constants.Config;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.model.SortType;
import caltavio.android.model.Suggestion;
import caltavio.android.model.Tag;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.ItemAdapter;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProvider;
import caltavio.android.ui.widget.QuickReturnFrameLayout;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.FormatNumberUtils;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class ItemResultFragmentGridImpl extends ItemResultFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * First visible position above which the up button jumps straight to the top instead of
     * smooth-scrolling; set in initializeOnCreate to 80 on tablets and 30 otherwise.
     */
    private int LIMIT_UP_ANIMATION;

    private GridView mGridView;
    private View mFooterView;
    private View mHeaderView;
    private TextView mHeaderItemAndShopCountView;

    private LinearLayout mHeaderTitleBreadCrumbs;

    private ImageButton mUpBtn;
    private ImageView mNormalImageBtn;
    private ImageView mDetailImageBtn;
    private Spinner mSpinner;
    private ProgressBar mLoadingProgressBar;

    private String mHeaderTitle;
    private String mHeaderItemAndShopCountTitle;
    private Tag[] mBreadcrumbTags;
    private SortType[] mSortTypes;
    /**
     * These flags and strings outlive a rebuilt view, so onCreateView can restore the visible
     * state from them.
     */
    private boolean mIsUpBtnVisible;
    private boolean mIsDetailImageSelected;
    private boolean mIsAddonsVisible;
    private boolean mIsProgressBarVisible;
    /**
     * Current column width, set to either the normal or the detail width and reapplied when the
     * view is created again.
     */
    private int mGridColumnWidth;
    private int mNormalColumnWidth;
    private int mDetailColumnWidth;

    private Animation mSlideInUpAnimation;
    private Animation mSlideInDownAnimation;

    /**
     * Reads the dimensions, preferences and animations that onCreateView and the layout switches
     * depend on. The detail layout (column width) and the detail-images preference are two
     * separate settings.
     */
    @Override
    protected void initializeOnCreate(final NavigationData navigationData, final boolean showFavoriteRibbon) {
        final Activity activity = getActivity();
        LIMIT_UP_ANIMATION = Utils.isTablet(activity) ? 80 : 30;

        mIsUpBtnVisible = false;
        mIsProgressBarVisible = true;
        final Resources resources = getResources();
        mNormalColumnWidth = (int) resources.getDimension(R.dimen.itemresult_item_width);
        mDetailColumnWidth = (int) resources.getDimension(R.dimen.itemresult_itemdetail_width);
        // mIsUsingDetailLayout is an inherited flag, so the first column width follows the layout
        // already chosen for this screen.
        mGridColumnWidth = mIsUsingDetailLayout ? mDetailColumnWidth : mNormalColumnWidth;
        mIsDetailImageSelected = PreferencesService.get(activity).useDetailImages();
        mIsAddonsVisible = false;

        mSlideInUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up);
        mSlideInDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);

    }

    /**
     * View fields stay null when the inflated layout has no footer or header, and later code
     * checks for that. Every piece of state saved by onFirstDataFetched is applied again here, so
     * a rebuilt view shows the same progress bar, up button, title and controls.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.itemresult_grid, container, false);
        mGridView = (GridView) view.findViewById(R.id.itemresult_grid);

        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.itemresult_progressBar);
        UiUtil.viewVisibility(mLoadingProgressBar, mIsProgressBarVisible);

        mGridView.setColumnWidth(mGridColumnWidth);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);

        mUpBtn = (ImageButton) view.findViewById(R.id.itemresult_upbutton);
        mUpBtn.setVisibility(mIsUpBtnVisible ? View.VISIBLE : View.GONE);
        mUpBtn.setOnClickListener(this);

        mHeaderItemAndShopCountView = (TextView) view.findViewById(R.id.itemresult_grid_title);
        if (Utils.isTablet(inflater.getContext())) {
            mHeaderItemAndShopCountView.setTextColor(mCurrentThemeColor);
        }
        // Before the first batch this title is still empty, and the text from the layout is left
        // in place.
        if (StringUtils.isNotEmptyOrNull(mHeaderItemAndShopCountTitle)) {
            mHeaderItemAndShopCountView.setText(mHeaderItemAndShopCountTitle);
        }
        FontUtil.setCustomFont(inflater.getContext(), mHeaderItemAndShopCountView);

        final QuickReturnFrameLayout quickReturnLayout = (QuickReturnFrameLayout) view
                .findViewById(R.id.itemresult_quickreturn);

        // Links the quick-return container to the grid's scrolling and also sends scroll events to
        // this fragment.
        quickReturnLayout.attach(mGridView);
        quickReturnLayout.setOnScrollListener(this);

        // configure footer view
        mFooterView = view.findViewById(R.id.itemresult_footer);
        if (mFooterView != null) {
            final Resources res = getResources();
            // If a layout has both a footer and a header, the header block below calls
            // setMaxHeight last.
            quickReturnLayout.setMaxHeight((int) res.getDimension(R.dimen.itemresult_grid_footer_view));

            final int strokeWidth = (int) res.getDimension(R.dimen.ab_stroke_width);

            final Drawable backgroundDrawable = DrawableUtils.setColorStrokeInResourceShape(res,
                    R.drawable.ab_splitbackground, R.id.shape_decorative_rectangle, mCurrentThemeColor, strokeWidth);

            UiUtil.setBackgroundDrawable(mFooterView, backgroundDrawable);

            final View filterBtn = view.findViewById(R.id.itemresult_footer_filter_btn);
            final View sortTypesBtn = view.findViewById(R.id.itemresult_footer_sorttypes_btn);
            mSpinner = (Spinner) view.findViewById(R.id.itemresult_footer_spinner);

            // Sort types exist only after a batch has arrived, so on the first build the spinner
            // stays unfilled until onFirstDataFetched.
            if (mSortTypes != null) {
                populateFooter();
            }

            filterBtn.setOnClickListener(this);
            sortTypesBtn.setOnClickListener(this);

            // set the font properly
            final Context ctx = inflater.getContext();
            FontUtil.setCustomFont(ctx, filterBtn);
            FontUtil.setCustomFont(ctx, sortTypesBtn);
        }

        // configure breadcrumb
        mHeaderView = view.findViewById(R.id.itemresult_header);
        if (mHeaderView != null) {
            // The header block needs the breadcrumb container and both image buttons, because
            // populateHeader uses them without null checks.
            quickReturnLayout.setMaxHeight((int) getResources().getDimension(R.dimen.itemresult_grid_header_view));

            mHeaderTitleBreadCrumbs = (LinearLayout) view.findViewById(R.id.itemresult_header_breadcrumbs);

            mNormalImageBtn = (ImageView) view.findViewById(R.id.itemresult_header_smallimages);
            mNormalImageBtn.setOnClickListener(this);
            mDetailImageBtn = (ImageView) view.findViewById(R.id.itemresult_header_detailimages);
            mDetailImageBtn.setOnClickListener(this);
            populateHeader(inflater);
        }

        return view;
    }

    /**
     * A single adapter holds both the normal and the detail row layouts, so switching layouts
     * later only flips a flag on it.
     */
    @Override
    public void onActivityCreated() {
        // grid
        final ItemAdapter adapter = new ItemAdapter(getActivity(), R.layout.itemresult_grid_item,
                R.layout.itemresult_grid_itemdetail, mCurrentThemeColor);
        adapter.setUseDetailLayout(mIsUsingDetailLayout);
        adapter.setItems(mCurrentData);
        mGridView.setAdapter(adapter);
    }

    /**
     * Pre-caching is used on Wi-Fi, and on tablets whatever the connection.
     */
    @Override
    protected boolean usePreCaching() {
        final Context ctx = getActivity();
        return NetUtils.isConnectedWifi(ctx) || Utils.isTablet(ctx);
    }

    @Override
    protected boolean supportSuggestions() {
        // tablet does not support suggestions
        return !Utils.isTablet(getActivity());
    }

    /**
     * Runs once per loaded batch. A batch with no items only releases the batch and reports
     * EMPTY_CONTENT, leaving the current views as they are.
     */
    @Override
    public void onFirstDataFetched(final ItemResultDataProvider.RequestBatch batch) {
        mIsProgressBarVisible = false;
        UiUtil.viewGone(mLoadingProgressBar);
        AppBoyEventDetails appBoyEventDetails = new AppBoyEventDetails();
        // Sends an analytics event tagged "category" with the category, style and gender from the
        // batch's tracking data, whether or not the batch has items.
        appBoyEventDetails.setCATEGORY(batch.trackingData.getCategoryName()).setCATEGORY_ID(batch.trackingData.getCategoryId()).setSTYLE(batch.trackingData.getStyleName()).setSTYLE_ID(batch.trackingData.getStyleId()).setGENDER(batch.trackingData.getGenderName());
        TrackingService.appBoyEventTracking(getContext(), appBoyEventDetails, "category");

        if (ArrayUtils.isNotEmptyOrNull(batch.items)) {
            mIsDirectClickout = batch.isDirectClickout;
            mIsMoreDataAvalaible = batch.isMoreDataAvailable;
            mIsWaitingData = false;

            final String gridTitle = batch.dataTitle;
            final FilterHolder filterData = batch.filterData;
            final Tag[] breadcrumbs = batch.baseTagSet;

            if (filterData != null) {
                // Sort types must be stored before the footer is filled below, because
                // populateFooter and the options menu read them.
                mSortTypes = filterData.getSortTypes();
            }

            if (mFooterView != null) {
                if (mSortTypes != null) {
                    populateFooter();
                    mFooterView.startAnimation(mSlideInUpAnimation);

                } else {
                    // Without sort types the whole quick-return footer area is hidden rather than
                    // shown empty.
                    UiUtil.viewGoneInRootView(getView(), R.id.itemresult_quickreturn);
                }
            }

            if (mHeaderView != null) {
                mHeaderTitle = gridTitle;
                mBreadcrumbTags = breadcrumbs;
                // Setting this flag before populateHeader makes the image-size toggles visible
                // from now on.
                mIsAddonsVisible = true;

                populateHeader(LayoutInflater.from(mHeaderView.getContext()));

                mHeaderView.startAnimation(mSlideInDownAnimation);
            }

            if (mHeaderItemAndShopCountView != null) {
                mHeaderItemAndShopCountTitle = populateItemPlusShopCountTitle(mHeaderItemAndShopCountView.getResources(),
                        batch.totalItemsCount, batch.totalShopsCount);

                mHeaderItemAndShopCountView.setText(mHeaderItemAndShopCountTitle);
                mHeaderItemAndShopCountView.startAnimation(mSlideInDownAnimation);
            }

            if (ArrayUtils.isNotEmptyOrNull(batch.suggestions)) {
                final ItemAdapter adapter = (ItemAdapter) UiUtil.getUnderlyingBaseAdapter(mGridView);
                if (adapter != null) {
                    adapter.setSuggestions(batch.suggestions);
                }
            }

            // Items are copied into the shared list before the batch is released, so nothing below
            // reads batch.items again.
            mCurrentData.clear();
            mCurrentData.addAll(batch.items);
            updateUnderlyingDataSet();

            // The batch must not be used after this call, which is why the title and filter data
            // were copied into locals first.
            ItemResultDataProvider.releaseBatch(batch);

            // The listener hears about the load only after the grid, header and footer have been
            // updated.
            mCallBack.onItemResultDataLoad(gridTitle, filterData);

        } else {
            ItemResultDataProvider.releaseBatch(batch);
            mCallBack.onItemResultAction(ItemResultListener.Action.EMPTY_CONTENT, null, 0);
        }

    }

    /**
     * Finds the adapter through the grid, so it does nothing before onActivityCreated has attached
     * one.
     */
    @Override
    public void updateUnderlyingDataSet() {
        final ItemAdapter adapter = (ItemAdapter) UiUtil.getUnderlyingBaseAdapter(mGridView);
        if (adapter != null) {
            // The list is always pushed to the adapter, also when its size is unchanged.
            adapter.setItems(mCurrentData);
        }
    }

    /**
     * Changing the column width reflows the grid. The first visible position is saved first and
     * scrolled back to in a posted call, so the same item stays in view after the new layout.
     */
    @Override
    public void viewDetailLayout() {
        if (mGridView != null) {
            int position = mGridView.getFirstVisiblePosition();
            mGridColumnWidth = mDetailColumnWidth;
            mGridView.setColumnWidth(mDetailColumnWidth);
            final ItemAdapter adapter = (ItemAdapter) UiUtil.getUnderlyingBaseAdapter(mGridView);
            if (adapter != null) {
                adapter.setUseDetailLayout(true);
            }
            UiUtil.postScrollToPosition(mGridView, position);
        }
    }

    /**
     * Same as viewDetailLayout but with the normal width. The adapter flag switches the row layout
     * that is inflated.
     */
    @Override
    public void viewNormalLayout() {
        if (mGridView != null) {
            int position = mGridView.getFirstVisiblePosition();
            mGridColumnWidth = mNormalColumnWidth;
            mGridView.setColumnWidth(mNormalColumnWidth);
            final ItemAdapter adapter = (ItemAdapter) UiUtil.getUnderlyingBaseAdapter(mGridView);
            if (adapter != null) {
                adapter.setUseDetailLayout(false);
            }
            UiUtil.postScrollToPosition(mGridView, position);
        }
    }

    /**
     * Targets fewer than 10 positions away from the first visible one are smooth-scrolled; others
     * jump there. From first visible 20, position 27 scrolls smoothly, while position 35 (15 away)
     * jumps with setSelection.
     */
    @Override
    public void setPosition(final int position) {
        if (mGridView != null) {

            boolean smoothAnimation;
            if (Math.abs(position - mGridView.getFirstVisiblePosition()) < 10) {
                smoothAnimation = true;
            } else {
                smoothAnimation = false;
            }

            if (smoothAnimation) {
                UiUtil.smoothScrollToPosition(mGridView, position);
            } else {
                mGridView.setSelection(position);
            }
        }
    }

    /**
     * Sort and filter entries are shown only when sort types are known. The sort submenu is
     * cleared and rebuilt on each call so it matches the current list.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_itemresult, menu);
        populateRefreshIcon(menu);

        final MenuItem sortTypesItem = menu.findItem(R.id.menu_sort);
        final MenuItem filterItem = menu.findItem(R.id.menu_filter);
        if (sortTypesItem == null || filterItem == null) {
            // do nothing
        } else if (mSortTypes != null) {
            filterItem.setVisible(true);
            sortTypesItem.setVisible(true);

            final SubMenu sorttypesMenu = sortTypesItem.getSubMenu();
            sorttypesMenu.clear();

            for (final SortType sort : mSortTypes) {
                // Each sort entry reuses the sort item's id, so onOptionsItemSelected tells them
                // apart by title. An icon id of 0 leaves unselected sorts without a check mark.
                sorttypesMenu.add(0, sortTypesItem.getItemId(), 0, sort.getTitle()).setIcon(
                        sort.isSelected() ? R.drawable.ic_check_black : 0);
            }
        } else {
            sortTypesItem.setVisible(false);
            filterItem.setVisible(false);
        }
    }

    /**
     * Returns true for the filter and sort ids so the menu treats them as handled, and false for
     * any other id.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retValue = false;
        final int id = item.getItemId();
        if (id == R.id.menu_filter) {
            mCallBack.onItemResultAction(ItemResultListener.Action.TOGGLE_FILTER, null, 0);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Opened")
                    .setDetail("Filter_Options_Button")
                    .setArea("Top_Page_Options")
                    .setCurrentView("ItemResult")
                    .setTime(System.currentTimeMillis()));
            retValue = true;
        } else if (id == R.id.menu_sort) {
            // Finds the tapped sort by comparing titles without regard to case, and counts its
            // index in mSortTypes. A title that matches nothing, or matches the sort already in
            // use, sends no action.
            int position = 0;
            final String title = item.getTitle().toString();
            if (mSortTypes != null) {
                for (final SortType sortType : mSortTypes) {
                    if (title.equalsIgnoreCase(sortType.getTitle()
                    ) && !sortType.isSelected()) {
                        mCallBack.onItemResultAction(ItemResultListener.Action.SORTTYPE_SELECTED, sortType, position);
                        break;
                    }
                    position++;
                }
            }
            retValue = true;
        }
        return retValue;
    }

    /**
     * The subtraction means suggestions come before items in the adapter. With 2 suggestions, a
     * tap at position 5 gives item index 3. Suggestions get a position counted from 1.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        final Object obj = parent.getItemAtPosition(position);
        if (obj instanceof Item) {
            final ItemAdapter adapter = (ItemAdapter) UiUtil.getUnderlyingBaseAdapter(parent);
            final int realItemPosition = position - adapter.getSuggestionCount();
            onItemSelected(realItemPosition, (Item) obj, v);

        } else if (obj instanceof Suggestion) {
            onSuggestionSelected((Suggestion) obj, position + 1);
        }
    }

    /**
     * The up button hides once the first visible item is below the count of visible items, and
     * shows once it is above it. When they are equal nothing changes: with 12 visible, first item
     * 5 hides the button, 13 shows it, and 12 keeps the current state.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {

        onScrollPositionChanged(firstVisibleItem, visibleItemCount, totalItemCount);
        if (mIsUpBtnVisible && firstVisibleItem < visibleItemCount) {
            UiUtil.viewGone(mUpBtn);
            mIsUpBtnVisible = false;

        } else if (!mIsUpBtnVisible && firstVisibleItem > visibleItemCount) {
            UiUtil.viewVisible(mUpBtn);
            mIsUpBtnVisible = true;
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            Config.STOP_LOADING_IMAGES = false;

        } else {
            Config.STOP_LOADING_IMAGES = false;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.itemresult_footer_filter_btn) {
            mCallBack.onItemResultAction(ItemResultListener.Action.TOGGLE_FILTER, null, 0);

        } else if (id == R.id.itemresult_footer_sorttypes_btn) {
            if (mSpinner != null) {
                mSpinner.performClick();
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Opened")
                        .setDetail("Sort Options Button")
                        .setArea("Top_Page_Options")
                        .setSubArea("Left")
                        .setCurrentView("ItemResult")
                        .setTime(System.currentTimeMillis()));
            }

        } else if (id == R.id.itemresult_upbutton) {
            // Far down the list, smooth scrolling to the top would take long, so past
            // LIMIT_UP_ANIMATION the grid jumps straight to position 0.
            final int currentPos = mGridView.getFirstVisiblePosition();
            if (currentPos > LIMIT_UP_ANIMATION) {
                mGridView.setSelection(0);
            } else {
                UiUtil.smoothScrollToPositionFromTop(mGridView, 0);
            }

        } else if (id == R.id.itemresult_header_smallimages) {
            // Acts only when switching away from detail images. The pressed button is disabled,
            // the other enabled, and the choice is saved to preferences before the listener is
            // told.
            if (mIsDetailImageSelected) {
                mIsDetailImageSelected = false;
                mNormalImageBtn.setEnabled(false);
                mDetailImageBtn.setEnabled(true);
                PreferencesService.get(getActivity()).setUseDetailImages(mIsDetailImageSelected);
                mCallBack.onItemResultAction(ItemResultListener.Action.IMAGES_CHANGE, mIsDetailImageSelected, 1);

                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Selected")
                        .setDetail("Small Items Button")
                        .setArea("Top_Page_Options")
                        .setCurrentView("ItemResult")
                        .setTime(System.currentTimeMillis()));
            }
        } else if (id == R.id.itemresult_header_detailimages) {
            // The mirror case of the small-images button: acts only when switching to detail
            // images.
            if (!mIsDetailImageSelected) {
                mIsDetailImageSelected = true;
                mNormalImageBtn.setEnabled(true);
                mDetailImageBtn.setEnabled(false);
                PreferencesService.get(getActivity()).setUseDetailImages(mIsDetailImageSelected);
                mCallBack.onItemResultAction(ItemResultListener.Action.IMAGES_CHANGE, mIsDetailImageSelected, 2);

                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Selected")
                        .setDetail("Large Items Button")
                        .setArea("Top_Page_Options")
                        .setCurrentView("ItemResult")
                        .setTime(System.currentTimeMillis()));
            }
        } else if (id == R.id.itemresult_breadcrump_title) {
            // populateHeader sets this tag only on breadcrumbs with a non-zero tag id, so
            // unclickable crumbs never reach here. The view_position tag is set next to it, which
            // the cast below relies on.
            final Object obj = v.getTag();
            if (obj instanceof Tag) {
                mCallBack.onItemResultAction(ItemResultListener.Action.BREADCRUMB_SELECTED, obj, 2);

                if (Utils.isTablet(getActivity())) {
                    final int position = (int) v.getTag(R.id.view_position);
                    ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                            .setType("Click")
                            .setCategory("Navigated")
                            .setDetail("Breadcrumb_Text_")
                            .setArea("Top_Page_Options")
                            .setSubArea("Breadcrumb " + (position + 2))
                            .setTagId(new int[]{((Tag) obj).getTagId()})
                            .setCurrentView("ItemResult")
                            .setTime(System.currentTimeMillis()));
                }
            }
        }

        // Checked separately from the chain above. The home crumb is inflated with its own layout,
        // and its tracking always reports breadcrumb 1.
        if (id == R.id.itemresult_breadcrump_title_home) {
            super.onGoToHome();
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Navigated")
                    .setDetail("Breadcrumb_Text_")
                    .setArea("Top_Page_Options")
                    .setSubArea("Breadcrumb 1")
                    .setCurrentView("ItemResult")
                    .setTime(System.currentTimeMillis()));
        }
    }

    /**
     * Fills the footer spinner from mSortTypes, and the caller must make sure that is not null.
     * The first sort marked selected sets currentSorting and the spinner position. If none is
     * selected, position 0 is shown and currentSorting is left unchanged.
     */
    private void populateFooter() {
        final Activity activity = getActivity();
        if (activity == null || mSpinner == null) {
            return;
        }
        int selectedPosition = 0;
        int count = 0;
        for (final SortType sortType : mSortTypes) {
            if (sortType.isSelected()) {
                currentSorting = sortType.getValue();
                selectedPosition = count;
                break;
            }
            count++;
        }

        // first uninstall the listener
        mSpinner.setOnItemSelectedListener(null);

        final SpinnerAdapter adapter = new SpinnerAdapter(mSpinner.getContext(),
                android.R.layout.simple_spinner_item, mSortTypes);

        mSpinner.setAdapter(adapter);

        // set the selected value and reinstall the listener
        mSpinner.setSelection(selectedPosition);
        // The listener is put back, and the footer shown, in a posted call, so this runs after the
        // code already queued for the spinner.
        mSpinner.post(new Runnable() {

            @Override
            public void run() {
                if (mSpinner != null) {
                    mSpinner.setOnItemSelectedListener(ItemResultFragmentGridImpl.this);
                }
                UiUtil.viewVisible(mFooterView);
            }
        });
    }

    /**
     * The active image mode's button is disabled, so the toggles always show which one is in use.
     * Breadcrumbs are rebuilt from scratch: a home crumb, then each tag whose title differs from
     * the current title, then the current page. Nothing is added while the title is empty.
     */
    private void populateHeader(final LayoutInflater inflater) {
        mNormalImageBtn.setEnabled(mIsDetailImageSelected);
        mDetailImageBtn.setEnabled(!mIsDetailImageSelected);

        mHeaderTitleBreadCrumbs.removeAllViews();
        if (StringUtils.isNotEmptyOrNull(mHeaderTitle)) {

            View view;
            // the home button
            view = inflater.inflate(R.layout.itemresult_breadcrumb_home, mHeaderTitleBreadCrumbs, false);
            view.setOnClickListener(this);
            mHeaderTitleBreadCrumbs.addView(view);

            if (ArrayUtils.size(mBreadcrumbTags) > 0) {
                // Counts only the crumbs actually added, starting at 1. Skipped tags do not move
                // it forward.
                int position = 1;
                TextView tv;

                for (final Tag tag : mBreadcrumbTags) {
                    if (!StringUtils.equalsIgnoreCase(tag.getTitle(), mHeaderTitle)) {
                        view = inflater.inflate(R.layout.itemresult_breadcrumb_historypage,
                                mHeaderTitleBreadCrumbs, false);
                        tv = (TextView) view.findViewById(R.id.itemresult_breadcrump_title);
                        tv.setText(UiUtil.replaceHtmlNewLine(tag.getTitle()));
                        tv.setTextColor(mCurrentThemeColor);

                        // only if it is clickable
                        if (tag.getTagId() != 0) {
                            tv.setTag(tag);
                            tv.setTag(R.id.view_position, position);
                            tv.setOnClickListener(this);
                        }
                        FontUtil.setCustomFont(inflater.getContext(), tv);
                        mHeaderTitleBreadCrumbs.addView(view);
                        position++;
                    }
                }
            }

            view = inflater.inflate(R.layout.itemresult_breadcrumb_currentpage, mHeaderTitleBreadCrumbs, false);
            final TextView tv = (TextView) view.findViewById(R.id.itemresult_breadcrump_title);
            tv.setText(UiUtil.replaceHtmlNewLine(mHeaderTitle));
            FontUtil.setCustomFont(inflater.getContext(), tv);
            mHeaderTitleBreadCrumbs.addView(view);
        }

        // INVISIBLE rather than GONE keeps the toggles' space in the header before data arrives,
        // so showing them does not shift the breadcrumbs.
        if (mIsAddonsVisible) {
            mDetailImageBtn.setVisibility(View.VISIBLE);
            mNormalImageBtn.setVisibility(View.VISIBLE);
        } else {
            mDetailImageBtn.setVisibility(View.INVISIBLE);
            mNormalImageBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A non-zero shop count picks the shop string, singular or plural by shop count. Otherwise the
     * product string is picked by item count. Both placeholders are then filled with formatted
     * numbers. For example, 1234 items and 0 shops use the plural product string with {itemCount}
     * replaced by the formatted 1234.
     */
    private String populateItemPlusShopCountTitle(Resources resources, final int totalItemsCount,
                                                  final int totalShopsCount) {
        String rawTitle;

        // do we have shops?
        if (totalShopsCount != 0) {
            rawTitle = resources
                    .getString(totalShopsCount == 1 ? R.string.translations_app_share_shopCountSingle
                            : R.string.translations_app_share_shopCountPlural);

        } else {
            rawTitle = resources
                    .getString(totalItemsCount == 1 ? R.string.translations_app_share_productCountSingle
                            : R.string.translations_app_share_productCountPlural);
        }
        return rawTitle.replace("{itemCount}", FormatNumberUtils.formatNumber(totalItemsCount)).replace(
                "{shopCount}", FormatNumberUtils.formatNumber(totalShopsCount));
    }

    /**
     * Spinner callback. An out-of-range position yields null from getItemOrNull, and choosing the
     * sort already in use sends nothing.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        final SortType sortType = ArrayUtils.getItemOrNull(mSortTypes, position);
        if (sortType != null && !sortType.isSelected()) {
            mCallBack.onItemResultAction(ItemResultListener.Action.SORTTYPE_SELECTED, sortType, position);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Adapter for the sort types spinner.
     */
    public static class SpinnerAdapter extends ArrayAdapter<SortType> {

        public SpinnerAdapter(final Context context, final int textViewResourceId, final SortType[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // The closed spinner shows the row layout passed to the constructor; only the open
            // list uses spinner_dropview with the selection stick.
            return super.getDropDownView(position, convertView, parent);
        }

        /**
         * Recycled row views are reused. A new spinner_dropview row is inflated only when none is
         * passed in. The stick image is visible only on the row of the selected sort.
         */
        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflate the layout for every row.
                final Context ctx = parent.getContext();
                final LayoutInflater inflater = LayoutInflater.from(ctx);
                view = inflater.inflate(R.layout.spinner_dropview, parent, false);
                FontUtil.setCustomFont(getContext(), view);
            }
            final SortType sortType = getItem(position);
            if (sortType != null) {
                // Set values for the text and the selection stick
                final TextView textView = (TextView) view.findViewById(R.id.spinnerTarget);
                final ImageView stick = (ImageView) view.findViewById(R.id.spinnerStick);

                textView.setText(sortType.getTitle());
                UiUtil.viewVisibility(stick, sortType.isSelected());
            }
            return view;
        }
    }
}
