/*
 * Shows an item's images inline in a swipeable pager, with a row of dots beneath it, one per
 * image, where the current dot is fully opaque. Images, start index, item id and tag set come from
 * the newInstance arguments, or from saved state when the fragment is recreated. onResume or
 * setData then sizes the adapter, jumps to the current page and redraws the dots. Forward swipes
 * send tracking tagged with the item id and tag set. A click routed to this fragment asks the host
 * to open full screen at the current image.
 */
package caltavio.android.new_app.NewDetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import caltavio.android.R;
import caltavio.android.model.ItemImages;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.itemdetail.ItemDetailListener;

public class NewItemDetailImagesFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    public final static String TAG = "ITEMDETAILFULL";

    private static final String EXTRA_POS = "position";
    private static final String EXTRA_IMG = "images";
    private static final String EXTRA_ITEMID= "itemid";
    private static final String EXTRA_TAGSET= "tagset";

    private ViewPager mImagePager;
    private ImagePagerAdapter mAdapter;

    private ItemImages[] mImages;
    private int mCurrentImage;
    private long mItemId;
    private int[] mTagSet;
    /**
     * Keeps the raw array read in onCreate so that onSaveInstanceState can write it back. setData
     * replaces mImages but not this field, so saved state carries the images read in onCreate.
     */
    private Parcelable[] parcels = null;

    private ItemDetailListener mCallBack;

    private LinearLayout indicatorContainer;


    public static NewItemDetailImagesFragment newInstance(ItemImages[] images, int currentImagePosition, long itemId, int[]tagSet) {
        Bundle bdl = new Bundle(2);
        bdl.putInt(EXTRA_POS, currentImagePosition);
        bdl.putParcelableArray(EXTRA_IMG, images);
        bdl.putLong(EXTRA_ITEMID, itemId);
        bdl.putIntArray(EXTRA_TAGSET, tagSet);
        NewItemDetailImagesFragment frg = new NewItemDetailImagesFragment();
        frg.setArguments(bdl);
        return frg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallBack = (ItemDetailListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ItemDetailListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = ItemDetailListener.sDummyCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        parcels = null;

        // Saved state takes precedence over the arguments, so a recreated fragment keeps the page
        // the user had reached instead of the start index.
        if (savedInstanceState != null) {
            mCurrentImage = savedInstanceState.getInt(EXTRA_POS);
            parcels = savedInstanceState.getParcelableArray(EXTRA_IMG);
            mItemId = savedInstanceState.getLong(EXTRA_ITEMID);
            mTagSet = savedInstanceState.getIntArray(EXTRA_TAGSET);

        }else {

            Bundle args = getArguments();
            mCurrentImage = args.getInt(EXTRA_POS, 0);
            parcels = args.getParcelableArray(EXTRA_IMG);
            mItemId = args.getLong(EXTRA_ITEMID);
            mTagSet = args.getIntArray(EXTRA_TAGSET);
        }

        if (parcels != null) {
            mImages = new ItemImages[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                mImages[i] = (ItemImages) parcels[i];
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(EXTRA_POS, mCurrentImage);
        // Saves the stored parcelable array, not mImages.
        savedInstanceState.putParcelableArray(EXTRA_IMG, parcels);
        savedInstanceState.putLong(EXTRA_ITEMID, mItemId);
        savedInstanceState.putIntArray(EXTRA_TAGSET,mTagSet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.new_detail_images, container, false);

        mImagePager = (ViewPager) v.findViewById(R.id.detail_viewpager);
        mImagePager.addOnPageChangeListener(this);
        mAdapter = new ImagePagerAdapter(getChildFragmentManager());
        mImagePager.setAdapter(mAdapter);

        indicatorContainer = (LinearLayout) v.findViewById(R.id.indicator);

        return v;
    }

    private void populateData() {
        if (mImages != null) {
            mAdapter.setSize(mImages.length);
            mAdapter.notifyDataSetChanged();
            mImagePager.setCurrentItem(mCurrentImage);
            // An empty array gets no dots.
            if(mImages.length > 0){
                createIndicator(mCurrentImage);
            }
        }
    }

    /**
     * Rebuilds the whole row on each call: one fixed-size dot per image with a right margin, the
     * selected dot opaque and the others at 10% alpha. With three images and selected 1, the row
     * reads faint, full, faint. mImages must be non-null. If the container is missing, the dots
     * are still created but never added.
     */
    public void createIndicator(int selected){

        if (indicatorContainer != null) {
            indicatorContainer.removeAllViews();
        }
        for(int i=0;i<mImages.length;i++){
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams vp = null;
            vp = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.sp_xstandar), (int)getResources().getDimension(R.dimen.sp_xstandar));
            int ivMargin = (int)getResources().getDimension(R.dimen.sp_standar);
            vp.setMargins(0, 0, ivMargin, 0);
            iv.setLayoutParams(vp);
            if(selected == i) {
                iv.setImageResource(R.drawable.ic_lens_black_18dp);
            }else{
                iv.setImageResource(R.drawable.ic_lens_black_18dp);
                iv.setAlpha(0.1f);

            }


            if (indicatorContainer != null) {
                indicatorContainer.addView(iv);
            }
        }

        if (indicatorContainer != null) {
            indicatorContainer.invalidate();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        populateData();
    }

    public void setData(ItemImages[] images, int position) {
        mCurrentImage = position;
        mImages = images;
        if (mImagePager != null) {
            populateData();
        }
    }

    class ImagePagerAdapter extends FragmentStatePagerAdapter {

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
            // Pages use the normal, not the full-screen, image fragment.
            return NewImageDetailFragment.newInstance(mImages[position]);
        }
    }

    public int getCurrentImage() {
        return mCurrentImage;
    }

    @Override
    public void onClick(View v) {
        // Hands the whole image array and the current index to the host so it can open the
        // full-screen view.
        mCallBack.onFullScreenModeOn(mImages, getCurrentImage());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing

    }

    @Override
    public void onPageSelected(int position) {
        // Only forward swipes are tracked, and the comparison needs mCurrentImage to still hold
        // the previous page. The sub-area is that previous index plus one, so a swipe from page 0
        // to page 1 gives "Image_1".
        if(position > mCurrentImage) {
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                            .setType("Click")
                            .setCategory("Swiped")
                            .setDetail("Next_Item_Image")
                            .setArea("Item_Detail")
                            .setSubArea("Image_" + (mCurrentImage + 1))
                            .setTagId(mTagSet)
                            .setItemId(String.valueOf(mItemId))
                            .setCurrentView("ItemDetail")
                            .setTime(System.currentTimeMillis())
            );
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiView")
                    .setAction("swipeImage")
                    .setLabel("itemDetail"));
        }
        mCurrentImage = position;
        mImagePager.setCurrentItem(mCurrentImage);
        // The dots are redrawn on every page change so the opaque dot follows the pager.
        createIndicator(position);
    }
}
