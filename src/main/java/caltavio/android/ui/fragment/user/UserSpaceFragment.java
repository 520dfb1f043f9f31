/*
 * Builds the user space screen by fetching recent searches, recently viewed items and most wanted
 * items in one batched request. It then lays out a column of child block fragments, which read the
 * results back through the UserSpaceBlockListener getters. loadData assembles the request, and
 * mIsWaitingData keeps a second one from being sent while one is in flight. handleDataFromRequest
 * stores each result, picks the banner category from the preferred gender and calls
 * populateFragments. populateFragments removes every child it added before, found by the tags in
 * mFragmentTags, and adds a fresh block for each entry in the chosen layout. Block callbacks are
 * forwarded to the host activity through mCallback, which becomes a no-op after detach.
 */
package caltavio.android.ui.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import caltavio.android.R;
import caltavio.android.model.Banner;
import caltavio.android.model.Category;
import caltavio.android.model.Item;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.enums.Gender;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.activity.AbstractBaseActivity;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.NetUtils;

@Deprecated
public class UserSpaceFragment extends Fragment implements RequestServiceUiHelper.Receiver, UserSpaceBlockListener {

    public static final String TAG = "USER";

    /**
     * Bundle key for the child fragment tags, saved so that blocks added before a recreation can
     * still be found and removed.
     */
    private static final String SAVE_TAGS = "TAGS";

    /**
     * Argument key for the block background color passed to newInstance.
     */
    private static final String EXTRA_COLOR = "COLOR";

    // Block types in display order; 1 is the banner block, 3 a most wanted block
    private static final int[] SINGLE_MOST_WANTED_BLOCKS = new int[] {
            UserSpaceBlockBaseFragment.TYPE_BANNER,
            UserSpaceBlockBaseFragment.TYPE_SEARCHES,
            UserSpaceBlockBaseFragment.TYPE_RECENT_ITEMS,
            UserSpaceBlockBaseFragment.TYPE_MOST_WANTED_ITEMS,
    };

    /**
     * Used when two most wanted titles were set up, one per gender category; each most wanted
     * entry takes the next title index.
     */
    private static final int[] TWO_MOST_WANTED_BLOCKS = new int[] {
            UserSpaceBlockBaseFragment.TYPE_BANNER,
            UserSpaceBlockBaseFragment.TYPE_SEARCHES,
            UserSpaceBlockBaseFragment.TYPE_RECENT_ITEMS,
            UserSpaceBlockBaseFragment.TYPE_MOST_WANTED_ITEMS,
            UserSpaceBlockBaseFragment.TYPE_MOST_WANTED_ITEMS
    };

    /**
     * Tracking label when no gender is chosen, and also the highest category index scanned for a
     * banner in that case.
     */
    private final int BANNER_WHEN_NO_GENDER = 3;

    private int mBackgroundColor;
    private Gender mPreferredGender;
    /**
     * Category whose first banner is shown; its top color is passed along when the banner is
     * tapped.
     */
    private int mBannerCategoryPosition;
    private String mBannerTrackingLabelOnClicked;

    private ProgressBar mProgressBar;
    private View mContentView;

    private Banner mBanner;
    private List<VmObject> mRecentSearches;
    private List<Item> mRecentItems;
    /**
     * Titles of the most wanted blocks in request order; index n pairs with the n-th most wanted
     * result and the n-th most wanted block.
     */
    private List<String> mMostWantedTitleForCategory;
    /**
     * Most wanted lists keyed 0, 1 and so on in the order the results arrive; while this is empty,
     * loadData requests them again.
     */
    private SparseArray<List<Item>> mMostWantedItemsForCategory;

    /**
     * Set after the first successful result; from then on onResume refreshes the data.
     */
    private AtomicBoolean mHasData;
    /**
     * True while a request is outstanding; it keeps loadData from sending another one until a
     * result or an error arrives.
     */
    private AtomicBoolean mIsWaitingData;

    private UserSpaceListener mCallback;

    private final RequestServiceUiHelper mRequestServiceHelper;
    /**
     * Tags of the child blocks currently added, used to remove them before the next layout.
     */
    private HashSet<String> mFragmentTags;

    public UserSpaceFragment() {
        // The helper hands request results and errors back to this fragment as its Receiver.
        mRequestServiceHelper = new RequestServiceUiHelper(this);
    }

