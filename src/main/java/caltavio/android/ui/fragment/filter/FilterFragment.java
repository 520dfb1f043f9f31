/*
 * Shows the filter panel: it turns a FilterHolder into a column of child block fragments, turns
 * user edits in those blocks into changes on that holder, and passes the result to the host
 * activity. Each edit callback from FilterBlockListener mutates mFilterHolder and then calls
 * deliverFilterData, which builds navigation data from the holder and hands it to the host's
 * FilterListener. Suggestion searches go out through RequestServiceUiHelper, and the replies come
 * back in handleDataFromRequest, which routes them to the block that asked, found by its tag.
 * Until populateData(FilterHolder) supplies a holder, the spinner is shown and every edit callback
 * returns without doing anything.
 */
package caltavio.android.ui.fragment.filter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.enums.FilterTemplate;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.fragment.filter.blocks.FilterBaseBlockFragment;
import caltavio.android.ui.fragment.filter.blocks.FilterBlockListener;
import caltavio.android.ui.fragment.filter.blocks.FilterSearchableListImpl;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.LabelUtils;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

/**
 * Acts as the receiver for its own request helper, as the click listener for the clear button and
 * as the listener for every child block fragment.
 */
public class FilterFragment extends Fragment implements RequestServiceUiHelper.Receiver, View.OnClickListener, FilterBlockListener {

    public static final String TAG = "FILTER";
    /**
     * Argument key under which newInstance stores the theme color; onCreate reads it back.
     */
    private static final String EXTRA_COLOR = "_COLOR";
    /**
     * Built lazily by getColorStateListForText and then reused for the fragment's lifetime.
     */
    private ColorStateList mColorStateListForText;
    private int mColorForText;
    private int mThemeColor;
    /**
     * Bundle keys used to save and restore the child tag set and the holder across process
     * recreation.
     */
    private static final String SAVE_TAGS = "TAGS";
    private static final String SAVE_HOLDER = "HOLDER";
    private static final String SUBCAT_TAG = "SUBCAT_TAG";
    private FilterHolder mFilterHolder;
    private Button mClearBtn;
    /**
     * Tags of the child fragments added by the last populateData run, so that the next run can
     * find and remove them.
     */
    private HashSet<String> mFragmentTags;
    private View mMainLayout;
    private ProgressBar mLoadingLayout;
    private FilterListener mCallBack;
    private ScrollView mMainScroll;
    /**
     * Tag of the block that sent the latest suggestion request; handleDataFromRequest delivers
     * results only to the fragment with this tag.
     */
    private String mRequestedSuggestionsTag;

    /**
     * Receives the fragment's lifecycle calls (attach, create, resume, destroy, detach) so that it
     * can deliver request results back to this receiver.
     */
    private final RequestServiceUiHelper mRequestServiceHelper = new RequestServiceUiHelper(this);


