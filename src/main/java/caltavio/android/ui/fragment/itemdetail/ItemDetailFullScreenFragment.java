/*
 * Shows an item's images full screen in a ViewPager with a line page indicator, one full-screen
 * ImageDetailFragment per page. The images and starting page come from the arguments or from
 * setData, and populateData pushes them into the adapter and indicator on every resume, and from
 * setData once the view exists. mCurrentImage follows page selection, and a tap on the close view
 * or an image reports it to the host activity through ItemDetailListener. After detach, the no-op
 * callbacks replace the activity so late taps call nothing.
 */
package caltavio.android.ui.fragment.itemdetail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.LinePageIndicator;

import caltavio.android.R;
import caltavio.android.model.ItemImages;

/**
 * This class is to show item images on Full Screen Mode
 *
 */
public class ItemDetailFullScreenFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private static final String EXTRA_IMG = "images";
    private static final String EXTRA_POS = "position";
    public static final String TAG = "ITEMDETAILFULL";

    /**
     * Page shown; starts from the arguments and is updated by onPageSelected and setData.
     */
    private int mCurrentImage = 0; // default will be 0

    private ItemImages[] mImages;
    private ImagePagerAdapter mAdapter;
    private ViewPager mImagePager;
    private LinePageIndicator mLinePageIndicator;

    private ItemDetailListener mCallBack;

    /**
     * images may be null; then no pages appear until setData supplies an array.
     */
    public static ItemDetailFullScreenFragment newInstance(ItemImages[] images, int currentImagePosition)
    {
        Bundle bdl = new Bundle(2);
        bdl.putInt(EXTRA_POS, currentImagePosition);
        bdl.putParcelableArray(EXTRA_IMG, images);

        ItemDetailFullScreenFragment frg = new ItemDetailFullScreenFragment();
        frg.setArguments(bdl);

        return frg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallBack = (ItemDetailListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ItemDetailListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Swapped for no-op callbacks so a click arriving after detach reaches nothing on the old
        // activity.
        mCallBack = ItemDetailListener.sDummyCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The retained instance keeps mImages and mCurrentImage across configuration
        // changes. The view and its adapter are rebuilt in onCreateView.
        setRetainInstance(true);

        Bundle args = getArguments();
        mCurrentImage = args.getInt(EXTRA_POS, 0);

        // A Bundle returns the array as Parcelable[], so each element is cast into a new
        // ItemImages array.
        Parcelable[] parcels = args.getParcelableArray(EXTRA_IMG);

        if (parcels != null)
        {
            mImages = new ItemImages[parcels.length];
            for (int i = 0; i < parcels.length; i++)
            {
                mImages[i] = (ItemImages) parcels[i];

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.detail_fullscreen, container, false);

        // The child fragment manager makes each page's parent this fragment, and since this is a
        // click listener, ImageDetailFragment routes image taps to onClick.
        mAdapter = new ImagePagerAdapter(getChildFragmentManager());

        mImagePager = (ViewPager) v.findViewById(R.id.detail_viewpager);
        mImagePager.setOnPageChangeListener(this);
        mImagePager.setAdapter(mAdapter);

        mLinePageIndicator = (LinePageIndicator) v.findViewById(R.id.detail_pageindicator);
        mLinePageIndicator.setViewPager(mImagePager);
        mLinePageIndicator.setOnPageChangeListener(this);

        View closeView = v.findViewById(R.id.detailimage_image_close);
        closeView.setOnClickListener(this);

        return v;
    }

    /**
     * Does nothing until an array exists; the size is set before notifyDataSetChanged so the pager
     * sees the new count, then the saved page is selected and the indicator redrawn.
     */
    private void populateData() {

        if (mImages != null) {

            mAdapter.setSize(mImages.length);
            mAdapter.notifyDataSetChanged();

            mImagePager.setCurrentItem(mCurrentImage);
            mLinePageIndicator.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a view rebuilt after a configuration change gets the retained
        // images and page back.
        populateData();

    }

    /**
     * Replaces images and page; if the view does not exist yet, onResume applies them later.
     */
    public void setData(ItemImages[] images, int position)
    {
        mCurrentImage = position;
        mImages = images;

        if (mImagePager != null) {

            populateData();

        }
    }

    public int getCurrentImage() {
        return mCurrentImage;
    }

    @Override
    public void onClick(View v)
    {

        // Passes the visible page so the host can show the same image after leaving full screen.
        mCallBack.onFullScreenModeOff(mCurrentImage);

    }

    /**
     * The page count is held separately and stays 0 until populateData calls setSize, so the pager
     * shows no pages before that.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private int mSize = 0;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setSize(int size) {
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets a new full-screen ImageDetailFragment for its image.
            return ImageDetailFragment.newInstanceInFullScreenMode(mImages[position]);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps mCurrentImage in step with swipes so onClick and getCurrentImage report the
        // visible page.
        mCurrentImage = position;

        mImagePager.setCurrentItem(mCurrentImage);
    }

}
