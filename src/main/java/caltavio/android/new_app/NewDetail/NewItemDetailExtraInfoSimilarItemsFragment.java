/*
 * Shows two tabs in a ViewPager for one item, a list of similar items and a more-info page, with
 * the tab bar tinted by a theme color. The item, the similar-items list and the color come from
 * the arguments on first creation and from the saved state after recreation, and
 * onSaveInstanceState writes them back under the same keys. The inner adapter builds each page's
 * child fragment from those fields, and every page selection sends a click event to
 * ConfigurationService and a uiView event to TrackingService.
 */
package caltavio.android.new_app.NewDetail;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.itemdetail.ItemDetailMoreInfoFragment;
import caltavio.android.util.ArrayUtils;

public class NewItemDetailExtraInfoSimilarItemsFragment extends Fragment{

    public static final String TAG = "NewItemDetailExtraInfoSimilarItemsFragment";
    List<Item> similarItems;
    ViewPager viewPager;
    TabLayout tabLayout;
    ExtraDetailPagerAdapter extraDetailPagerAdapter;
    Item item;
    /**
     * Tab bar background; when the key is absent from the bundle, the ColorizeService default is
     * used.
     */
    int currentThemeColor;

    /**
     * Keys shared by newInstance, onCreate and onSaveInstanceState, so all three must stay in
     * step.
     */
    public static final String EXTRA_ITEM = "_ITEM";
    public static final String EXTRA_SIMILAR_ITEMS = "_SIMILAR_ITEMS";
    public static final String EXTRA_COLOR = "_COLOR";

    public static NewItemDetailExtraInfoSimilarItemsFragment newInstance(List<Item> similarItems, Item item, int color) {
        NewItemDetailExtraInfoSimilarItemsFragment newItemDetailExtraInfoSimilarItemsFragment = new NewItemDetailExtraInfoSimilarItemsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ITEM,item);
        // The list is stored as an Item array, which onCreate turns back into a list.
        args.putParcelableArray(EXTRA_SIMILAR_ITEMS, similarItems.toArray(new Item[similarItems.size()]));
        args.putInt(EXTRA_COLOR,color);
        newItemDetailExtraInfoSimilarItemsFragment.setArguments(args);
        return newItemDetailExtraInfoSimilarItemsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so the values written by
        // onSaveInstanceState are restored after recreation; each element is cast back to Item to
        // rebuild the list.
        if(savedInstanceState != null) {
            Parcelable[] extra_parcelable = savedInstanceState.getParcelableArray(EXTRA_SIMILAR_ITEMS);
            similarItems = new ArrayList<>();
            for(Parcelable p : extra_parcelable) {
                similarItems.add((Item) p);
            }
            item = savedInstanceState.getParcelable(EXTRA_ITEM);
            currentThemeColor = savedInstanceState.getInt(EXTRA_COLOR, ColorizeService.getDefault());
        } else {
            Bundle bundle = getArguments();
            similarItems = ArrayUtils.asArrayList((Item[]) bundle.getParcelableArray(EXTRA_SIMILAR_ITEMS));
            item = bundle.getParcelable(EXTRA_ITEM);
            currentThemeColor = bundle.getInt(EXTRA_COLOR,ColorizeService.getDefault());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same three keys that onCreate reads when savedInstanceState is non-null.
        outState.putParcelable(EXTRA_ITEM, item);
        outState.putParcelableArray(EXTRA_SIMILAR_ITEMS, similarItems.toArray(new Item[similarItems.size()]));
        outState.putInt(EXTRA_COLOR,currentThemeColor);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.new_item_detail_extra_info_similar_items_layout,container,false);
        viewPager = (ViewPager) v.findViewById(R.id.detail_extra_pager);
        tabLayout = (TabLayout) v.findViewById(R.id.pager_tabs);
        // The child fragment manager keeps the page fragments nested under this fragment.
        extraDetailPagerAdapter = new ExtraDetailPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(extraDetailPagerAdapter);
        // Creates one tab per adapter page, titled by getPageTitle, so the tabs follow getCount.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(currentThemeColor);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The two tabs send the same click fields except the detail value and the action,
                // and positions other than 0 and 1 send nothing.
                switch(position) {
                    case ExtraDetailPagerAdapter.SIMILAR_ITEMS_POSITION:
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Click")
                                .setCategory("Opened")
                                .setDetail("Similar_Items")
                                .setArea("Item_Detail")
                                .setSubArea("")
                                .setTagId(new int[]{item.getBrandTagId()})
                                .setItemId(String.valueOf(item.getId()))
                                .setCurrentView("ItemDetail")
                                .setTime(System.currentTimeMillis()));
                        TrackingService.trackEvent(Tracking.acquireEvent()
                                .setCategory("uiView")
                                .setAction("similarItems")
                                .setLabel("itemDetail"));
                        break;
                    case ExtraDetailPagerAdapter.MORE_INFO_POSITION:
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Click")
                                .setCategory("Opened")
                                .setDetail("More_Details")
                                .setArea("Item_Detail")
                                .setSubArea("")
                                .setTagId(new int[]{item.getBrandTagId()})
                                .setItemId(String.valueOf(item.getId()))
                                .setCurrentView("ItemDetail")
                                .setTime(System.currentTimeMillis()));
                        TrackingService.trackEvent(Tracking.acquireEvent()
                                .setCategory("uiView")
                                .setAction("moreDetails")
                                .setLabel("itemDetail"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return  v;
    }


    /**
     * Returns the live list, so changes through it also change what onSaveInstanceState stores.
     */
    public List<Item> getSimilarItems() {
        return similarItems;
    }

    public ExtraDetailPagerAdapter getExtraDetailPagerAdapter() {
        return extraDetailPagerAdapter;
    }

    /**
     * Has a fixed count of two pages at positions 0 and 1; a position outside them gives a null
     * fragment and the title "ERROR".
     */
    class ExtraDetailPagerAdapter extends FragmentStatePagerAdapter {
        public static final int SIMILAR_ITEMS_POSITION = 0;
        public static final int MORE_INFO_POSITION = 1;
        public ExtraDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case SIMILAR_ITEMS_POSITION:
                    // Pages are built from the outer fragment's fields at the moment the pager
                    // first creates them.
                    fragment = SimilarItemsFragment.newInstance(similarItems);
                    break;
                case MORE_INFO_POSITION:
                    fragment =  ItemDetailMoreInfoFragment.newInstance(item);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case SIMILAR_ITEMS_POSITION:
                    title =  getString(R.string.translations_app_android_pad_details_similarItems);
                    break;
                case MORE_INFO_POSITION:
                    title = getString(R.string.translations_app_share_moredetails);
                    break;
                default:
                    title = "ERROR";
                    break;
            }
            return title;
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