    public static UserSpaceFragment newInstance(final int color) {
        Bundle args = new Bundle(1);
        args.putInt(EXTRA_COLOR, color);

        UserSpaceFragment fragment = new UserSpaceFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        mRequestServiceHelper.onAttach(activity);

        try {
            // The host activity must implement UserSpaceListener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mCallback = (UserSpaceListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement UserListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mRequestServiceHelper.onDetach();
        // A no-op listener replaces the activity, so callbacks arriving after detach do nothing.
        mCallback = UserSpaceListener.sDummyCallbacks;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Tags are saved so that, after a recreation, populateFragments can still remove the
        // blocks it added before.
        final ArrayList<String> tags = new ArrayList<String>(mFragmentTags);
        outState.putStringArrayList(SAVE_TAGS, tags);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so the fetched lists and flags
        // survive them.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mRequestServiceHelper.onCreate(savedInstanceState);
        mBackgroundColor = getArguments().getInt(EXTRA_COLOR);
        // The gender is read once per creation; it decides both which most wanted categories are
        // requested and which banner is chosen.
        mPreferredGender = PreferencesService.get(getActivity()).getSelectedUserGenderOrDefault();
        mMostWantedTitleForCategory = new ArrayList<String>();
        mMostWantedItemsForCategory = new SparseArray<List<Item>>();
        mHasData = new AtomicBoolean(false);
        mIsWaitingData = new AtomicBoolean(false);
        mFragmentTags = new HashSet<String>();

        if (savedInstanceState != null) {
            final ArrayList<String> tags = savedInstanceState.getStringArrayList(SAVE_TAGS);
            mFragmentTags.addAll(tags);
        }

        // Logs the banner view with the gender value as its label, or "3" when no gender is set.
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiView")
                .setAction("userSpaceBanner")
                .setLabel(Gender.NOT_SPECIFIED.equals(mPreferredGender) ? String.valueOf(BANNER_WHEN_NO_GENDER)
                                : mPreferredGender.getValue()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.user_content, container, false);

        mContentView = view.findViewById(R.id.user_content);
        mProgressBar = (ProgressBar) view.findViewById(R.id.user_progressbar);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mRequestServiceHelper.onResume();

        // Refreshes only after data has arrived once; before that, resuming sends no request.
        if (mHasData.get()) {
            loadData();
        }

        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_base, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        if (menuItem != null) {
            final Activity activity = getActivity();
            if (activity instanceof AbstractBaseActivity) {
                ((AbstractBaseActivity) activity).createSearchItem(menuItem);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mRequestServiceHelper.onDestroy();
    }

    @Override
    public List<VmObject> getRecentSearches() {
        return mRecentSearches;
    }

    @Override
    public List<Item> getRecentItems() {
        return mRecentItems;
    }

    @Override
    public Banner getBanner() {
        return mBanner;
    }

    @Override
    public List<Item> getMostWantedItemsInCategory(final int categoryPosition) {
        return mMostWantedItemsForCategory.get(categoryPosition);
    }

    @Override
    public void onBannerSelected(final Banner banner) {
        mCallback.onBannerSelected(banner, mBannerCategoryPosition, ColorizeService.getTopCategoryColor(mBannerCategoryPosition),
                "userSpaceBanner", mBannerTrackingLabelOnClicked);
    }

    @Override
    public void onItemSelected(final NavigationListStateData navData, final String fromWhereTrackingLabel) {
        mCallback.onItemSelected(navData, fromWhereTrackingLabel);
    }

    @Override
    public void onSuggestionSelected(final Suggestion suggestion, final String fromWhereTrackingLabel, final int suggestionIndex) {
        mCallback.onSuggestionSelected(suggestion, fromWhereTrackingLabel, suggestionIndex);
    }

    @Override
    public void onClearSearches() {
        mRecentSearches = null;
        mCallback.onClearSearches();
    }

    @Override
    public void onClearRecentItems() {
        mRecentItems = null;
        mCallback.onClearRecentItems();
    }

    public void loadData() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Nothing happens while a request is pending or while offline; the progress bar then
            // stays as it was.
            if (!mIsWaitingData.get() && NetUtils.isNetworkConnected(activity)) {
                mIsWaitingData.set(true);
                // The progress bar is shown only when a request is sent.
                mProgressBar.setVisibility(View.VISIBLE);
                mContentView.setVisibility(View.GONE);

                // Download data
                final Request.Builder builder = Request.newBuilder().withRecentSearches();

                // Recent items, up to 15, are refetched only when some ids exist and the cached
                // list is missing or differs in size from the id count, for example 4 ids against
                // 3 cached items.
                final long[] items = FavoritesService.getInstance().getRecentViewedItemsIds();
                final int numberItems = ArrayUtils.size(items);
                if (numberItems > 0) {
                    if (mRecentItems == null || ArrayUtils.size(mRecentItems) != numberItems) {
                        builder.withItemsByIds(0, 15, items);
                    }
                }
                // Most wanted lists are fetched only until they have been stored once; later
                // reloads keep those lists and their titles.
                if (mMostWantedItemsForCategory.size() == 0) {
                    mMostWantedTitleForCategory.clear();

                    boolean defaultCategory = false;
                    final VmCategoryTreeResult cats = ConfigurationService.get(getActivity()).getRequestService().getCategoryTreeFromMem();
                    if (cats != null) {
                        // With no gender set, both branches run, so up to two requests and two
                        // titles are added, male first.
                        if (Gender.MALE.equals(mPreferredGender) || Gender.NOT_SPECIFIED.equals(mPreferredGender)) {
                            final Category maleCat = ArrayUtils.getItemOrNull(cats.getTree(), cats.getMaleCategoryPosition());
                            // A gender category counts only if it exists in the tree and has at
                            // least one tag.
                            if (maleCat != null && ArrayUtils.size(maleCat.getTagSet()) > 0) {
                                defaultCategory = true;
                                mMostWantedTitleForCategory.add(getString(R.string.translations_app_share_mostWantedProducts_nameMale));
                                builder.withMostWantedItems(0, 10, maleCat);
                            }
                        }
                        if (Gender.FEMALE.equals(mPreferredGender) || Gender.NOT_SPECIFIED.equals(mPreferredGender)) {
                            final Category femaleCat = ArrayUtils.getItemOrNull(cats.getTree(), cats.getFemaleCategoryPosition());
                            if (femaleCat != null && ArrayUtils.size(femaleCat.getTagSet()) > 0) {
                                defaultCategory = true;
                                mMostWantedTitleForCategory.add(getString(R.string.translations_app_share_mostWantedProducts_nameFemale));
                                builder.withMostWantedItems(0, 10, femaleCat);
                            }
                        }
                    }
                    // Falls back to one request without a category when neither gender category
                    // qualified or the tree was not in memory.
                    if (!defaultCategory) {
                        mMostWantedTitleForCategory.add(getString(R.string.translations_app_share_mostWantedProducts_name));

                        builder.withMostWantedItems(0, 10, null);
                    }
                }

                // The reply arrives in handleDataFromRequest or handleErrorOnRequest, and both
                // clear mIsWaitingData.
                mRequestServiceHelper.sendRequest(builder.build());
            }
        }
    }

    @Override
    public void handleErrorOnRequest(final String errorMessage) {
        // Restores the content view without changing any data, so the previous blocks stay in
        // place.
        mIsWaitingData.set(false);
        mProgressBar.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleDataFromRequest(final List<VmBaseResult> vmObjects) {
        mHasData.set(true);
        mIsWaitingData.set(false);

        // Numbers the most wanted results in arrival order, so the first is stored under key 0 and
        // pairs with the first title.
        int count = 0;
        for (final VmBaseResult vmObject : vmObjects) {
            // Each result is matched by its method code; results with any other code are ignored.
            switch (vmObject.getMethod()) {
                case 5:
                    final VmListResult<Item> vmItemsByIds = (VmListResult<Item>) vmObject;

                    mRecentItems = vmItemsByIds.getItemsDownloaded();
                    break;
                case 10:
                    final VmListResult<VmObject> vmRecentSearches = (VmListResult<VmObject>) vmObject;

                    mRecentSearches = vmRecentSearches.getItemsDownloaded();
                    break;
                case 8:
                    final VmListResult<Item> vmMostwantedItems = (VmListResult<Item>) vmObject;

                    mMostWantedItemsForCategory.put(count, vmMostwantedItems.getItemsDownloaded());
                    count++;
                    break;

                default:
                    break;
            }
        }

        final VmCategoryTreeResult cats = ConfigurationService.get(getActivity()).getRequestService().getCategoryTreeFromMem();
        if (cats != null) {
            // Defaults to the first category when the scan below finds no banner.
            mBannerCategoryPosition = 0;
            switch (mPreferredGender) {
                case MALE:
                    mBannerCategoryPosition = cats.getMaleCategoryPosition();
                    mBannerTrackingLabelOnClicked = Gender.MALE.getValue();
                    break;
                case FEMALE:
                    mBannerCategoryPosition = cats.getFemaleCategoryPosition();
                    mBannerTrackingLabelOnClicked = Gender.FEMALE.getValue();
                    break;
                default:
                    // Without a gender, scans down from index min(3, tree size) to 0 and takes the
                    // highest category that has a first banner; with 2 categories it checks 2, 1,
                    // 0.
                    final int numberMaxCat = Math.min(BANNER_WHEN_NO_GENDER, ArrayUtils.size(cats.getTree()));
                    for (int i = numberMaxCat; i >= 0; i--) {
                        final Category category = ArrayUtils.getItemOrNull(cats.getTree(), i);
                        if (category != null && ArrayUtils.getItemOrNull(category.getBanner(), 0) != null) {
                            mBannerCategoryPosition = i;
                            break;
                        }
                    }
                    // The click label is the chosen index, for example "0" when no category
                    // matched.
                    mBannerTrackingLabelOnClicked = String.valueOf(mBannerCategoryPosition);
                    break;
            }

            final Category category = ArrayUtils.getItemOrNull(cats.getTree(), mBannerCategoryPosition);
            if (category != null) {
                // mBanner keeps its previous value when the chosen category is missing.
                mBanner = ArrayUtils.getItemOrNull(category.getBanner(), 0);
            }
        }

        // Blocks are laid out even when the category tree is not in memory; the banner is then
        // whatever was stored before.
        populateFragments();
    }

    private void populateFragments() {
        mProgressBar.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Old blocks are removed in one transaction before the new ones are added, so a reload
        // never shows both sets.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment;
        for (final String id : mFragmentTags) {
            final Fragment existingFragment = fragmentManager.findFragmentByTag(id);
            if (existingFragment != null) {
                transaction.remove(existingFragment);
            }
        }
        mFragmentTags.clear();

        // Allowing state loss lets a result that arrives after the state was saved still update
        // the screen instead of throwing.
        transaction.commitAllowingStateLoss();

        int count = 0;
        final int[] blocks;
        // Two most wanted blocks are used only when two titles exist, and only the no-gender case
        // with both categories qualifying yields two.
        if (ArrayUtils.size(mMostWantedTitleForCategory) > 1) {
            blocks = TWO_MOST_WANTED_BLOCKS;
        } else {
            blocks = SINGLE_MOST_WANTED_BLOCKS;
        }

        for (final int block : blocks) {
            // The banner block is skipped when no banner was found; every other block is always
            // added.
            if (block != UserSpaceBlockBaseFragment.TYPE_BANNER
                    || mBanner != null) {

                transaction = fragmentManager.beginTransaction();

                String tag = UserSpaceBlockBaseFragment.getFragmentTag(block);
                if (block == UserSpaceBlockBaseFragment.TYPE_MOST_WANTED_ITEMS) {
                    // The count suffix keeps the two most wanted tags distinct, for example the
                    // base tag plus "_0" and "_1".
                    tag = tag + "_" + count;

                    // count serves both as the title index and as the key passed to the block,
                    // matching the keys used in handleDataFromRequest.
                    fragment = UserSpaceBlockBaseFragment.newMostWantedItemsForCategoryInstance(ArrayUtils.getItemOrNull(mMostWantedTitleForCategory, count),
                                    count, mBackgroundColor);

                    count++;
                } else {
                    fragment = UserSpaceBlockBaseFragment.newInstance(block, mBackgroundColor);
                }

                transaction.add(R.id.user_content, fragment, tag);
                // Recorded so that the next populateFragments call can find and remove this block.
                mFragmentTags.add(tag);

                transaction.commitAllowingStateLoss();
            }
        }
    }
}
