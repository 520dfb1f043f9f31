/*
 * Recently viewed items block: a horizontal RecyclerView of the parent's recent items with a clear
 * button, where the whole block view is hidden when the list is empty. Tapping an item builds a
 * navigation list for the parent, and the clear button asks the parent to clear the history.
 */
package caltavio.android.ui.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.NavigationHelper;
import caltavio.android.ui.adapter.ItemRecyclerAdapter;
import caltavio.android.ui.adapter.ItemRecyclerAdapter.ClickListener;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.FontUtil;

public class UserSpaceBlockRecentItemsImpl extends UserSpaceBlockBaseFragment implements ClickListener {
	private TextView mEmptyContentLayout;
	private RecyclerView mHorListView;

	@Override
	protected void initializeOnCreate(Bundle args) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_content_horlist, container, false);
		
		mHorListView = (RecyclerView) view.findViewById(R.id.user_content);
		mHorListView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mHorListView.setLayoutManager(layoutManager);
		// The list starts hidden and the empty-text view is filled in; populateData decides which
		// of the two to show.
		mHorListView.setVisibility(View.GONE);

		mEmptyContentLayout = (TextView) view.findViewById(R.id.user_content_empty);
		mEmptyContentLayout.setText(getString(R.string.translations_app_share_favorites_listEmpty));

		fetchSectionHeader(view, getString(R.string.translations_app_share_userspace_lastViewedProducts));
		return view;
	}

	@Override
	public void populateData() {
		Activity activity = getActivity();
		if (activity != null) {
			List<Item> items = mCallback.getRecentItems();
			// A non-empty list shows the block and the clear button and hides the empty text.
			// Otherwise the block view is hidden, while the empty-text view is still made visible
			// and given the custom font. Each non-empty call builds a new adapter.
			if (ArrayUtils.size(items) > 0) {
				if (getView() != null) {
					getView().setVisibility(View.VISIBLE);
				}
				// Showing the clear button is also what registers this fragment as its click
				// listener.
				setClearBtnVisibility(true);
				mEmptyContentLayout.setVisibility(View.GONE);
				ItemRecyclerAdapter adapter = new ItemRecyclerAdapter(activity, R.layout.itemresult_grid_item_noname,
						mBackgroundColor, this);
				mHorListView.setVisibility(View.VISIBLE);
				mHorListView.setAdapter(adapter);
				adapter.setItems(items);
			} else {
				if (getView() != null) {
					getView().setVisibility(View.GONE);
				}
				setClearBtnVisibility(false);
				mHorListView.setVisibility(View.GONE);
				mEmptyContentLayout.setVisibility(View.VISIBLE);
				FontUtil.setCustomFont(activity, mEmptyContentLayout);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Overrides the base no-op; only the clear button is handled.
		int viewId = v.getId();
		if (viewId == R.id.user_content_clear_btn) {
			mCallback.onClearRecentItems();
		}
	}

	@Override
	public void onItemClick(Item item, int position, View v) {
		// Unlike the most-wanted block, the count passed is the plain list size (e.g. 5 items give
		// 5). The mode is 14, and the category is a fixed one named "Most wanted" with an empty id
		// array.
		List<Item> items = new ArrayList<Item>(20);
		items.addAll(((ItemRecyclerAdapter) mHorListView.getAdapter()).getItems());

		// 14: navigation bundle mode for recently viewed items
		NavigationListStateData listData = NavigationHelper.buildNavigationList(
				14, new NavigationItemResultData(DomainConverter.asCategory(
						"Most wanted", ArrayUtils.EMPTY_INT_ARRAY)), ArrayUtils.size(items), position,
				items, new TrackingData());
		mCallback.onItemSelected(listData, "userSpaceRecentItemList");
	}
}
