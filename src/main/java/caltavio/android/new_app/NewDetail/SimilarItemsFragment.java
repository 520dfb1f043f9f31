/*
 * Shows a fixed list of similar items in a two-column grid with vertical scrolling turned off. The
 * list comes from the fragment arguments on first creation and from saved state after that, and it
 * is saved again in onSaveInstanceState. The adapter reports clicks back to this fragment. A
 * detail click becomes a navigation list sent to the host activity. A heart click goes to
 * SimilarItemsPresenterImpl, which answers through itemAdded or itemRemoved, each showing a toast.
 */
package caltavio.android.new_app.NewDetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.constants.API;
import caltavio.android.model.Item;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationItemData;
import caltavio.android.new_app.NewGrid.ItemResultFragment;
import caltavio.android.services.NavigationHelper;
import caltavio.android.ui.adapter.NewItemAdapter;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.ui.fragment.itemdetail.ItemDetailListener;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.L;

public class SimilarItemsFragment extends Fragment implements ItemResultFragment.ItemResultEvent, SimilarItemsMVP.View{

    RecyclerView similarItemsGrid;
    NewItemAdapter newItemAdapter;
    public static final String EXTRA_SIMILAR_ITEMS = "_SIMILAR_ITEMS";
    public static final String TAG = "SimilarItemsFragment";
    List<Item> items;
    private SimilarItemsMVP.Presenter presenter;
    private ItemDetailListener mCallBack;

    /**
     * The list is copied into a Parcelable array under EXTRA_SIMILAR_ITEMS; items.size() is
     * called, so the list must not be null.
     */
    public static SimilarItemsFragment newInstance(List<Item> items) {
        SimilarItemsFragment fragment=new SimilarItemsFragment();
        Bundle args=new Bundle();
        args.putParcelableArray(EXTRA_SIMILAR_ITEMS, items.toArray(new Item[items.size()]));

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallBack = (ItemDetailListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement DetailItemListener");
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created on every onCreate, and saved state takes precedence over the
        // arguments when restoring the list.
        presenter = new SimilarItemsPresenterImpl(this);
        if (savedInstanceState != null) {
            Parcelable[] arrayOfParcelable = savedInstanceState.getParcelableArray(EXTRA_SIMILAR_ITEMS);
            items = new ArrayList<Item>();
            // Each saved Parcelable is cast back to Item one at a time, building a new ArrayList.
            for (Parcelable anArrayOfParcelable : arrayOfParcelable) {
                items.add((Item) anArrayOfParcelable);
            }
        } else {
            items = ArrayUtils.asArrayList((Item[]) getArguments().getParcelableArray(EXTRA_SIMILAR_ITEMS));
        }
        // A null list is only logged; nothing else is done here.
        if(items == null) {
            L.d("no items");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArray(EXTRA_SIMILAR_ITEMS, items.toArray(new Item[items.size()]));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.similar_items_layout, container, false);

        similarItemsGrid = (RecyclerView) view.findViewById(R.id.detail_similarity_grid);
        // Two columns; canScrollVertically returns false, so the grid does not scroll vertically
        // by itself.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        similarItemsGrid.setLayoutManager(gridLayoutManager);
        // Passing this fragment makes item and heart clicks from the grid arrive in onItemClick.
        newItemAdapter = new NewItemAdapter(getActivity(), R.layout.new_itemresult_grid_item, R.layout.itemresult_grid_itemdetail, this);
        similarItemsGrid.setAdapter(newItemAdapter);
        newItemAdapter.setItems(items);

        return view;
    }

    @Override
    public void onItemClick(int position, VmObject data, int action) {
        if (data instanceof Item){
            if(action == ItemResultFragment.ACTION_DETAIL) {
                mCallBack.onSimilarItemSelected(
                        NavigationHelper.buildNavigationList(
                                API.GET_ITEMS_BY_SIMILARITY,
                                new NavigationItemData(items.get(position)),
                                ArrayUtils.size(items) * 2,
                                position,
                                items,
                                mCallBack.getTrackingData()
                        )

                );
            }else if(action == ItemResultFragment.ACTION_FAVORITE) {
                onHeartClicked( (Item)data ,position);
            }
        }
    }
    @Override
    public void onHeartClicked(Item item, int position) {
        presenter.onHeartClicked(getContext(), item ,position);
    }

    @Override
    public void itemAdded(int position) {
        L.d("added");
        ToastBuilder.showToast(getContext(),getString(R.string.translations_app_android_favorites_action_add), Toast.LENGTH_SHORT);
    }

    @Override
    public void itemRemoved(int position) {
        L.d("removed");
        ToastBuilder.showToast(getContext(),getString(R.string.translations_app_android_favorites_action_remove), Toast.LENGTH_SHORT);
    }
}