    /**
     * The color goes into the arguments rather than a field so that it is still there when the
     * framework recreates the fragment.
     */
    public static FilterFragment newInstance(int color) {
        Bundle bundle = new Bundle(2);
        bundle.putInt(EXTRA_COLOR, color);
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRequestServiceHelper.onAttach(activity);
        // Fails at attach time if the host activity does not implement FilterListener, rather than
        // later at the first filter callback.
        try {
            mCallBack = (FilterListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FilterListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRequestServiceHelper.onDetach();
        // After detach, callbacks go to the shared dummy listener instead of the departed
        // activity, so late clicks or deliveries do not reach a stale host.
        mCallBack = FilterListener.sDummyCallbacks;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bundle stores ArrayList and not HashSet, so the tags are copied into a list first.
        ArrayList<String> tags =  new ArrayList<String>(mFragmentTags);
        outState.putStringArrayList(SAVE_TAGS, tags);
        outState.putParcelable(SAVE_HOLDER, mFilterHolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestServiceHelper.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Because the instance is retained, a configuration change keeps mFilterHolder and
        // mFragmentTags in memory; the savedInstanceState branch below only runs after full
        // recreation.
        setRetainInstance(true);
        // Relies on the arguments set by newInstance; getArguments would return null if the
        // fragment were built directly.
        mThemeColor = args.getInt(EXTRA_COLOR);
        mColorForText = mThemeColor;
        mFragmentTags = new HashSet<String>();
        if (savedInstanceState != null) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(SAVE_TAGS);
            mFilterHolder = (FilterHolder) savedInstanceState.getParcelable(SAVE_HOLDER);
            mFragmentTags.addAll(tags);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter, container, false);
        mMainScroll = (ScrollView) view.findViewById(R.id.filter_mainscroll);
        mMainLayout = view.findViewById(R.id.filter_mainlayout);
        mLoadingLayout = (ProgressBar) view.findViewById(R.id.filter_progressBar);
        mClearBtn = (Button) view.findViewById(R.id.filter_clear_btn);
        mClearBtn.setOnClickListener(this);

        TextView filterTitle = (TextView) view.findViewById(R.id.filter_title);
        FontUtil.setCustomFont(inflater.getContext(), filterTitle);
        FontUtil.setCustomFont(inflater.getContext(), mClearBtn);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a retained or restored holder, the blocks are rebuilt at once; otherwise the
        // spinner stays up until populateData(FilterHolder) is called.
        if (mFilterHolder != null) {
            populateData();
            mMainLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            mMainLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        mRequestServiceHelper.onResume();

        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRequestServiceHelper.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_clear_btn){
            // The button only hides itself; clearing the filters is left to the listener, which is
            // expected to supply a fresh holder.
            mClearBtn.setVisibility(View.INVISIBLE);
            mCallBack.onFilterReset();
        }
    }

    /**
     * populate the data to draw the blocks
     */
    private void populateData() {
        Activity activity = getActivity();
        // Skips the rebuild when the fragment is not attached, because child transactions need a
        // host.
        if (activity != null) {
            // The clear button is visible only while the holder reports a selected non-style tag.
            mClearBtn.setVisibility(shouldShowClearBtn() ? View.VISIBLE : View.INVISIBLE);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            /**
             * remove old fragments
             */
            for(String tag : mFragmentTags) {
                Fragment oldFragment = fm.findFragmentByTag(tag);
                if (oldFragment != null) {
                    ft.remove(oldFragment);
                }
            }
            mFragmentTags.clear();
            // commitAllowingStateLoss lets a rebuild proceed even after the activity has saved its
            // state, at the cost of that change not being in the saved state.
            ft.commitAllowingStateLoss();
            /**
             * build the fragments again
             */
            boolean useCategoryTreeStyleTags = false;
            // When a category tree exists it is added first, under the fixed SUBCAT_TAG, and it
            // suppresses the filter-style blocks below.
            if (ArrayUtils.size(mFilterHolder.getCategoryTreeEntries()) > 0) {
                useCategoryTreeStyleTags = true;
                ft = fm.beginTransaction();
                Fragment fragment = FilterBaseBlockFragment.newInstance(mFilterHolder.getCategoryTreeEntries());
                ft.add(R.id.filter_mainlayout, fragment, SUBCAT_TAG);
                mFragmentTags.add(SUBCAT_TAG);
                ft.commitAllowingStateLoss();
            }
            /**
             * loop try to initialize the blocks from the response
             */
            if (ArrayUtils.size(mFilterHolder.getFilterBlocks()) > 0) {
                // Block indexes start at 1 and feed the tracking area string, for example
                // "Filter1".
                int blocIndex = 1;
                for(FilterBlock block : mFilterHolder.getFilterBlocks()){
                    // Null and HIDDEN blocks are skipped and do not advance the index;
                    // filter-style blocks hidden by the category tree still use up an index. For
                    // example, with a tree and blocks [A, style B, C], A gets 1, B is not shown,
                    // and C gets 3.
                    if(block != null && block.getTemplate() != FilterTemplate.HIDDEN) {
                        if(!block.isFilterStyle() || (block.isFilterStyle() && !useCategoryTreeStyleTags)) {
                            ft = fm.beginTransaction();
                            String fragmentTag = getFragmentTag(block);
                            Fragment newFragment = FilterBaseBlockFragment.newInstance(block, blocIndex);
                            ft.add(R.id.filter_mainlayout, newFragment, fragmentTag);
                            mFragmentTags.add(fragmentTag);
                            // Each block is committed in its own transaction, and the transactions
                            // run in commit order, so blocks appear in the holder's order below
                            // the category tree.
                            ft.commitAllowingStateLoss();
                        }
                        blocIndex++;
                    }
                }
            }
        }

    }

    private boolean shouldShowClearBtn() {
        return mFilterHolder.hasNonStyleTagSelected();
    }

    public String getSortTypeTitle() {
        // Returns the placeholder "UNKNOWN" when no holder has been supplied yet.
        return mFilterHolder != null ? mFilterHolder.getSortType().getTitle() : "UNKNOWN";
    }

    @Override
    public void handleErrorOnRequest(String message) {
        // Shows a server-supplied message when there is one, and otherwise falls back to the
        // generic connection-error dialog.
        if (StringUtils.isNotEmptyOrNull(message)) {
            Dialogs.showDialog(message, getActivity());
        } else {
            Dialogs.showConnectionErrorDialog(getActivity());
        }
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> data) {
        for(VmBaseResult result : data) {
            // Results with any other method code are ignored.
            switch (result.getMethod()) {
                // filter suggestions request
                case 2:
                    if(result instanceof VmListResult) {
                        VmListResult<VmObject> listResult = (VmListResult<VmObject>)result;
                        // Empty result lists are dropped; if the requesting block has been removed
                        // in the meantime, the lookup yields null, fails the instanceof check, and
                        // nothing is delivered.
                        if(ArrayUtils.size(listResult.getItemsDownloaded()) > 0) {
                            Fragment suggestionsFragment = getChildFragmentManager().findFragmentByTag(mRequestedSuggestionsTag);
                            if (suggestionsFragment instanceof FilterSearchableListImpl) {
                                ((FilterSearchableListImpl) suggestionsFragment).setSuggestions(listResult.getItemsDownloaded());
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * delegate the data to callback
     */
    private void deliverFilterData() {
        // Both values are derived from the holder's current state, so callers must mutate the
        // holder before calling this.
        NavigationItemResultData navData = mFilterHolder.buildFilterableNavigationData();
        String decoString = mFilterHolder.buildActiveFilterDecoratorString();
        TrackingService.trackEvent(Tracking.acquireEvent()
            .setCategory("uiAction")
            .setAction("filterActive")
            .setLabel(decoString)
        );
        mCallBack.onFilterSubmit(navData);
    }

    @Override
    public void onFilterEntrySelected(FilterBlock filterBlock, FilterEntry entry, int blockIndex, int entryIndex) {
        // Until a holder is supplied, selections are ignored without feedback.
        if(mFilterHolder != null){
            TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterChange")
                .setLabel(filterBlock.getType())
            );
            // The entry is added before delivery so that the submitted navigation data already
            // contains it.
            mFilterHolder.addFilterEntry(filterBlock, entry);
            deliverFilterData();

            ConfigurationService.trackClickEvent(
                ClickTracking
                    .getClickTracking()
                    .setType("Click")
                    .setCategory("Filtered")
                    .setDetail(LabelUtils.getEventDetailFromFilterBlockType(filterBlock.getType()))
                    .setArea("Filter" + blockIndex)
                    .setSubArea(getEventSubAreaFromBlockFilterType(filterBlock.getType(), entryIndex))
                    .setTagId(entry.getTagSet())
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis())
            );
        }
    }

    @Override
    public void onFilterEntryRemoved(FilterBlock block, FilterEntry entry, int blockIndex, int entryIndex) {
        if(mFilterHolder != null){
            TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterChange")
                .setLabel(block.getType())
            );
            // Removal mirrors selection, but the click event below reports the fixed sub-area
            // "Top" and category "Removed".
            mFilterHolder.removeFilterEntry(block, entry);
            deliverFilterData();

            ConfigurationService.trackClickEvent(
                ClickTracking
                    .getClickTracking()
                    .setType("Click")
                    .setCategory("Removed")
                    .setDetail(LabelUtils.getEventDetailFromFilterBlockType(block.getType()))
                    .setArea("Filter" + blockIndex)
                    .setSubArea("Top")
                    .setTagId(entry.getTagSet())
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis())
            );
        }
    }

    @Override
    public void onFilterBlockRemoved(FilterBlock block, int blockIndex) {
        if(mFilterHolder != null){
            TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterChange")
                .setLabel(block.getType())
            );
            mFilterHolder.removeFilterBlock(block);
            deliverFilterData();

            // A whole block has no single entry, so this click event carries no tag id.
            ConfigurationService.trackClickEvent(
                ClickTracking
                    .getClickTracking()
                    .setType("Click")
                    .setCategory("Removed")
                    .setDetail(LabelUtils.getEventDetailFromFilterBlockType(block.getType()))
                    .setArea("Filter" + blockIndex)
                    .setSubArea("Top")
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis())
            );
        }
    }

    @Override
    public void onFilterPriceApplied(PriceRange priceRange) {
        if(mFilterHolder != null){
            TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterChange")
                .setLabel("price")
            );
            mFilterHolder.setPriceRange(priceRange);
            deliverFilterData();
        }
    }

    @Override
    public void onFilterPriceRemoved(FilterBlock filterBlock) {
        if(mFilterHolder != null){
            TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterChange")
                .setLabel("price")
            );
            // Both the price block and the stored price range are cleared, so the submitted data
            // carries no price limits.
            mFilterHolder.removeFilterBlock(filterBlock);
            mFilterHolder.removePriceRange();
            deliverFilterData();
        }
    }


