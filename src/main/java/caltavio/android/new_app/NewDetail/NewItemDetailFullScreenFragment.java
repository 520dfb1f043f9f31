/*
 * Shows an item's images full screen in a swipeable pager, with a strip of tappable thumbnails
 * beneath it when there is more than one image. The images and start index arrive through the
 * newInstance arguments or later through setData. onResume or setData then sizes the pager adapter
 * and jumps to mCurrentImage. Swipes and thumbnail taps both pass through onPageSelected, which
 * keeps the highlighted thumbnail and mCurrentImage in step, and both send tracking events. The
 * close button hands mCurrentImage back to the host through ItemDetailListener.
 */
package caltavio.android.new_app.NewDetail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import caltavio.android.R;
import caltavio.android.model.ItemImages;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.itemdetail.ItemDetailListener;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.UiUtil;

public class NewItemDetailFullScreenFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    public final static String TAG = "ITEMDETAILFULL";

    private static final String EXTRA_POS = "position";
    private static final String EXTRA_IMG = "images";

    private ViewPager mImagePager;
    private ImagePagerAdapter mAdapter;

    private ItemImages[] mImages;
    /**
     * Index of the image on screen, read by the close button, the thumbnail highlight and
     * populateData. selectImagePosition treats it as the previously selected index, so it may only
     * change after that method has deselected the old thumbnail.
     */
    private int mCurrentImage;

    private LinearLayout mThumbnailGallery;
    /**
     * Holds one weak reference per thumbnail, in image order, so entry i matches view tag i and
     * pager page i. get() can return null, which is why every lookup is null-checked.
     */
    private ArrayList<WeakReference<View>> mThumbnailViews;

    /**
     * Host callback; on detach it is replaced by the dummy callbacks so that later calls do not go
     * to the detached host.
     */
    private ItemDetailListener mCallBack;

    /**
     * Stores the images and start index as arguments, which onCreate reads back. The position must
     * lie inside the array because the thumbnail strip indexes its views by it.
     */
    public static NewItemDetailFullScreenFragment newInstance(ItemImages[] images, int currentImagePosition) {
        Bundle bdl = new Bundle(2);
        bdl.putInt(EXTRA_POS, currentImagePosition);
        bdl.putParcelableArray(EXTRA_IMG, images);
        NewItemDetailFullScreenFragment frg = new NewItemDetailFullScreenFragment();
        frg.setArguments(bdl);
        return frg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ItemDetailListener; any other host fails here with
            // a message naming it.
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

        // A retained instance keeps its fields across configuration changes. onCreate runs once,
        // but onCreateView runs again and binds the new pager to a new adapter.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Falls back to the first image when no position was stored.
        mCurrentImage = args.getInt(EXTRA_POS, 0);

        // The array comes back typed Parcelable[], so each element is cast on its own instead of
        // casting the array. A null array leaves mImages null, and populateData then does nothing.
        Parcelable[] parcels = args.getParcelableArray(EXTRA_IMG);
        if (parcels != null) {
            mImages = new ItemImages[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                mImages[i] = (ItemImages) parcels[i];
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.new_detail_fullscreen, container, false);

        mImagePager = (ViewPager) v.findViewById(R.id.detail_viewpager);
        mImagePager.addOnPageChangeListener(this);
        // A new adapter starts with size 0, so the pager shows nothing until populateData sets the
        // real count in onResume or setData.
        mAdapter = new ImagePagerAdapter(getChildFragmentManager());
        mImagePager.setAdapter(mAdapter);

        mThumbnailGallery = (LinearLayout) v.findViewById(R.id.detail_thumbnail_layout);
        if (mThumbnailGallery != null) {
            mThumbnailGallery.setVisibility(View.VISIBLE);
        }

        // With one image or fewer no thumbnail strip is built.
        if (mThumbnailGallery != null && ArrayUtils.size(mImages) > 1) {
            populateThumbnailGallery(getActivity(), mImages);
        }

        View closeView = v.findViewById(R.id.detailimage_image_close);
        closeView.setOnClickListener(this);

        return v;
    }

    /**
     * The size must be set before notifyDataSetChanged so that getCount reports the new length.
     * setCurrentItem comes last so the pager already has that page to move to.
     */
    private void populateData() {
        if (mImages != null) {
            mAdapter.setSize(mImages.length);
            mAdapter.notifyDataSetChanged();
            mImagePager.setCurrentItem(mCurrentImage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        populateData();
    }

    /**
     * This may be called before the view exists. The values are then kept and applied in onResume.
     * The thumbnail strip is rebuilt here when the view exists.
     */
    public void setData(ItemImages[] images, int position) {
        mCurrentImage = position;
        mImages = images;
        if (mImagePager != null) {
            if (mThumbnailGallery != null && ArrayUtils.size(mImages) > 1) {
                populateThumbnailGallery(getActivity(), mImages);
            }
            populateData();
        }
    }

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
            // Each page builds a new full-screen image fragment for its entry. The pager only asks
            // for positions below getCount, so mImages must hold at least mSize entries.
            return NewImageDetailFragment.newInstanceInFullScreenMode(mImages[position]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detailimage_image_close:
                // Reports which image was showing so the host can return to it when leaving full
                // screen.
                mCallBack.onFullScreenModeOff(mCurrentImage);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires only at whole-page offsets, so the scroll frames between them send nothing. The
        // position builds the sub-area; for example, page 2 gives "Image_2".
        if (positionOffset == 0 || positionOffset == 1) {
            // Only call event when end of swipe or start (direction change)
            TrackingService.trackEvent(Tracking.acquireEvent()
                        .setCategory("uiView")
                        .setAction("swipeImage")
                        .setLabel("itemDetail"));
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Swiped")
                    .setDetail("Full_Screen_Item_Image")
                    .setArea("Item_Detail")
                    .setSubArea("Image_" + position)
                    .setTagId(new int[0])
                    .setItemId("") //no need send itemid
                    .setCurrentView("ItemDetail")
                    .setTime(System.currentTimeMillis())
            );
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Must run before mCurrentImage is overwritten, because it deselects the thumbnail at the
        // old index. For a swipe from page 1 to page 3, thumbnail 1 loses its highlight and
        // thumbnail 3 gains it.
        selectImagePosition(position);
        mCurrentImage = position;
        // After a swipe the pager is already on this page; after a thumbnail tap this call is what
        // moves it.
        mImagePager.setCurrentItem(mCurrentImage);
    }

    /**
     * This method updates what the user is currently looking at in the
     * thumbnail gallery.
     *
     * @param position zero based index of the current image the user is viewing.
     */
    private void selectImagePosition(int position) {
        if (mThumbnailViews != null) {
            // mCurrentImage must be a valid index into the thumbnail list (0 to size-1), or this
            // lookup throws.
            View oldView = mThumbnailViews.get(mCurrentImage).get();
            if (oldView != null) {
                oldView.setSelected(false);
            }
            View newView = mThumbnailViews.get(position).get();
            if (newView != null) {
                newView.setSelected(true);
            }
        }
        mCurrentImage = position;
    }

    /**
     * This method dynamically populates the thumbnail gallery.
     */
    private void populateThumbnailGallery(Activity activity,
                                          ItemImages[] images) {
        LayoutInflater inflater = activity.getLayoutInflater();
        int size = images.length;

        // Remove all views before rebuilding
        mThumbnailGallery.removeAllViews();

        // The list is replaced as a whole so its indexes match the new image array.
        mThumbnailViews = new ArrayList<WeakReference<View>>(size);

        Resources resources = getResources();

        @SuppressWarnings("deprecation")
        Drawable mSelectedAndPressedDrawable = resources.getDrawable(
                R.drawable.bg_gray);

        @SuppressWarnings("deprecation")
        Drawable mNormalDrawable = resources.getDrawable(
                R.drawable.bg_gray);

        final int[] STATE_PRESSED = {android.R.attr.state_pressed};
        final int[] STATE_SELECTED = {android.R.attr.state_selected};
        final int[] STATE_NOT_ENABLED = {-android.R.attr.state_enabled};

        for (int i = 0; i < size; i++) {
            // Make the background selected color and pressed color
            View v = inflater.inflate(R.layout.new_detail_image_thumbnail, mThumbnailGallery, false);
            StateListDrawable statesDrawable = new StateListDrawable();
            statesDrawable.addState(STATE_PRESSED, mSelectedAndPressedDrawable);
            statesDrawable.addState(STATE_SELECTED, mSelectedAndPressedDrawable);
            statesDrawable.addState(STATE_NOT_ENABLED, mSelectedAndPressedDrawable);
            // StateListDrawable uses the first entry whose states match, and an empty state set
            // matches any view, so this fallback must be added last. Pressed, selected and
            // disabled thumbnails take the first drawable.
            statesDrawable.addState(ArrayUtils.EMPTY_INT_ARRAY, mNormalDrawable);
            UiUtil.setBackgroundDrawable(v, statesDrawable);

            ImageView iv = (ImageView) v
                    .findViewById(R.id.detailimage_thumbnail);
            iv.setSelected(false);

            // Picasso loads the thumbnail asynchronously, showing the placeholder while it loads
            // and the error image if loading fails.
            ImageProvider.getPicasso(getActivity()).load(images[i].getThumbnail()).placeholder(R.drawable.placeholder_item).error(R.drawable.error_item).into(iv);

            v.setOnClickListener(thumbnailGalleryListener);
            // Store the position so the click listener knows which image was chosen
            v.setTag(i);

            mThumbnailGallery.addView(v);

            mThumbnailViews.add(new WeakReference<View>(v));
        }

        // Select the current image in the gallery.
        View view = mThumbnailViews.get(mCurrentImage).get();
        if (view != null) {
            view.setSelected(true);
        }
    }

    private View.OnClickListener thumbnailGalleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the index set when the strip was built.
            Object tag = v.getTag();
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("imagePreview")
                    .setLabel("itemDetail"));
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Opened")
                    .setDetail("Full_Screen_Item_Image")
                    .setArea("Item_Detail")
                    .setSubArea("Image_" + tag)
                    .setTagId(new int[0])
                    .setItemId("") //no need send itemid
                    .setCurrentView("ItemDetail")
                    .setTime(System.currentTimeMillis())
            );
            // The tap is tracked even if the tag is not an Integer; only an Integer tag moves the
            // pager. selectImagePosition runs here and again inside onPageSelected. The second
            // call deselects and reselects the same thumbnail, so it stays selected.
            if (tag instanceof Integer) {
                selectImagePosition((Integer) tag);
                onPageSelected((Integer) tag);
            }
        }
    };

    /**
     * Exposes the same listener, so another view carrying an Integer tag can select an image
     * through it.
     */
    public View.OnClickListener getThumbnailGalleryListener() {
        return thumbnailGalleryListener;
    }
}
