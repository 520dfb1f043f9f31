/*
 * Shows the home widgets in a RecyclerView and routes user actions from them. onCreateView
 * inflates the layout and creates an empty adapter. onActivityCreated binds the host activity's
 * navigation and debug callbacks and requests home data if none is held. populateData is called
 * from there and from the base class's showData; it fills the adapter and toggles the loading
 * layout. The adapter reports taps through onItemClick and onDebugOptionClick, while the search
 * header views go through onClick.
 */
package caltavio.android.new_app.NewHome.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Banner;
import caltavio.android.model.Brand;
import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.new_app.NewHome.DebugActionsListener;
import caltavio.android.new_app.NewHome.activity.HomeFragmentsNavigation;
import caltavio.android.services.NavigationHelper;
import caltavio.android.ui.adapter.HomeWidgetsAdapter;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.L;
import caltavio.android.util.UiUtil;

public class NewHomeFragmentMobileImpl extends NewHomeFragment implements NewHomeFragment.WidgetEvent, View.OnClickListener {

    private View mProgressBarLayout;
    private RecyclerView homeWidgetList;
    private HomeWidgetsAdapter mAdapter;
    private HomeFragmentsNavigation homeFragmentsNavigation;
    private DebugActionsListener debugActionsListener;
    private ImageView micIcon;
    private ImageView searchIcon;
    private TextView searchHint;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mHomeData and the other fields across configuration
        // changes, so onActivityCreated can skip the request and draw the stored content at once.
        setRetainInstance(true);
        // Because onCreateOptionsMenu clears the menu, this removes the activity's menu items
        // while the fragment is shown.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.new_home_fragment_layout, container, false);

        // Set loading layout
        mProgressBarLayout = v.findViewById(R.id.main_loading_layout);
        homeWidgetList = (RecyclerView) v.findViewById(R.id.home_widgets);

        // Adds the items
        homeWidgetList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data, and populateData supplies home content and favorites
        // once they arrive.
        mAdapter = new HomeWidgetsAdapter(getContext(), null, this);
        homeWidgetList.setAdapter(mAdapter);

        //search hint initialization
        searchIcon = (ImageView) v.findViewById(R.id.search_icon);
        micIcon = (ImageView) v.findViewById(R.id.mic_icon);
        searchHint = (TextView) v.findViewById(R.id.search_header);
        searchIcon.setOnClickListener(this);
        micIcon.setOnClickListener(this);
        searchHint.setOnClickListener(this);

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The host activity must implement both HomeFragmentsNavigation and
            // DebugActionsListener; otherwise the cast failure is logged and rethrown.
            homeFragmentsNavigation = (HomeFragmentsNavigation) getActivity();
            debugActionsListener = (DebugActionsListener) getActivity();
        } catch (ClassCastException cce) {
            L.d(cce.getMessage());
            throw cce;
        }

        // Only a missing home result triggers a request; populateData then shows the progress
        // layout until showData calls it again.
        if (mHomeData == null) {
            newHomeFragmentPresenter.getHomeData();
            mIsWaitingData.set(true);
        }
        populateData();
    }

    /**
     * Update adapter data, and keep or hide progress layout
     */
    public void populateData() {
        if (mHomeData != null) {
            // Update adapter
            if (mAdapter != null) {
                mAdapter.setData(mHomeData, mHomeFavoriteItems);
            }
            // Hide
            UiUtil.viewGone(mProgressBarLayout);
        }
        else {
            UiUtil.viewVisible(mProgressBarLayout);
        }
    }


    public void onResume() {
        super.onResume();
        // Notify data
        if (mAdapter != null) {
            // Redraws the widgets on return to the screen; favorites fetched by the presenter's
            // onResume arrive later through showData.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The mic icon opens search with true, while the search icon and the header open it
            // with false.
            case R.id.mic_icon:
                homeFragmentsNavigation.showSearchFragment(true);
                break;
            case R.id.search_icon:
            case R.id.search_header:
                homeFragmentsNavigation.showSearchFragment(false);
                break;
        }
    }

    public void onItemClick(int position, VmObject data) {
        // Banners and brands open the grid activity for the category they convert to. An Item
        // opens the detail activity with a one-element list holding that item. A null object at
        // RecyclerView.NO_POSITION opens the categories screen, and any other input does nothing.
        if (data instanceof Banner || data instanceof Brand) {
            // Item clicked from banner or brands
            sendIntentNavigation(new NavigationItemResultData(DomainConverter.asCategory(data)), NavigationHelper.getGridActivityClass(getContext()));
        } else if (data instanceof Item) {
            // New list created with the item clicked
            List<Item> itemList = new ArrayList<>(); itemList.add((Item) data);
            // Create list data with just one item to be passed
            NavigationData navData = new NavigationItemData((Item) data);
            sendIntentNavigation(
                    NavigationHelper.buildNavigationList(
                            0,navData,1,0,itemList,new TrackingData()),
                    NavigationHelper.getDetailActivityClass(getContext()));
        } else if (position == RecyclerView.NO_POSITION && data == null) {
            homeFragmentsNavigation.showCategories();
        }
    }

    @Override
    public void onDebugOptionClick(final int action) {
        debugActionsListener.onDebugActionClick(action);
    }

    public RecyclerView getHomeWidgetList() {
        return homeWidgetList;
    }

}