    @Override
    public void onRequiredSuggestions(String query, FilterBlock block) {
        Activity activity = getActivity();
        // Requests are sent only when a holder exists, the fragment is attached and the network is
        // up; otherwise the query is dropped without any message.
        if(mFilterHolder != null && activity != null && NetUtils.isNetworkConnected(activity)) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterSearch")
                .setLabel(block.getType())
            );
            // Asks for at most 10 suggestions for the query, passing the current tag set and price
            // range along with it.
            Request request = Request
                .newBuilder()
                .withFilterSuggestionsByQuery(
                    block.getType(),
                    10,
                    query,
                    mFilterHolder.buildCurrentTagSet(),
                    mFilterHolder.getPriceRange()
                )
                .build();
            // The tag is recorded before sending; a newer request overwrites it, so later results
            // go to the most recent requester.
            mRequestedSuggestionsTag = getFragmentTag(block);
            mRequestServiceHelper.sendRequest(request);
        }
    }

    @Override
    public void onSubcategorySelected(Category category) {
        if(mFilterHolder != null){
            TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterActive")
                .setLabel("navigation")
            );
            // The holder's base source is replaced by the chosen category, and the new data is
            // delivered at once.
            mFilterHolder.replaceBaseSource(category);
            deliverFilterData();
        }
    }

    /**
     * get the fragment tag, which is the block title
     * @param block The given FilterBlock
     * @return The fragment tag
     */
    private static String getFragmentTag(FilterBlock block) {
        // The block title serves as the tag, so populateData and the suggestion routing must both
        // derive tags through this method to match.
        return block.getTitle();
    }

    /**
     * Running sum of the heights of expanded block containers: increased on expand and decreased
     * on close.
     */
    private int expadandedHeight = 0;
    @TargetApi(11)
    @Override
    public void onContentExpanded(View view) {
        // The scroll view's visible rectangle is compared with the expanded block's parent to
        // decide whether scrolling is needed.
        Rect scrollBounds = new Rect();
        mMainScroll.getDrawingRect(scrollBounds);
        if(((View)view.getParent()).getBottom() > scrollBounds.bottom) {
            // If the parent's height plus a fixed 216 exceeds the container's height, the parent's
            // top is scrolled into view; otherwise only the overflow is scrolled. Example: visible
            // bottom 800, parent bottom 950, height 300, container 1200 gives 516 < 1200, so the
            // view scrolls by 150.
            if(((View)view.getParent()).getHeight() + 216 > getActivity().findViewById(R.id.filter_fragment_container).getHeight()) {
                mMainScroll.smoothScrollTo(0, ((View) view.getParent()).getTop());
            } else {
                // Otherwise scroll down just far enough to reveal its bottom.
                mMainScroll.smoothScrollBy(0, ((View)view.getParent()).getBottom() - scrollBounds.bottom);
            }
        }
        expadandedHeight += ((View)view.getParent()).getHeight();
    }

    @Override
    public void onContentClosed(View view) {
        // Must be called once per onContentExpanded with the same view, so that the running sum
        // stays balanced.
        expadandedHeight -= ((View)view.getParent()).getHeight();
    }

    public int getTextColor() {
        // Always the theme color from the arguments, set in onCreate.
        return mColorForText;
    }

    public ColorStateList getColorStateListForText() {
        // Pressed and selected states use the theme color and all other states use the textcolor
        // resource; the empty state set must stay last because the first matching entry wins. The
        // first call needs the fragment attached, for getResources.
        if(mColorStateListForText == null) {
            mColorStateListForText = new ColorStateList(
                new int[][]{
                    new int[]{ android.R.attr.state_pressed},
                    new int[]{ android.R.attr.state_selected },
                    new int[0]
                },
                new int[]{
                    mThemeColor,
                    mThemeColor,
                    getResources().getColor(R.color.textcolor)
                }
            );
        }
        return mColorStateListForText;
    }

    /**
     * select sort
     */
    public void applySortType(SortType type, int index, int[] tagSet) {
        if(mFilterHolder != null) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterChange")
                .setLabel("sortTypes")
            );
            // The sort type is stored in the holder and delivered like any other filter change.
            mFilterHolder.setSortType(type);
            deliverFilterData();

            ConfigurationService.trackClickEvent(
                ClickTracking
                    .getClickTracking()
                    .setType("Click")
                    .setCategory("Selected")
                    .setDetail("Sort_Option_Button")
                    .setArea(Utils.isTablet(getActivity()) ?  "Sort Options Dropdown" : "Sort Options Popup")
                    .setSubArea("Option_" + (index + 1))
                    .setTagId(tagSet)
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis())
            );
        }
    }


    /**
     * Public entry point that installs a new holder and rebuilds the blocks; it must run after
     * onCreateView because it uses the layout views.
     */
    public void populateData(FilterHolder holder) {
        mFilterHolder = holder;
        populateData();
        // Posting defers the visibility swap and the scroll to top until the UI thread's next
        // pass, after the rebuild calls above have returned.
        mMainLayout.post(new Runnable() {
            @Override
            public void run() {
                mMainLayout.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                mMainScroll.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Only the exact type "shop" maps to "Search Suggestions"; any other type, including null,
     * gets "Filter_Option_" plus the position, for example 3 gives "Filter_Option_3".
     */
    public String getEventSubAreaFromBlockFilterType(String blockFilterType, int optionPosition) {
        String eventSubArea = "Filter_Option_" + optionPosition;
        if("shop".equals(blockFilterType)) {
            eventSubArea = "Search Suggestions";
        }
        return eventSubArea;
    }


}
