/*
 * Shows a paged tutorial in a centred, shrunk frame. Each id passed to newInstance becomes one
 * ViewPager page, built as a TutorialPageFragment by the inner PagerAdapter. After its first
 * layout the root view resizes itself, and onActivityCreated then wires the pager and the
 * LinePageIndicator. The exit control appears only on the last page. Both close controls report to
 * the hosting activity, which must implement TutorialListener, and pass along the tracking label
 * from the arguments.
 */
package caltavio.android.ui.fragment.tutorial;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.viewpagerindicator.LinePageIndicator;

import caltavio.android.R;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class TutorialFragment extends Fragment implements OnPageChangeListener, OnClickListener {

	public static final String TAG = "Tutorial";
	private static final String EXTRA_CONTEXT = "ctx";
	private static final String EXTRA_TRACKING = "tracking";
	/**
	 * Holds the hosting activity while attached. On detach it is replaced with the no-op
	 * TutorialListener.sDummyCallbacks, so later clicks reach nothing.
	 */
	private TutorialListener mCallback;
	private View mExitLayout;
	private int[] mTutorialPagesIds;
	private ViewPager mViewPager;
	private LinePageIndicator mViewPageIndicator;
	private String mTrackingLabel;

	public static TutorialFragment newInstance(int[] pagesIds, String trackingLabel) {
		Bundle bdl = new Bundle(2);
		bdl.putIntArray(EXTRA_CONTEXT, pagesIds);
		bdl.putString(EXTRA_TRACKING, trackingLabel);
		TutorialFragment f = new TutorialFragment();
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (TutorialListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TutorialListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallback = TutorialListener.sDummyCallbacks;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the instance is retained, the fragment object survives configuration changes,
		// and these argument reads are not repeated on each rotation.
		setRetainInstance(true);
		Bundle args = getArguments();
		mTutorialPagesIds = args.getIntArray(EXTRA_CONTEXT);
		mTrackingLabel = args.getString(EXTRA_TRACKING);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.tutorial_content, container, false);
		
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			// Sizing waits for the first global layout, because getWidth and getHeight are 0 until
			// the view is measured.
			viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					final int windowHeight = view.getHeight();
					final int windowWidth = view.getWidth();

					final int calcWindowWidth;
					final int calcWindowHeight;
					// This is cast to FrameLayout.LayoutParams, so the container this view sits in
					// must hand out that type.
					LayoutParams lp = (LayoutParams) view.getLayoutParams();

					// Landscape keeps the full height and two thirds of the width, e.g. 1200x700
					// becomes 800x700. Portrait takes 90% of each side, e.g. 1000x1600 becomes
					// 900x1440.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						calcWindowHeight = windowHeight;
						calcWindowWidth = (int) (windowWidth * 2 / 3d);
					} else {
						calcWindowWidth = (int) (windowWidth * 0.9f);
						calcWindowHeight = (int) (windowHeight * 0.9f);
					}
					lp.gravity = Gravity.CENTER;
					lp.width = calcWindowWidth;
					lp.height = calcWindowHeight;
					view.setLayoutParams(lp);
					// The listener is removed after the first pass because setLayoutParams
					// triggers another layout, and keeping it would shrink the view again on every
					// pass.
					UiUtil.removeOnGlobalLayoutListener(view.getViewTreeObserver(), this);
				}
			});
		}
		mViewPager = (ViewPager) view.findViewById(R.id.tutorial_viewpager);
		mViewPager.setOnPageChangeListener(this);
		mViewPageIndicator = (LinePageIndicator) view.findViewById(R.id.tutorial_pageindicator);
		TextView notShowAnymoreBtn = (TextView) view.findViewById(R.id.tutorial_not_show);
		notShowAnymoreBtn.setOnClickListener(this);
		mExitLayout = view.findViewById(R.id.tutorial_exit_layout);
		mExitLayout.setOnClickListener(this);
		// Hidden until the last page is selected; onActivityCreated shows it at once when there is
		// at most one page.
		mExitLayout.setVisibility(View.GONE);
		if (!Utils.hasHoneycomb()) {
			View arrow = mExitLayout.findViewById(R.id.tutorial_exit_layout_arrow);
			Animation rotation = UiUtil.createRotateAnimation(90f);
			arrow.setAnimation(rotation);
		}
		FontUtil.setLogoFont(view.getContext(), view);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pages are child fragments, so the adapter uses the child fragment manager.
		PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(adapter);
		// With two or more pages, the indicator is bound to the pager and gets this fragment as
		// its page listener. A single page, or none, hides the indicator and shows the exit
		// control right away.
		if (mTutorialPagesIds.length > 1) {
			mViewPageIndicator.setViewPager(mViewPager);
			mViewPageIndicator.setOnPageChangeListener(this);
		} else {
			mExitLayout.setVisibility(View.VISIBLE);
			mViewPageIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		// NOP
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// NOP
	}

	@Override
	public void onPageSelected(int position) {
		// Only the final index shows the exit control, e.g. with 3 pages only position 2 shows it,
		// and paging back hides it again.
		if (position == mTutorialPagesIds.length - 1) {
			mExitLayout.setVisibility(View.VISIBLE);
		} else {
			mExitLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.tutorial_exit_layout) {
			mCallback.onCloseTutorial(mTrackingLabel);
		} else if (id == R.id.tutorial_not_show) {
			mCallback.onCloseAndNotShowAnymore(mTrackingLabel);
		}
	}

	/**
	 * This is an inner class so it can read mTutorialPagesIds. Each id becomes one page through
	 * TutorialPageFragment.newInstance, which inflates it as a layout resource.
	 */
	public class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mTutorialPagesIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			return TutorialPageFragment.newInstance(mTutorialPagesIds[position]);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
