/*
 * Shared base for the user-space blocks. The static factories choose a subclass and put the block
 * colour in the arguments, plus a title and category position for the most-wanted block. On
 * attach, a block binds to its parent fragment as UserSpaceBlockListener and to the activity as
 * SearchListener. The final onCreate reads the colour, tints a stroke drawable and then calls the
 * initializeOnCreate hook. The final onActivityCreated calls populateData once the view exists;
 * subclasses supply those two hooks plus onCreateView.
 */
package caltavio.android.ui.fragment.user;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.ui.fragment.home.SearchListener;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;

public abstract class UserSpaceBlockBaseFragment extends Fragment implements OnClickListener {

	public static final int TYPE_SEARCHES = 0;
	public static final int TYPE_BANNER = 1;
	public static final int TYPE_RECENT_ITEMS = 2;
	public static final int TYPE_MOST_WANTED_ITEMS = 3;
	protected static final String EXTRA_COLOR = "COLOR";
	protected static final String EXTRA_CONTENT = "DATA";
	protected static final String EXTRA_TITLE = "TITLE";
	protected int mBackgroundColor;
	protected UserSpaceBlockListener mCallback;
	protected SearchListener mSearchCallBack;

	/**
	 * Handles only searches, banner and recent items. Any other type throws,
	 * TYPE_MOST_WANTED_ITEMS included; that block is made by
	 * newMostWantedItemsForCategoryInstance.
	 */
	public static UserSpaceBlockBaseFragment newInstance(final int type, final int backgroundColor) {
		UserSpaceBlockBaseFragment fragment;
		Bundle bdl = new Bundle(1);
		bdl.putInt(EXTRA_COLOR, backgroundColor);
		switch (type) {
			case TYPE_SEARCHES:
				fragment = new UserSpaceBlockRecentSearchesImpl();
				break;
			case TYPE_BANNER:
				fragment = new UserSpaceBlockBannerImpl();
				break;
			case TYPE_RECENT_ITEMS:
				fragment = new UserSpaceBlockRecentItemsImpl();
				break;
			default:
				throw new IllegalStateException("Unknown block type");
		}
		fragment.setArguments(bdl);
		return fragment;
	}

	public static UserSpaceBlockBaseFragment newMostWantedItemsForCategoryInstance(final String title,
			final int categoryPosition, final int backgroundColor) {
		Bundle bdl = new Bundle(3);
		bdl.putInt(EXTRA_COLOR, backgroundColor);
		bdl.putString(EXTRA_TITLE, title);
		bdl.putInt(EXTRA_CONTENT, categoryPosition);
		UserSpaceBlockBaseFragment fragment = new UserSpaceBlockMostWantedProductsInCategoryImpl();
		fragment.setArguments(bdl);
		return fragment;
	}

	/**
	 * Returns null for unknown types.
	 */
	public static String getFragmentTag(int type) {
		String tag;
		switch (type) {
			case TYPE_SEARCHES:
				tag = "searches";
				break;
			case TYPE_BANNER:
				tag = "banner";
				break;
			case TYPE_RECENT_ITEMS:
				tag = "items";
				break;
			case TYPE_MOST_WANTED_ITEMS:
				tag = "wanteditems";
				break;
			default:
				tag = null;
		}
		return tag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Block data comes from the parent fragment, not the activity, so blocks must be
			// nested as child fragments.
			mCallback = (UserSpaceBlockListener) getParentFragment();
		} catch (final ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString() + " must implement UserBlockListener");
		}
		try {
			mSearchCallBack = (SearchListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SearchListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only the block listener is swapped for the no-op; mSearchCallBack keeps the activity
		// reference.
		mCallback = UserSpaceBlockListener.sDummyCallbacks;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mBackgroundColor = args.getInt(EXTRA_COLOR);

		final Resources resources = getResources();
		// Colours the stroke of the bg_bottom_line_thin shape with this block's colour, before the
		// subclass hook runs.
		DrawableUtils.setColorStrokeInResourceShape(resources, R.drawable.bg_bottom_line_thin,
				R.id.shape_decorative_rectangle, mBackgroundColor,
				(int) resources.getDimension(R.dimen.ab_stroke_width_thin));

		initializeOnCreate(args);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		populateData();
	}

	/**
	 * To be used in childs to initialize their members.
	 * 
	 * @param args the fragment arguments
	 */
	protected abstract void initializeOnCreate(final Bundle args);

	public abstract void populateData();

	/**
	 * Leaves the header untouched when the layout has no section header or the title fails
	 * StringUtils.isNotEmptyOrNull. Otherwise the title takes the block colour and the custom
	 * font.
	 */
	protected final void fetchSectionHeader(View parent, String title) {
		View sectionHeader = parent.findViewById(R.id.user_content_sectionheader);
		if (sectionHeader != null) {
			TextView tvTitle = (TextView) sectionHeader.findViewById(R.id.user_content_title);
			if (StringUtils.isNotEmptyOrNull(title)) {
				tvTitle.setTextColor(mBackgroundColor);
				tvTitle.setText(title);
				FontUtil.setCustomFont(parent.getContext(), tvTitle);
			}
		}
	}

	/**
	 * This does nothing until getView() is non-null, so it belongs in populateData or later. When
	 * the button is shown, its clicks go to this fragment's onClick, which subclasses override.
	 */
	protected final void setClearBtnVisibility(boolean showClearBtn) {
		View mainView = getView();
		if (mainView != null) {
			View clearBtn = mainView.findViewById(R.id.user_content_clear_btn);
			if (clearBtn != null) {
				FontUtil.setCustomFont(clearBtn.getContext(), clearBtn);
				if (showClearBtn) {
					clearBtn.setVisibility(View.VISIBLE);
					clearBtn.setOnClickListener(this);
				} else {
					clearBtn.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// NOP
	}
}
