/*
 * Shows one item image in an ImageView, loaded through the app's Picasso instance, with a progress
 * bar visible until loading ends. The two factory methods choose between the embedded detail
 * layout and the full-screen layout through a flag in the arguments. In full-screen mode the
 * target size comes straight from the screen; otherwise loading waits for the first layout pass
 * that gives the view a size. The full-size original is used in full-screen mode or on Wi-Fi, the
 * smaller detail image otherwise, and image taps go to the parent fragment when it is a click
 * listener.
 */
package caltavio.android.ui.fragment.itemdetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

import caltavio.android.R;
import caltavio.android.model.ItemImages;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.util.NetUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

/**
 * This fragment is to show the image clicked on the item detail screen.
 *
 */
public class ImageDetailFragment extends Fragment {

    private static final String IMAGE_DATA = "IMGS";

    // This extra is to determine whether the fragment should be created in Detail screen or Full Screen mode
    private static final String IS_IN_FULL_SCREEN = "FULL_SCREEN";
    public static final String TAG = "ImageDetailFragment";

    /**
     * Upper bound in pixels for each side of the requested image.
     */
    private static final int MAX_IMAGE_SIZE = 700;
    /**
     * Phone and tablet caps for mMinImageSizeToScale.
     */
    private static final int MIN_IMAGE_SIZE_TO_SCALE_UP_PHONE = 200;
    private static final int MIN_IMAGE_SIZE_TO_SCALE_UP_TABLET = 250;

    private ItemImages mImages;

    private ImageView mImageView;
    private ProgressBar mImageProgressBar;

    private boolean mIsInFullScreenMode = false;

    /**
     * Both are set once in onCreate from the screen size and the constants above.
     */
    private int mMaxImageSize, mMinImageSizeToScale;

    public static ImageDetailFragment newInstance(ItemImages imgs)
    {

        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle(2);

        args.putParcelable(IMAGE_DATA, imgs);
        args.putBoolean(IS_IN_FULL_SCREEN, false);

        f.setArguments(args);

        return f;
    }

    public static ImageDetailFragment newInstanceInFullScreenMode(ItemImages imgs) {

        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle(2);

        args.putParcelable(IMAGE_DATA, imgs);
        args.putBoolean(IS_IN_FULL_SCREEN, true);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle bdl = getArguments();

        mImages = bdl.getParcelable(IMAGE_DATA);
        mIsInFullScreenMode = bdl.getBoolean(IS_IN_FULL_SCREEN, false);

        Context ctx = getActivity();
        DisplayMetrics displayMetrics = Utils.getScreenMetrics(getActivity());
        // The smaller screen side capped at 700; e.g. 1080x1920 gives 700 and 480x800 gives 480.
        mMaxImageSize = Math.min(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels), MAX_IMAGE_SIZE);
        // Half the max size, rounded, capped by the device constant; 700 gives min(350, 200) = 200
        // on a phone, and 480 gives min(240, 250) = 240 on a tablet.
        mMinImageSizeToScale = Math.min(Math.round(mMaxImageSize / 2f), (Utils.isTablet(ctx) ? MIN_IMAGE_SIZE_TO_SCALE_UP_TABLET : MIN_IMAGE_SIZE_TO_SCALE_UP_PHONE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The full-screen flag picks the layout; both layouts must contain the image and progress
        // bar ids looked up below.
        final View v = inflater.inflate(mIsInFullScreenMode ? R.layout.detail_image_fullscreen : R.layout.detail_image, container, false);

        mImageView = (ImageView)v.findViewById(R.id.detailimage_image);
        mImageProgressBar = (ProgressBar)v.findViewById(R.id.detailimage_image_progressbar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ViewTreeObserver vto = mImageView.getViewTreeObserver();
        // Full screen needs no layout pass; each side is capped on its own, so a 1080x1920 screen
        // asks for 700x700, fitted with centerInside.
        if (mIsInFullScreenMode)
        {
            DisplayMetrics displayMetrics = Utils.getScreenMetrics(getActivity());
            loadImage(Math.min(displayMetrics.widthPixels, MAX_IMAGE_SIZE), Math.min(displayMetrics.heightPixels, MAX_IMAGE_SIZE));
        }
        else if (vto.isAlive()) {
            // In detail mode the view has no size yet at this point, so loading is deferred to a
            // layout callback.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // Passes that leave the view at 0x0 are skipped, and the listener stays
                    // registered until one gives a size.
                    if (mImageView.getHeight() != 0 || mImageView.getWidth() != 0) {

                        // Square target from the larger view side, capped at mMaxImageSize; e.g. a
                        // 600x400 view with a cap of 700 gives 600x600.
                        int size = Math.min(Math.max(mImageView.getHeight(), mImageView.getWidth()), mMaxImageSize);
                        loadImage(size, size);
                        // Removed after the first load so that later layout passes do not load the
                        // image again.
                        UiUtil.removeOnGlobalLayoutListener(mImageView.getViewTreeObserver(), this);
                    }
                }
            });

        }
    }

    private void loadImage(int width, int height)
    {
        Activity activity = getActivity();

        // Without an attached activity there is no context to load with, so nothing happens.
        if (activity != null)
        {
            Fragment frg = getParentFragment();

            // The original is used only when it exists and the fragment is either full screen or
            // on Wi-Fi; otherwise the detail URL is loaded.
            boolean useOriginalImage = ((mImages.getOriginal() != null) ? (mIsInFullScreenMode || NetUtils.isConnectedWifi(activity)) : false);

            String imageUrl = useOriginalImage ? mImages.getOriginal() : mImages.getDetail();

            mImageProgressBar.setVisibility(View.VISIBLE);

            // centerInside scales the image to fit within width x height keeping its aspect ratio;
            // on failure the error drawable is shown.
            ImageProvider.getPicasso(getActivity()).load(imageUrl).resize(width, height).centerInside().error(R.drawable.error_item).into(mImageView, new Callback() {

                // Both success and error hide the progress bar shown before the load.
                @Override
                public void onSuccess() {
                    mImageProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mImageProgressBar.setVisibility(View.GONE);
                }
            });

            // isInstance is false for a null parent, so a fragment with no parent sets no click
            // listener.
            if (View.OnClickListener.class.isInstance(frg)) {

                mImageView.setOnClickListener((View.OnClickListener)frg);

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mImageView != null) {
            // Drops the drawable so the view no longer holds the loaded bitmap.
            mImageView.setImageDrawable(null);
        }
    }


}
