/*
 * Builds a navigation drawer list whose sections are picked by flags in the fragment arguments,
 * and reports the user's choices to the host activity. BundleBuilder writes the flags, onCreate
 * reads them, and updateUI turns them into one flat list of NavigationEntry rows in a fixed
 * section order: main, categories, extra content, debug. NavigationAdapter reads that list and
 * draws item, title and switch rows. Row clicks go to onItemClick and switch changes go to
 * onCheckedChanged, and both forward to the NavigationListener host. When the categories section
 * is wanted but no category tree is cached, a request is sent and the list is rebuilt when the
 * result arrives.
 */
package caltavio.android.ui.fragment.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.constants.Config;
import caltavio.android.model.Category;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;

/**
 * Handles three kinds of events in one place: results of its own requests, clicks on list rows,
 * and changes of switch rows.
 */
public class NavigationFragment extends Fragment implements RequestServiceUiHelper.Receiver, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "NAVIGATION";

    /**
     * Bundle keys. BundleBuilder writes them and onCreate/updateUI read them; a key that was never
     * set reads as false, or 0 for the int.
     */
    private final static String EXTRA_MAIN = "MAIN";
    private final static String EXTRA_HOME = "HOME";
    private final static String EXTRA_DEBUG = "DEBUG";
    private static final String EXTRA_CONTENT = "EXTRA";
    private static final String EXTRA_CATEGORIES = "CATEGORIES";
    private final static String EXTRA_SELECTED_CATEGORY = "SEL_CATEGORY";

    /**
     * Read once in onCreate. It decides both whether the categories section is built and whether
     * onActivityCreated may request the category tree.
     */
    private boolean mHasTopCategoryLevel;

    /**
     * Holds the host activity while attached and the no-op sDummyCallbacks after onDetach, so a
     * late click or result never reaches a detached activity.
     */
    private NavigationListener mCallBack;

    private ListView mOptionsList;

    /**
     * Stays null until updateUI runs. Each run replaces it with a new list, and the adapter reads
     * this field on every call, so it sees the new list.
     */
    private List<NavigationEntry> mNavigationItems;

    private Bundle mBdlArgs;
    /**
     * Built with this fragment as receiver; the fragment's lifecycle callbacks are forwarded to it
     * so results come back through handleDataFromRequest and handleErrorOnRequest.
     */
    private final RequestServiceUiHelper mRequestServiceHelper = new RequestServiceUiHelper(this);

    /**
     * Does the same as BundleBuilder.buildFragment. The bundle must not be null, because onCreate
     * reads flags from getArguments() without a null check.
     */
    public static NavigationFragment createInstance(Bundle navigationBundle) {
        NavigationFragment f = new NavigationFragment();
        f.setArguments(navigationBundle);
        return f;
    }

    /**
     * Used both as the title of the category-tree switch and as the value getView compares titles
     * against.
     */
    private static final String TEST_SWITCH_NAME = "Test Tree!";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Save calling activity status, and ensure it will implement
        // the NavigationListener callbacks interface
        mRequestServiceHelper.onAttach(activity);
        // If the cast fails, the error is thrown again with a message naming the activity, so a
        // host that does not implement NavigationListener fails as soon as it is attached.
        try { mCallBack = (NavigationListener) activity; }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NavigationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRequestServiceHelper.onDetach();
        mCallBack = NavigationListener.sDummyCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so mBdlArgs and mNavigationItems
        // survive while the view is rebuilt. This is why onActivityCreated only rebuilds the list
        // when it is empty.
        setRetainInstance(true);

        mRequestServiceHelper.onCreate(savedInstanceState);

        mBdlArgs = getArguments();

        mHasTopCategoryLevel = mBdlArgs.getBoolean(EXTRA_CATEGORIES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.navigation, container, false);
        // Only the list's item clicks are wired here; switch rows get their listener per row in
        // getView.
        mOptionsList = (ListView) v.findViewById(R.id.navigation_content);
        mOptionsList.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is created each time the view is recreated. It must be set before updateUI
        // runs so that notifyDataSetChanged reaches it.
        mOptionsList.setAdapter(new NavigationAdapter());

        // A retained instance keeps its list and reuses it. If every flag is off, the list stays
        // empty and is rebuilt on each view creation.
        if(ArrayUtils.isEmptyOrNull(mNavigationItems)) {
            updateUI();
        }

        final Activity activity = getActivity();
        // Hosts of type NewHomeActivity never trigger the tree request from here.
        final boolean newUI = activity instanceof NewHomeActivity;

        // The tree is fetched only when the categories section is wanted and nothing is cached.
        // The result comes back through handleDataFromRequest, which calls updateUI again.
        if(mHasTopCategoryLevel && !newUI && ConfigurationService.get(activity).getRequestService().getCategoryTreeFromMem() == null) {
            requestData();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        mRequestServiceHelper.onResume();
        // Sends a content-view tracking event each time the fragment resumes.
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
    }

    /**
     * Rebuilds the whole list and refreshes the adapter. For example,
     * withMainBlockShowingHome().withCategoriesBlock(1) with a cached tree of three categories
     * gives Home, Favorites, a Categories title and three category rows, six entries in all, with
     * the second category marked selected.
     */
    public void updateUI() {
        final Context context = getActivity();

        // A detached fragment has no activity; in that case nothing is rebuilt and the old list
        // stays in place.
        if(context != null) {
            final boolean hasHomeEntryInMainBlock = mBdlArgs.getBoolean(EXTRA_HOME);
            final boolean hasMainBlock = mBdlArgs.getBoolean(EXTRA_MAIN);
            final boolean hasExtraContent = mBdlArgs.getBoolean(EXTRA_CONTENT);
            final boolean hasDebugBlock = mBdlArgs.getBoolean(EXTRA_DEBUG);

            mNavigationItems = new ArrayList<NavigationEntry>();

            if(hasMainBlock) {addMainBlockEntries(mNavigationItems,hasHomeEntryInMainBlock);}
            if(mHasTopCategoryLevel) {addCategoriesBlockEntries(mNavigationItems,mBdlArgs.getInt(EXTRA_SELECTED_CATEGORY));}
            if(hasExtraContent) {addExtraContentBlockEntries(mNavigationItems);}
            if(hasDebugBlock) {addDebugBlockEntries(mNavigationItems);}

            final BaseAdapter adapter = ((BaseAdapter) mOptionsList.getAdapter());

            // The adapter is only set in onActivityCreated, so a call made before that just fills
            // the list without refreshing.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Home is optional, but Favorites is always added whenever the main section is on.
     */
    private void addMainBlockEntries(final List<NavigationEntry> navigationEntries,boolean withHomeEntry) {
        NavigationEntry entry;

        //home
        if(withHomeEntry) {
            entry = new NavigationEntry();
            entry.title = getString(R.string.translations_app_android_actionbar_home);
            entry.drawableIcon = R.drawable.ic_menu_home;
            entry.id = R.id.menu_home;
            entry.type = NavigationEntry.TYPE_ITEM;
            navigationEntries.add(entry);
        }

        //Favs
        entry = new NavigationEntry();
        entry.title = " " + getString(R.string.translations_app_share_favorites_name);
        entry.drawableIcon = R.drawable.ic_action_heart;
        entry.id = R.id.menu_favorites;
        // The favorites total is read once per rebuild. The adapter shows it even when it is 0,
        // because only counts below 0 are hidden.
        entry.count = FavoritesService.getInstance().getFavoritesGlobalCount();
        entry.type = NavigationEntry.TYPE_ITEM;
        navigationEntries.add(entry);
    }

    /**
     * Rows end up in the order of the add calls, not the order they are built: title, Settings,
     * Rate us, any imprint rows, then Help.
     */
    private void addExtraContentBlockEntries(List<NavigationEntry> navigationEntries) {
        NavigationEntry entry;

        // Title
        entry = new NavigationEntry();
        entry.title = getString(R.string.translations_app_android_actionbar_more_options);
        entry.type = NavigationEntry.TYPE_TITLE;

        // Settings
        final NavigationEntry settings = new NavigationEntry();
        settings.title = getString(R.string.translations_app_share_button_settings);
        settings.drawableIcon = R.drawable.ic_menu_settings;
        settings.id = R.id.menu_settings;
        settings.type = NavigationEntry.TYPE_ITEM;

        // Rate us
        final NavigationEntry rateUs = new NavigationEntry();
        rateUs.title = getString(R.string.translations_app_android_action_rate_us);
        rateUs.drawableIcon = R.drawable.ic_menu_rate_us;
        rateUs.id = R.id.menu_rate_us;
        rateUs.type = NavigationEntry.TYPE_ITEM;

        // Add
        navigationEntries.add(entry);
        navigationEntries.add(settings);
        navigationEntries.add(rateUs);

        // Imprint content
        final VmImprintResult content = ConfigurationService.get(getActivity()).getRequestService().getImprintFromMem();

        if(content != null && ArrayUtils.size(content.getResult()) > 0) {

            for(ImprintContent contentValue : content.getResult()) {
                NavigationEntry item = new NavigationEntry();
                item.title = contentValue.getTitle();
                item.drawableIcon = contentValue.getKeyValue().getDrawableResId();
                // The row id comes from the imprint data. onItemClick matches none of its fixed
                // ids for it, falls to its last branch and routes the row by its dto.
                item.id = contentValue.getKeyValue().getResourceId();
                item.type = NavigationEntry.TYPE_ITEM;
                item.dto = contentValue;
                navigationEntries.add(item);
            }
        }

        // Help
        entry = new NavigationEntry();
        entry.title = getString(R.string.translations_app_share_tutorial_name);
        entry.drawableIcon = R.drawable.ic_menu_help;
        entry.id = R.id.menu_help;
        entry.type = NavigationEntry.TYPE_ITEM;
        navigationEntries.add(entry);
    }

    /**
     * Reads the category tree from memory. If it is missing or empty, the whole section, including
     * its title, is left out.
     */
    private void addCategoriesBlockEntries(final List<NavigationEntry> navigationEntries,int selectedPosition) {
        NavigationEntry entry;
        Category[] mTopLevelCategory = null;

        // Top category
        if(mTopLevelCategory == null) {
            final VmCategoryTreeResult categoryTree = ConfigurationService.get(getActivity()).getRequestService().getCategoryTreeFromMem();

            if(categoryTree != null) {
                mTopLevelCategory = categoryTree.getTree();
            }
        }

        if(ArrayUtils.size(mTopLevelCategory) > 0) {
            // Title
            entry = new NavigationEntry();
            entry.title = getResources().getString(R.string.translations_app_share_categories);
            entry.type = NavigationEntry.TYPE_TITLE;
            navigationEntries.add(entry);

            // Top Categories
            for (int i = 0; i < mTopLevelCategory.length; i++) {
                entry = new NavigationEntry();
                entry.title = mTopLevelCategory[i].getTitle();
                // Colour is chosen by position. Index 0 always gets the colour for index 0,
                // whichever category is in that slot.
                entry.colorRgb = ColorizeService.getTopCategoryColor(i);
                entry.type = NavigationEntry.TYPE_ITEM;

                // Only the row whose index equals the bundle value is marked. A negative or
                // too-large value marks none.
                if(i == selectedPosition) {
                    entry.isSelected = true;
                }

                // Every category row shares menu_category, so onItemClick tells categories apart
                // by the stored dto, index and colour.
                entry.categoryIndexPosition = i;
                entry.dto = mTopLevelCategory[i];
                entry.id = R.id.menu_category;
                navigationEntries.add(entry);
            }
        }
    }

    /**
     * Adds a title, two switches and four action rows with fixed English titles.
     */
    private void addDebugBlockEntries(List<NavigationEntry> navigationEntries) {

        NavigationEntry entry;

        //Title
        entry = new NavigationEntry();
        entry.title = "DEBUG"; // No translation
        entry.type = NavigationEntry.TYPE_TITLE;
        navigationEntries.add(entry);

        //Category Tree Request
        entry = new NavigationEntry();
        entry.title = TEST_SWITCH_NAME;
        entry.drawableIcon = R.drawable.ic_menu_terms;
        // Switch rows report through onCheckedChanged. isEnabled returns false for them, so
        // onItemClick never fires for these rows.
        entry.type = NavigationEntry.TYPE_SWITCH;
        entry.id = R.id.menu_dev_categorytree;
        navigationEntries.add(entry);

        //Dev mode
        entry = new NavigationEntry();
        entry.title = "Developer mode"; // No translation
        entry.type = NavigationEntry.TYPE_SWITCH;
        entry.id = R.id.menu_dev_mode;
        navigationEntries.add(entry);

        //Stats Summary
        entry = new NavigationEntry();
        entry.title = "Stats Summary"; // No translation
        entry.type = NavigationEntry.TYPE_ITEM;
        entry.id = R.id.menu_dev_stats;
        navigationEntries.add(entry);

        //Clear Image Cache
        entry = new NavigationEntry();
        entry.title = "Clear image cache"; // No translation
        entry.type = NavigationEntry.TYPE_ITEM;
        entry.id = R.id.menu_dev_clear_images;
        navigationEntries.add(entry);

        //Clear Request Cache
        entry = new NavigationEntry();
        entry.title = "Clear request cache"; // No translation
        entry.type = NavigationEntry.TYPE_ITEM;
        entry.id = R.id.menu_dev_clear_request_cache;
        navigationEntries.add(entry);

        // Show database
        entry = new NavigationEntry();
        entry.title = "Show Database"; // No translation
        entry.type = NavigationEntry.TYPE_ITEM;
        entry.id = R.id.menu_dev_show_db;
        navigationEntries.add(entry);
    }

    /**
     * Handle navigation list on click
     *
     * Get the entry in the nav drawer that was selected and
     * notify the callback what has been clicked
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long elementId) {
        // Only TYPE_ITEM rows are enabled, so the entry here is always a clickable item row.
        final NavigationEntry item = (NavigationEntry) adapterView.getItemAtPosition(position);
        final int id = item.id;

        // The id picks the callback. Category rows pass their Category, index and colour; most
        // other fixed ids map to a NavigationListener.Action constant.
        if(id == R.id.menu_category) {
            mCallBack.onTopCategorySelected((Category) item.dto,item.categoryIndexPosition,item.colorRgb);
        } else if(id == R.id.menu_favorites) {
            mCallBack.onNavigationAction(NavigationListener.Action.FAVORITES);
        } else if(id == R.id.menu_home) {
            mCallBack.onNavigationAction(NavigationListener.Action.HOME);
        } else if(id == R.id.menu_settings) {
            mCallBack.onNavigationAction(NavigationListener.Action.SETTINGS);
        } else if(id == R.id.menu_rate_us) {
            mCallBack.onNavigationAction(NavigationListener.Action.RATE_US);
        }  else if(id == R.id.menu_dev_stats) {
            mCallBack.onNavigationAction(NavigationListener.Action.DEV_STATS);
        }  else if(id == R.id.menu_dev_show_db) {
            mCallBack.onNavigationAction(NavigationListener.Action.DEV_SHOW_DB);
        } else if(id == R.id.menu_dev_clear_images) {
            mCallBack.onNavigationAction(NavigationListener.Action.DEV_CLEAR_IMAGE_CACHE);
        } else if(id == R.id.menu_dev_clear_request_cache) {
            mCallBack.onNavigationAction(NavigationListener.Action.DEV_CLEAR_REQUEST_CACHE);
        } else if(id == R.id.menu_help) {
            mCallBack.onNavigationAction(NavigationListener.Action.TUTORIAL);
        } else {
            // Any row with an unmatched id ends up here. Only an ImprintContent dto leads to a
            // callback, always with isPrice false; other rows do nothing.
            final VmObject obj = item.dto;

            if(obj instanceof ImprintContent) {
                mCallBack.onImprintContentSelected((ImprintContent) obj,false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is set in getView to the row's entry, which identifies the switch. The new
        // checked state is not passed on; the listener receives only the action constant.
        final NavigationEntry entry = (NavigationEntry) buttonView.getTag(R.id.tag_additional);
        final int id = entry.id;

        if(id == R.id.menu_dev_categorytree) {
            mCallBack.onNavigationAction(NavigationListener.Action.TOOGLE_CATEGORY_TREE);
        } else if(id == R.id.menu_dev_mode) {
            mCallBack.onNavigationAction(NavigationListener.Action.DEV_MODE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRequestServiceHelper.onDestroy();
    }

    /**
     * Request the category tree
     */
    private void requestData() {
        final Activity activity = getActivity();

        // Without an activity or a network connection, the request is skipped silently and no
        // error dialog is shown.
        if(activity != null && NetUtils.isNetworkConnected(activity)) {
            mRequestServiceHelper.sendRequest(Request.newBuilder().withCategoryTree().build());
        }
    }

    @Override
    public void handleErrorOnRequest(String errorMessage) {

        // The server message is shown when there is one; a null or empty message falls back to the
        // generic connection error dialog.
        if(StringUtils.isNotEmptyOrNull(errorMessage)) {
            Dialogs.showDialog(errorMessage,getActivity());
        } else {
            Dialogs.showConnectionErrorDialog(getActivity());
        }
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> data) {

        // Results with any other method value are ignored. The rebuild does not use the result
        // object; addCategoriesBlockEntries reads the tree through getCategoryTreeFromMem.
        for(VmBaseResult abs : data) {
            switch (abs.getMethod()) {
                case 12: // category tree result
                    updateUI();
                    break;
            }
        }

    }

    /**
     * type selects the row layout and id selects the click action. A count of -1 hides the
     * counter, a colorRgb of 0 means the default text colour, and dto carries the Category or
     * ImprintContent behind a row.
     */
    public static class NavigationEntry {
        public static final int TYPE_ITEM = 0;
        final static int TYPE_TITLE = 1;
        final static int TYPE_SWITCH = 2;

        public int type;
        public int id;
        public String title;
        public int drawableIcon;
        public int count = -1;
        public boolean isSelected = false;
        public int categoryIndexPosition;
        public VmObject dto;
        public int colorRgb;
    }

    /**
     * Cached views for one row. Item rows fill name, count and background, title rows fill only
     * name, and switch rows fill only toggle.
     */
    static class ViewHolder {
        TextView name;
        TextView count;
        SwitchCompat toggle;
        View background;
    }

    class NavigationAdapter extends BaseAdapter {
        /**
         * View types run from 0 to 2, so three view types are needed for ListView to recycle each
         * row into a view of its own type.
         */
        protected static final int TYPE_MAX_COUNT = NavigationEntry.TYPE_SWITCH + 1;
        /**
         * Taken from the activity when the adapter is built, which is why the adapter is only
         * created in onActivityCreated, when an activity is present.
         */
        LayoutInflater mInflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            return ArrayUtils.size(mNavigationItems);
        }

        @Override
        public Object getItem(int position) {
            return ArrayUtils.getItem(mNavigationItems, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NavigationEntry item = (NavigationEntry) getItem(position);
            // ListView only hands back a recycled convertView of the same view type, so the
            // ViewHolder in its tag has the fields this branch expects.
            final int type = getItemViewType(position);

            switch (type) {
                case NavigationEntry.TYPE_ITEM: {
                    ViewHolder holder;

                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.navigation_listitem, parent, false);
                        holder.name = (TextView) convertView.findViewById(R.id.navigation_item_name);
                        holder.count = (TextView) convertView.findViewById(R.id.navigation_item_count);
                        holder.background = convertView.findViewById(R.id.navigation_item_background);
                        convertView.setTag(holder);

                        // Font
                        if(holder.name != null) {
                            FontUtil.setCustomFont(parent.getContext(), holder.name);
                        }

                        if(holder.count != null) {
                            FontUtil.setCustomFont(parent.getContext(), holder.count);
                        }
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    if(item != null && holder.name != null) {
                        holder.name.setText(item.title);
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(item.drawableIcon, 0, 0, 0);

                        // Only category rows carry a colour. A selected one gets white text on its
                        // colour; an unselected one gets coloured text on white. For example, a
                        // row with colour C and isSelected true shows white text on a C
                        // background.
                        if(item.colorRgb != 0) {
                            int color = item.colorRgb;

                            if(item.isSelected) {
                                holder.name.setTextColor(Color.WHITE);
                                holder.background.setBackgroundColor(color);
                            } else {
                                holder.name.setTextColor(color);
                                holder.background.setBackgroundResource(R.drawable.bg_white);

                            }
                        } else {
                            // Rows without a colour reset both text and background, because a
                            // recycled view may still carry a category row's colours.
                            holder.name.setTextColor(NavigationFragment.this.getResources().getColor(R.color.textcolor));
                            holder.background.setBackgroundResource(R.drawable.bg_white);
                        }

                        if(holder.count != null) {

                            // Counts of 0 or more are shown and the default -1 hides the counter;
                            // only Favorites sets a count.
                            if(item.count >= 0) {
                                holder.count.setVisibility(View.VISIBLE);
                                holder.count.setText(String.valueOf(item.count));
                            } else {
                                holder.count.setVisibility(View.GONE);
                            }

                        }

                    }

                }
                break;
                case NavigationEntry.TYPE_TITLE: {
                    ViewHolder holder;

                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.navigation_titleitem, parent, false);
                        holder.name = (TextView) convertView.findViewById(R.id.navigation_title_text);
                        convertView.setTag(holder);

                        // Font
                        if(holder.name != null) {
                            FontUtil.setCustomFont(parent.getContext(), holder.name);
                        }

                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    if(item != null) {
                        holder.name.setText(item.title);
                    }
                }
                break;
                case NavigationEntry.TYPE_SWITCH: {
                    ViewHolder holder;

                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.navigation_switch, parent, false);
                        holder.toggle = (SwitchCompat) convertView.findViewById(R.id.navigation_item_switch);
                        convertView.setTag(holder);

                        // Font
                        if(holder.toggle != null) {
                            FontUtil.setCustomFont(parent.getContext(), holder.toggle);
                        }
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    if(item != null) {
                        //Remove listener
                        holder.toggle.setOnCheckedChangeListener(null);

                        // Check Value
                        if(item.id == R.id.menu_dev_mode) {
                            // The developer-mode switch shows Config.DEVELOPER_MODE; every other
                            // switch shows Config.TEST_CATEGORY_TREE.
                            holder.toggle.setChecked(Config.DEVELOPER_MODE);
                        } else {
                            holder.toggle.setChecked(Config.TEST_CATEGORY_TREE);
                        }

                        if(TEST_SWITCH_NAME.equals(item.title)) {
                            holder.toggle.setChecked(Config.TEST_CATEGORY_TREE);
                        }

                        // Stores the entry so onCheckedChanged can find which switch changed.
                        holder.toggle.setTag(R.id.tag_additional, item);
                        holder.toggle.setText(item.title);
                        holder.toggle.setCompoundDrawablesWithIntrinsicBounds(item.drawableIcon, 0, 0, 0);

                        // Add listener
                        holder.toggle.setOnCheckedChangeListener(NavigationFragment.this);
                    }

                }
                break;
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Title and switch rows are disabled, so only TYPE_ITEM rows reach onItemClick.
            return getItemViewType(position) == NavigationEntry.TYPE_ITEM;
        }

        @Override
        public int getItemViewType(int position) {
            final NavigationEntry item = (NavigationEntry) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

    }

    /**
     * Chainable setters for the argument flags. Calls on the same keys overwrite each other; for
     * example, withMainBlockShowingHome().withMainBlock() ends with the home row hidden.
     */
    public static class BundleBuilder {

        Bundle mBundle = new Bundle();

        public BundleBuilder withMainBlockShowingHome() {
            mBundle.putBoolean(EXTRA_MAIN,true);
            mBundle.putBoolean(EXTRA_HOME,true);
            return this;
        }

        public BundleBuilder withMainBlock() {
            mBundle.putBoolean(EXTRA_MAIN,true);
            mBundle.putBoolean(EXTRA_HOME,false);
            return this;
        }

        /**
         * The index is compared with each category's position in addCategoriesBlockEntries to
         * decide which row is marked selected.
         */
        public BundleBuilder withCategoriesBlock(int currentNavigationEntryIndex) {
            mBundle.putInt(EXTRA_SELECTED_CATEGORY,currentNavigationEntryIndex);
            mBundle.putBoolean(EXTRA_CATEGORIES,true);
            return this;
        }

        public BundleBuilder withExtraContentBlock() {
            mBundle.putBoolean(EXTRA_CONTENT,true);
            return this;
        }

        public BundleBuilder withDebugModeOn() {
            mBundle.putBoolean(EXTRA_DEBUG,true);
            return this;
        }

        public Bundle build() {
            return mBundle;
        }

        /**
         * Same result as createInstance(build()). Every fragment built this way shares this
         * builder's Bundle.
         */
        public NavigationFragment buildFragment() {
            NavigationFragment f = new NavigationFragment();
            f.setArguments(mBundle);
            return f;
        }
    }
}
