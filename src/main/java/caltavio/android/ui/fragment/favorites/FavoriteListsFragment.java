/*
 * Shows the favorite lists in a grid and lets the user select them for renaming or deleting
 * through a support action mode. Its data comes from the parent fragment, which must implement
 * Listener: populate() pulls the list/item pairs from it and builds either a tablet list adapter
 * or a phone tile adapter. The options menu, the edit button and long clicks start mActionMode and
 * set the shared mIsInSelectionMode flag, after which taps toggle entries instead of opening
 * lists. ActionModeCallback reads the adapter's selection to set the title and decide which
 * actions show, and the chosen actions go back to the parent through Listener.
 */
package caltavio.android.ui.fragment.favorites;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.activity.AbstractBaseActivity;
import caltavio.android.ui.adapter.FavoriteListsAdapter;
import caltavio.android.ui.adapter.FavoriteListsSimpleListAdapter;
import caltavio.android.ui.adapter.FavoriteListsTileAdapter;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class FavoriteListsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	/**
	 * Contract for the parent fragment: the fragment reads its data through
	 * getFavoriteListAndItems() and passes user actions back through the other methods instead of
	 * acting on the lists itself.
	 */
	public interface Listener {
		List<Pair<VmList, List<Item>>> getFavoriteListAndItems();

		void onDeleteFavoriteList(String listTitle);
		void onRenameList(String listTitle);
		void onCreateNewList();
		void onSelectFavoriteList(VmList vmList);
		void onFavoriteListsActionModeChanged(boolean isActive);
	}

	/**
	 * The only argument says whether the fragment adds an options menu. onCreate reads the
	 * argument bundle without a null check, so instances need to come from here.
	 */
	public static FavoriteListsFragment newInstance(boolean showOptionsMenu) {
		final Bundle bdl = new Bundle(1);
		bdl.putBoolean(ARG_SHOW_MENU, showOptionsMenu);
		final FavoriteListsFragment frg = new FavoriteListsFragment();
		frg.setArguments(bdl);
		return frg;
	}
	private static final String ARG_SHOW_MENU = "menu"; //$NON-NLS$

	private GridView mGridView;
	private FavoriteListsAdapter mAdapter;
	private ProgressBar mProgressBar;
	private int mCurrentThemeColor;
	private Listener mCallBack;
	/**
	 * True while taps toggle selection instead of opening a list; it is reset in onCreate and
	 * onDestroyActionMode.
	 */
	private boolean mIsInSelectionMode;
	/**
	 * Non-null while the contextual action bar is shown; it is set by startSupportActionMode and
	 * onCreateActionMode and cleared in onDestroyActionMode.
	 */
	private ActionMode mActionMode;
	private final ActionMode.Callback mActionModeCallback = new ActionModeCallback();
	/**
	 * Last tapped grid position, which the edit button preselects; it starts at 0.
	 */
	private int selectedListPosition = 0;

	@Override
	public final void onAttach(Context activity) {
		super.onAttach(activity);
		// The listener is the parent fragment, not the host activity, so a parent of the wrong
		// type fails here with a ClassCastException.
		try {
			this.mCallBack = (Listener) getParentFragment();

		} catch (final ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString() + " must implement ItemResultListener"); //$NON-NLS$
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached fragment keeps no reference to its parent;
		// onFavoriteListsActionModeChanged checks for this null.
		this.mCallBack = null;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bdl = getArguments();
		final boolean showOptionsMenu = bdl.getBoolean(ARG_SHOW_MENU);
		setHasOptionsMenu(showOptionsMenu);

		// Read once per creation and passed to every adapter that populate() builds.
		this.mCurrentThemeColor = ColorizeService.getFavoritesColor();
		this.mIsInSelectionMode = false;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.favorite_list, container, false);

		this.mGridView = (GridView) v.findViewById(R.id.favorite_grid);
		this.mGridView.setOnItemClickListener(this);
		this.mGridView.setOnItemLongClickListener(this);
		this.mProgressBar = (ProgressBar) v.findViewById(R.id.favorite_progressBar);

		// The edit and add buttons may be absent from the inflated layout, so a listener is
		// attached only to a button that is found; both lead to onClick.
		final View editBtn = v.findViewById(R.id.favorite_list_edit_btn);
		if (editBtn != null) {
			editBtn.setOnClickListener(this);
		}
		final View addBtn = v.findViewById(R.id.favorite_list_add_btn);
		if (addBtn != null) {
			addBtn.setOnClickListener(this);
		}

		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Deferred until here because populate() needs getActivity() as well as the views built in
		// onCreateView.
		populate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Facebook tracking
		TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
	}

	/**
	 * Can be called again to rebuild the adapter from the parent's current data; it does nothing
	 * until the activity and both views exist.
	 */
	public void populate() {
		final AbstractBaseActivity activity = (AbstractBaseActivity) getActivity();
		if (activity != null && mProgressBar != null && mGridView != null) {
			final List<Pair<VmList, List<Item>>> favoriteLists = this.mCallBack.getFavoriteListAndItems();
			// With at least one list, a new adapter replaces the old one. With none, the grid is
			// emptied and the progress bar is shown instead.
			if (ArrayUtils.size(favoriteLists) > 0) {
				mProgressBar.setVisibility(View.GONE);
				// Tablets get the simple list adapter and other devices the tile adapter;
				// setSelectedPosition only works with the former.
				this.mAdapter = Utils.isTablet(activity) ?
						(new FavoriteListsSimpleListAdapter(activity, this.mCurrentThemeColor, false, false)) :
				 		(new FavoriteListsTileAdapter(activity, this.mCurrentThemeColor, false, true));
				// Applying the current flag means a rebuild while the action mode is open keeps
				// the new adapter in selection mode.
				this.mAdapter.selectionMode(this.mIsInSelectionMode);
				mGridView.setAdapter(this.mAdapter);
				this.mAdapter.setData(favoriteLists);
			}
			else {
				mGridView.setAdapter(null);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			// Rebuilding the menu lets onCreateOptionsMenu count the lists again to decide whether
			// the edit item shows.
			activity.supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Only the tablet list adapter keeps a permanent selection. With the tile adapter, or before
	 * populate() has built an adapter, this does nothing.
	 */
	public void setSelectedPosition(final int selectedPosition) {
		if (this.mAdapter instanceof FavoriteListsSimpleListAdapter) {
			((FavoriteListsSimpleListAdapter) this.mAdapter).setPermanentSelectedPositionAndNotifyChanges(selectedPosition);
			this.mGridView.setSelection(selectedPosition);
		}
	}

	////////////
	// ACTIONS
	// menu
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_favorites_list, menu);
		final MenuItem editItem = menu.findItem(R.id.menu_edit);
		// The edit item is hidden with zero or one list and shown from two lists on. The count
		// comes from FavoritesService, not from the Listener data used by populate().
		if (ArrayUtils.size(FavoritesService.getInstance().getFavoriteLists()) <= 1) {
			editItem.setVisible(false);
		}
		else {
			editItem.setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		final int id = item.getItemId();

		if (id == R.id.menu_edit) {
			// mActionMode is already set when onEditAction runs next, so that call only
			// invalidates the mode, which reruns onPrepareActionMode.
			this.mIsInSelectionMode = true;
			this.mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this.mActionModeCallback);
			 UiUtil.removeActionModeCloseButtonText(getActivity());
			onEditAction();

		} else if (id == R.id.menu_new) {
			onAddAction();

		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Starts the action mode if none is open. Otherwise it invalidates the mode so
	 * onPrepareActionMode refreshes the title and the visibility of the actions.
	 */
	private void onEditAction() {
		if (this.mActionMode == null) {
			this.mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this.mActionModeCallback);
			UiUtil.removeActionModeCloseButtonText(getActivity());
			
		} else {
			this.mActionMode.invalidate();
		}
	}

	private void onAddAction() {
		this.mCallBack.onCreateNewList();
	}

	// additional buttons
	@Override
	public void onClick(final View v) {
		final int id = v.getId();

		if (id == R.id.favorite_list_edit_btn) {
			onEditAction();
			this.mIsInSelectionMode = true; // manually setting, otherwise onItemClick() will not work correctly
			// Because selectedListPosition starts at 0, nothing is preselected until a list at
			// position 1 or later has been tapped, and position 0 is never preselected here.
			if (selectedListPosition > 0) {
				mAdapter.toggleSelection(selectedListPosition);
				if (this.mActionMode != null) {
					this.mActionMode.invalidate();
				}
			}

		} else if (id == R.id.favorite_list_add_btn) {
			onAddAction();
		}
	}

	/////////////////////
	// CONTEXT MENU
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		// Stored before the branch, so taps made in selection mode also change what the edit
		// button preselects.
		this.selectedListPosition = position;

		// In selection mode a tap only toggles that entry and refreshes the action mode's title
		// and buttons.
		if(this.mIsInSelectionMode) {
			this.mAdapter.toggleSelection(position);
			if (this.mActionMode != null) {
				this.mActionMode.invalidate();
			}

			return;
		}

		// Outside selection mode, an entry holding a VmList opens that list. Anything else at the
		// position, null included, asks the parent for a new list.
		final Object obj = parent.getItemAtPosition(position);
		if (obj instanceof Pair<?,?> && ((Pair<?, ?>) obj).first instanceof VmList) {
			this.mCallBack.onSelectFavoriteList((VmList) ((Pair<?, ?>) obj).first);

			return;
		}
		this.mCallBack.onCreateNewList();
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// While already selecting, the long press is reported as unhandled.
		if(this.mIsInSelectionMode) {
			return false;
		}

		// This stays true even when the entry holds no list and nothing starts.
		boolean handled = true;
		final Object obj = parent.getItemAtPosition(position);
		if (obj instanceof Pair<?,?> && ((Pair<?, ?>) obj).first instanceof VmList) {
			// The default list is never toggled, but the action mode still starts.
			// onPrepareActionMode then sees zero selected and hides remove and edit.
			if (!FavoritesService.isDefaultFavoriteList((VmList) ((Pair<?, ?>) obj).first)) {
				this.mAdapter.toggleSelection(position);
			}
			this.mIsInSelectionMode = true;
			this.mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this.mActionModeCallback);
			 UiUtil.removeActionModeCloseButtonText(getActivity());
		}

		return handled;
	}

	/**
	 * Runs when the action mode starts and ends. It hides the control bar while the mode is active
	 * and notifies the parent, which may already have detached, hence the null check.
	 */
	private void onFavoriteListsActionModeChanged(final boolean enabled) {
		// hide control view on action mode start, show on stop
		final View controlView = (getView() != null) ? getView().findViewById(R.id.favorite_list_control) : null;
		if (controlView != null) {
			UiUtil.viewVisibility(controlView, !enabled);
		}

		if (this.mCallBack != null) {
			this.mCallBack.onFavoriteListsActionModeChanged(enabled);
		}
	}

	/**
	 * Each method reaches the fragment's state through FavoriteListsFragment.this.
	 */
	private final class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			// Set here too because onCreateActionMode runs inside startSupportActionMode, before
			// that call's return value is assigned.
			FavoriteListsFragment.this.mActionMode = mode;
			mode.getMenuInflater().inflate(R.menu.context_favorites_list, menu);
			onFavoriteListsActionModeChanged(true);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			// populate() creates an adapter only when lists exist, so without one the mode is not
			// prepared.
			if (FavoriteListsFragment.this.mAdapter == null) {
				return false;
			}
			FavoriteListsFragment.this.mIsInSelectionMode = true;
			FavoriteListsFragment.this.mAdapter.selectionMode(true);

			final List<VmList> selectedLists = FavoriteListsFragment.this.mAdapter.getSelectedData();
			final int itemsChecked = ArrayUtils.size(selectedLists);

			// Remove and edit act only on the first selected list, so both hide when nothing is
			// selected or when that list is the default one. For example, one custom list selected
			// gives the single-count title with both actions shown.
			final boolean hideItems = itemsChecked == 0 || FavoritesService.isDefaultFavoriteList(selectedLists.get(0));
			if (itemsChecked == 0) {
				mode.setTitle(getString(R.string.translations_app_share_favorites_selectionCountZero));
			}
			else if (itemsChecked == 1) {
				// The translated strings mark the count with %@, which is filled by a plain
				// replace instead of String.format.
				mode.setTitle(getString(R.string.translations_app_share_favorites_selectionCountSingle).replace("%@", String.valueOf(itemsChecked)));
			}
			else {
				mode.setTitle(getString(R.string.translations_app_share_favorites_selectionCount).replace("%@", String.valueOf(itemsChecked)));
			}

			final MenuItem itemRemove = menu.findItem(R.id.menu_remove);
			final MenuItem itemEdit = menu.findItem(R.id.menu_edit);
			if (hideItems) {
				itemRemove.setVisible(false);
				itemEdit.setVisible(false);
			}
			else {
				itemRemove.setVisible(true);
				itemEdit.setVisible(true);
			}

			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			boolean handled = false;

			final int id = item.getItemId();
			if (id == R.id.menu_remove) { // delete pressed
				// Only the first selected list is deleted, and only if it is not the default list;
				// the click counts as handled either way.
				final VmList list = FavoriteListsFragment.this.mAdapter != null ? ArrayUtils.getItemOrNull(FavoriteListsFragment.this.mAdapter.getSelectedData(), 0) : null;
				if (list != null && !FavoritesService.isDefaultFavoriteList(list)) {
					FavoriteListsFragment.this.mCallBack.onDeleteFavoriteList(list.getTitle());
				}
				handled = true;
			}
			else if (id == R.id.menu_edit) { // edit pressed
				// Renaming follows the same rule: the first selected list only, and never the
				// default one.
				final VmList list = FavoriteListsFragment.this.mAdapter != null ? ArrayUtils.getItemOrNull(FavoriteListsFragment.this.mAdapter.getSelectedData(), 0) : null;
				if (list != null && !FavoritesService.isDefaultFavoriteList(list)) {
					FavoriteListsFragment.this.mCallBack.onRenameList(list.getTitle());
				}
				handled = true;
			}

			return handled;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Selection ends whichever way the mode closes, and the adapter and flags are reset
			// before the parent is told, so the control bar reappears.
			FavoriteListsFragment.this.mIsInSelectionMode = false;
			if (FavoriteListsFragment.this.mAdapter != null) {
				FavoriteListsFragment.this.mAdapter.selectionMode(false);
			}
			FavoriteListsFragment.this.mActionMode = null; // clear action mode
			onFavoriteListsActionModeChanged(false);
		}
	}
}
