/*
 * Most-wanted block for one category. It shows the parent's items for a category index in a
 * horizontal RecyclerView under the given title, and turns an item tap into a navigation list
 * handed back to the parent.
 */
package caltavio.android.ui.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.ui.adapter.ItemRecyclerAdapter;
import caltavio.android.ui.adapter.ItemRecyclerAdapter.ClickListener;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DomainConverter;

public class UserSpaceBlockMostWantedProductsInCategoryImpl extends UserSpaceBlockBaseFragment implements ClickListener {

	private String mBlockTitle;
	private RecyclerView mHorListView;
	private int mCategoryPosition;
	private Category mCategory;

	@Override
	protected void initializeOnCreate(final Bundle args) {
		mBlockTitle = args.getString(EXTRA_TITLE);
		mCategoryPosition = args.getInt(EXTRA_CONTENT);
		// mCategory stays null when the category tree is not held in memory. onItemClick then
		// falls back to a category that DomainConverter builds from empty arguments.
		VmCategoryTreeResult tree = ConfigurationService.get(getActivity()).getRequestService().getCategoryTreeFromMem();
		if (tree != null) {
			mCategory = ArrayUtils.getItemOrNull(tree.getTree(), mCategoryPosition);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_content_horlist, container, false);
		mHorListView = (RecyclerView) v.findViewById(R.id.user_content);
		// Fixed size tells the RecyclerView that changes to its items do not alter its own size.
		mHorListView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mHorListView.setLayoutManager(layoutManager);

		fetchSectionHeader(v, mBlockTitle);
		return v;
	}

	@Override
	public void populateData() {
		Activity activity = getActivity();
		if (activity != null) {
			// A null list leaves the RecyclerView without an adapter. Otherwise each call creates
			// a fresh adapter with the block colour and this fragment as click listener.
			List<Item> items = mCallback.getMostWantedItemsInCategory(mCategoryPosition);
			if (items != null) {
				ItemRecyclerAdapter adapter = new ItemRecyclerAdapter(activity, R.layout.itemresult_grid_item_noname,
						mBackgroundColor, this);
				mHorListView.setAdapter(adapter);
				adapter.setItems(items);
			}
		}

	}

	@Override
	public void onItemClick(Item item, int position, View v) {
		NavigationData navData;
		if (mCategory != null) {
			navData = new NavigationItemResultData(mCategory);
		} else {
			navData = new NavigationItemResultData(DomainConverter.asCategory("", ArrayUtils.EMPTY_INT_ARRAY));
		}
		// The adapter's items are copied into a new list, where 20 is only the starting capacity.
		// The count passed next is twice the list size, e.g. 5 items give 10.
		List<Item> items = new ArrayList<Item>(20);
		items.addAll(((ItemRecyclerAdapter) mHorListView.getAdapter()).getItems());

		// 8: navigation bundle mode for most wanted items
		NavigationListStateData listData = NavigationHelper.buildNavigationList(
				8, navData, ArrayUtils.size(items) * 2, position,
				items, new TrackingData());
		mCallback.onItemSelected(listData, "userSpaceMostWantedItemList");
	}
}
