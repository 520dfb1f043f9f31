/*
 * Shows one image of an item, loaded through Picasso at a size bounded by the screen and by 700
 * px, and in full-screen mode lets the user drag and pinch-zoom it. The factory methods store the
 * images and a full-screen flag as arguments, and onCreate reads them back and derives the size
 * cap. onActivityCreated then loads the image straight away in full-screen mode, or else waits for
 * the first layout that gives the view a size. loadImage picks the URL and starts the load, while
 * onTouch keeps the gesture state (matrix, savedMatrix, start, mid, oldDist, mode) in fields
 * between touch events.
 */
package caltavio.android.new_app.NewDetail;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class NewImageDetailFragment extends Fragment implements View.OnTouchListener{
    public static final String TAG = "ImageDetailFragment";
    private static final String IMAGE_DATA = "IMGS";
    private static final String IS_IN_FULL_SCREEN = "FULL_SCREEN";
    /**
     * Upper bound in pixels on any requested load size; on a 1080x1920 screen it caps each side at
     * 700.
     */
    private static final int MAX_IMAGE_SIZE = 700;
    private static final int MIN_IMAGE_SIZE_TO_SCALE_UP_PHONE = 200;
    private static final int MIN_IMAGE_SIZE_TO_SCALE_UP_TABLET = 250;
    private ItemImages mImages;
    private ImageView mImageView;
    private ProgressBar mImageProgressBar;
    private boolean mIsInFullScreenMode = false;
    /**
     * Set in onCreate to the smaller of the shorter screen side and MAX_IMAGE_SIZE; it bounds the
     * square load size used outside full-screen mode.
     */
    private int mMaxImageSize;
    /**
     * Working transform: each touch event starts it from the view's current image matrix, and the
     * end of onTouch applies it to the view.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a gesture begins (first finger down or second finger down); move events
     * rebuild from it, so each move applies the total offset or scale since the gesture began
     * instead of adding to the last event.
     */
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Decides what ACTION_MOVE does; the down events set it and any finger lifting resets it to
     * NONE.
     */
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    /**
     * Midpoint of the first two fingers at the second finger down, used as the pivot for scaling.
     */
    PointF mid = new PointF();

    /**
     * Finger spacing at the second finger down; it is the denominator of the zoom ratio.
     */
    float oldDist = 1f;





    /**
     * Factory method to generate a new instance of the fragment given an image data object.
     *
     * @param images Item Images
     * @return A new instance of NewImageDetailFragment with fullscreen not enabled.
     */
    public static NewImageDetailFragment newInstance(ItemImages images) {
        final NewImageDetailFragment f = new NewImageDetailFragment();
        // Capacity 2 matches the two entries stored here, which onCreate reads back.
        final Bundle args = new Bundle(2);
        args.putParcelable(IMAGE_DATA, images);
        args.putBoolean(IS_IN_FULL_SCREEN, false);
        f.setArguments(args);
        return f;
    }

    /**
     * Factory method to generate a new instance of the fragment given an image object.
     *
     * @param images Item Images
     * @return A new instance of NewImageDetailFragment with fullscreen enabled.
     */
    public static NewImageDetailFragment newInstanceInFullScreenMode(ItemImages images) {
        final NewImageDetailFragment f = new NewImageDetailFragment();
        final Bundle args = new Bundle(2);
        args.putParcelable(IMAGE_DATA, images);
        args.putBoolean(IS_IN_FULL_SCREEN, true);
        f.setArguments(args);
        return f;
    }

    /**
     * Empty constructor as per the Fragment documentation.
     */
    public NewImageDetailFragment() {
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Arguments must have been set by a factory method; with the bare constructor getArguments
        // returns null and this line throws.
        mImages = args.getParcelable(IMAGE_DATA);
        mIsInFullScreenMode = args.getBoolean(IS_IN_FULL_SCREEN, false);

        DisplayMetrics metrics = Utils.getScreenMetrics(getActivity());
        // Example: a 480x800 screen gives minDimen 480 and a cap of 480, while 1080x1920 gives
        // min(1080, 700) = 700.
        int minDimen = Math.min(metrics.widthPixels, metrics.heightPixels);
        mMaxImageSize = Math.min(minDimen, MAX_IMAGE_SIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.new_detail_image, container, false);
        mImageView = (ImageView) v.findViewById(R.id.detailimage_image);
        mImageProgressBar = (ProgressBar) v.findViewById(R.id.detailimage_image_progressbar);

        // Only full-screen mode receives touch gestures; otherwise the view can only get a click
        // listener from the parent fragment in loadImage.
        if(mIsInFullScreenMode) {
            mImageView.setOnTouchListener(this);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ViewTreeObserver observer = mImageView.getViewTreeObserver();
        // Full screen caps width and height at 700 separately, so 1080x1920 requests 700x700;
        // otherwise the view's size is unknown until layout, so a global layout listener waits for
        // it.
        if(mIsInFullScreenMode) {
            DisplayMetrics metrics = Utils.getScreenMetrics(getActivity());
            loadImage(Math.min(metrics.widthPixels, MAX_IMAGE_SIZE), Math.min(metrics.heightPixels, MAX_IMAGE_SIZE));
        } else if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // Layout can run before the view is measured, so loading waits until either
                    // side is non-zero, then happens once and the listener removes itself so later
                    // layouts don't reload.
                    if (mImageView.getHeight() != 0 || mImageView.getWidth() != 0) {
                        // Square bound from the larger view side: a 600x400 view with a 700 cap
                        // requests 600x600.
                        int size = Math.min(Math.max(mImageView.getHeight(), mImageView.getWidth()), mMaxImageSize);
                        loadImage(size, size);
                        UiUtil.removeOnGlobalLayoutListener(mImageView.getViewTreeObserver(), this);
                    }
                }
            });
        }
    }

    /**
     * Load the quality image given the dimensions
     * @param width maximum width of the image
     * @param height maximum height of the image
     */
    private void loadImage(int width, int height) {
        final Activity activity = getActivity();
        // loadImage can run from the layout callback, so without an activity it does nothing.
        if (activity != null) {
            final Fragment fragment = getParentFragment();
            // The original URL is used when one exists and the fragment is either full screen or
            // on Wi-Fi; otherwise the detail URL is used.
            boolean useOriginalSize = (mImages.getOriginal() != null) && (mIsInFullScreenMode || (NetUtils.isConnectedWifi(activity)));
            String url = useOriginalSize ? mImages.getOriginal() : mImages.getDetail();
            mImageProgressBar.setVisibility(View.VISIBLE);
            // resize with centerInside fits the image within width x height and keeps its aspect
            // ratio; both callbacks hide the progress bar, and a failed load shows the error
            // drawable.
            ImageProvider.getPicasso(getActivity())
                    .load(url)
                    .resize(width, height)
                    .centerInside()
                    .error(R.drawable.error_item)
                    .into(mImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            mImageProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            mImageProgressBar.setVisibility(View.GONE);
                        }
                    });

            // Set clickListener
            if (View.OnClickListener.class.isInstance(fragment)) {
                mImageView.setOnClickListener((View.OnClickListener) fragment);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageView != null) {
            // Clearing the drawable makes the view drop its bitmap when the fragment is destroyed.
            mImageView.setImageDrawable(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // MATRIX scale type is needed for setImageMatrix to take effect; copying the current image
        // matrix keeps the centerInside placement on the first touch.
        ImageView view = (ImageView) v;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.set(mImageView.getImageMatrix());

        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers under 5 px apart are ignored, which keeps a tiny distance from becoming
                // the divisor of the zoom ratio.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; dragging resumes only after the next
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;


            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {
                    matrix.set(savedMatrix);

                    /*
                     * Drag left : dX < 0
                     * Drag right : dX > 0
                     * Drag up : dY < 0
                     * Drag down : dY > 0
                     */


                    float[] matrixValues = new float[9];
                    matrix.getValues(matrixValues);
                    float actualWidth = 0, actualHeight = 0;
                    if (view.getDrawable() != null) {
                        // Displayed size is the scale times the intrinsic size; without a drawable
                        // it stays 0 and the clamps below work on the translation alone.
                        actualWidth = matrixValues[Matrix.MSCALE_X] * view.getDrawable().getIntrinsicWidth();
                        actualHeight = matrixValues[Matrix.MSCALE_Y] * view.getDrawable().getIntrinsicHeight();

                    }
                    float dX = event.getX() - start.x;
                    float dY = event.getY() - start.y;


                    // Drag left when image's right edge appears on the screen
                    if (matrixValues[Matrix.MTRANS_X] + dX < (-actualWidth/2)) {
                        dX = -matrixValues[Matrix.MTRANS_X] - actualWidth/2;
                    }

                    //Drag right when image's left edge appears on the screen
                    if (matrixValues[Matrix.MTRANS_X] + dX + actualWidth > view.getWidth() * 1.5) {
                        dX = (float) (view.getWidth() * 1.5 - matrixValues[Matrix.MTRANS_X] - actualWidth);
                    }

                    // Drag up when image's bottom edge appears on the screen
                    if (matrixValues[Matrix.MTRANS_Y] + dY < 0) {
                        dY = -matrixValues[Matrix.MTRANS_Y];
                    }

                    // Drag down when image's top edge appears on the screen
                    if (matrixValues[Matrix.MTRANS_Y] + dY + actualHeight > view.getHeight()) {
                        dY = view.getHeight() - matrixValues[Matrix.MTRANS_Y] - actualHeight;
                    }

                    matrix.postTranslate(dX, dY);

                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        // Ratio of the current spacing to the spacing at gesture start; fingers
                        // going from 200 to 300 px apart give 1.5.
                        float scale = newDist / oldDist;

                        float[] values = new float[9];
                        matrix.getValues(values);
                        // The saved x scale times the ratio decides the case: above 5 it posts
                        // 5/current so the result is exactly 5 (current 4, ratio 1.5 posts 1.25);
                        // a result below 1 while shrinking posts 1/current, so 1.2 with ratio 0.5
                        // ends at 1.
                        if (values[Matrix.MSCALE_X] * scale > 5) {
                            // Limit scale to no bigger than 5
                            matrix.postScale(5 / values[Matrix.MSCALE_X], 5 / values[Matrix.MSCALE_X], mid.x, mid.y);
                        } else if ((values[Matrix.MSCALE_X] * scale >= 1) || (scale >= 1)) {
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        } else {
                            // Limit scale to no smaller than 1
                            matrix.postScale(1 / values[Matrix.MSCALE_X], 1 / values[Matrix.MSCALE_X], mid.x, mid.y);
                        }
                    }
                }
                break;
        }

        // The matrix is applied after every event, and returning true consumes the down event so
        // the later move and up events reach this listener.
        view.setImageMatrix(matrix);
        return true;
    }

    // Determine the space between the first two fingers

    private float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1, so it needs two pointers; the sum of squares is
        // rounded before the root, e.g. dx 3 and dy 4 give 25 and 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        int sqr = Math.round(x * x + y * y);
        return (float) Math.sqrt(sqr);
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        // Average of the first two pointers' coordinates, written into the given point so no new
        // object is created.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


}
