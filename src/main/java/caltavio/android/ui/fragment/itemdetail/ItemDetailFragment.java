/*
 * Shows the detail page for one item and routes the user's actions on it to the host activity. The
 * item id, theme colour, list position and two int arrays come from the arguments. One combined
 * request fetches the item, its similar items, its share content and its imprint content. onResume
 * calls requestOrPopulate, which either sends that request or fills the views. When the response
 * arrives, handleDataFromRequest stores each part in a field and calls populateViews. The fields
 * mItem, mIsWaitingData and mHasBeenPopulated together decide whether a call requests data, fills
 * the views or does nothing. The image area is a child fragment tagged by item id and image index,
 * and the thumbnails, arrows and page indicator all follow mCurrentImage.
 */
package caltavio.android.ui.fragment.itemdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.constants.API;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Category;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.Item;
import caltavio.android.model.ItemImages;
import caltavio.android.model.ShareableContent;
import caltavio.android.model.TrackingData;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.api.VmSingleResult;
import caltavio.android.model.navigation.NavigationItemData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.ItemAdapter;
import caltavio.android.ui.adapter.PaymentTypesAdapter;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.ui.widget.CustomScrollView;
import caltavio.android.ui.widget.FullyExpandedGridView;
import caltavio.android.ui.widget.ManualLinePageIndicator;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

/**
 * ItemDetail Fragment class that represent the UI logic of ItemDetail page
 */

@SuppressWarnings("deprecation")
public class ItemDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RequestServiceUiHelper.Receiver {

    public static final String TAG = "ITEMDETAIL";

    private static final String EXTRA_ID = "_ID";

    private static final String EXTRA_THEME_COLOR = "_COLOR";

    private static final String EXTRA_OPTIONS_MENU = "_OPS";

    private static final String EXTRA_POSITION = "_POSITION";

    /**
     * Key for the int array of item ids whose details block is hidden. It is written both to the
     * arguments and to the saved state, and onCreate prefers the saved copy when there is one.
     */
    private static final String EXTRA_NOT_FOUND = "NOT_FOUND";

    /**
     * Key for the int array that is attached through setTagId to every click-tracking event this
     * fragment sends.
     */
    private static final String EXTRA_TAG_SET = "TAG_SET";

    /**
     * Height of the collapsed description in lines. populateViews first lays the text out with one
     * line more than this, so it can tell whether the text overflows.
     */
    private static final int MAX_DESCRIPTION_LINES = 6;

    /**
     * Created in the constructor with this fragment as the receiver, and fed each lifecycle call.
     * It delivers results to handleDataFromRequest and handleErrorOnRequest.
     */
    private final RequestServiceUiHelper mRequestServiceHelper;

    private CustomScrollView mMainScroll;

    /**
     * Item id from the arguments, 0 when absent. It is used for the request, the favorites
     * lookups, the tracking ids and the child image-fragment tags.
     */
    private long mItemId;

    /**
     * Stays null until a GET_ITEM_BY_ID result arrives. populateViews does nothing while it is
     * null, and most click branches check it first.
     */
    private Item mItem;

    /**
     * Share content from the GET_SHARE_CONTENT result. The share menu item is visible only while
     * this is non-null.
     */
    private ShareableContent mShareableData;

    /**
     * Host activity cast in onAttach. onDetach replaces it with
     * ItemDetailListener.sDummyCallbacks, so later calls go there rather than to the detached
     * activity.
     */
    private ItemDetailListener mCallBack;

    private NavigationListener mNavigationCallBack;

    /**
     * True from the moment a request is sent until data or an error comes back. It stops
     * requestOrPopulate from sending a second request while one is pending.
     */
    private boolean mIsWaitingData;

    /**
     * Read from FavoritesService in onCreate, updateFavoriteState and onCreateOptionsMenu. The
     * favorite button also flips it locally before calling the host.
     */
    private boolean mIsFavoriteItem;

    private ImageView mFavoriteIcon;

    private TextView mDescriptionText;

    private ImageView mDescriptionArrow;

    private TextView mPriceHintText;

    private View mItemDetailsLayout;

    private ItemAdapter mSimilarItemsAdapter;

    /**
     * Similar items from the GET_ITEMS_BY_SIMILARITY result. They are bound to the grid in
     * populateViews and copied into the navigation list in onItemClick.
     */
    private List<Item> mSimilarItems;

    private FullyExpandedGridView mSimilarItemsGrid;

    private LinearLayout mThumbnailGallery;

    private ImageView mPreviousImageArrow;

    private ImageView mNextImageArrow;

    private ManualLinePageIndicator mImageLinePageIndicator;

    private boolean mIsTablet;

    /**
     * Index into mItem.getImages() of the image being shown. It starts at 0 and is changed only by
     * selectImagePosition. It is also part of the child fragment tag.
     */
    private int mCurrentImage;

    /**
     * List position from the arguments, -1 when absent. It is passed to canRequestOrPopulate, and
     * plus one it forms tracking sub-areas such as "Image_1" for position 0.
     */
    private int mItemPosition;

    /**
     * Item ids whose details layout populateViews hides. It is compared against the item id cast
     * to int.
     */
    private int[] mIsNotFound;

    private TextView mShopNameText;

    private TextView mBrandNameText;

    private int mThemeColor;

    /**
     * Tag set taken from the saved state or the arguments and passed to each ClickTracking event.
     */
    private int[] tagSet;

    /**
     * Reset to false by every onCreateView and set to true once populateViews has filled the
     * views. Because of this, a recreated view is filled again from the retained mItem without a
     * new request.
     */
    private boolean mHasBeenPopulated;

    // whether the description arrow has been shown once
    private boolean mWasDescriptionArrowVisible;

    /**
     * Weak references to the thumbnail views, indexed like the images. It is built by
     * populateThumbnailGallery and cleared to null in onPause. Until populateViews runs again,
     * selectImagePosition changes no selection highlight.
     */
    private ArrayList<WeakReference<View>> mThumbnailViews;

    /**
     * First entry of the GET_IMPRINT result. It is handed to the navigation listener when the
     * price hint is tapped.
     */
    private ImprintContent imprintContent;

    /**
     * The helper is created here, so it already exists when onAttach forwards to it.
     */
    public ItemDetailFragment() {
        mRequestServiceHelper = new RequestServiceUiHelper(this);
    }

    /**
     * Packs every constructor argument into the arguments Bundle, which onCreate reads back. An
     * int array argument passed here is later replaced by the saved-state copy if the fragment is
     * restored.
     */
    public static ItemDetailFragment newInstance(long itemId, int themeColor, boolean withOptionsMenu, int itemPosition,
            int[] isNotFound, int[] tagSet) {
        final Bundle bdl = new Bundle(5);
        bdl.putLong(EXTRA_ID, itemId);
        bdl.putInt(EXTRA_THEME_COLOR, themeColor);
        bdl.putBoolean(EXTRA_OPTIONS_MENU, withOptionsMenu);
        bdl.putInt(EXTRA_POSITION, itemPosition);
        bdl.putIntArray(EXTRA_NOT_FOUND, isNotFound);
        bdl.putIntArray(EXTRA_TAG_SET, tagSet);
        final ItemDetailFragment f = new ItemDetailFragment();
        f.setArguments(bdl);
        return f;
    }

    // region Fragment LifeCycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mRequestServiceHelper.onAttach(activity);

        // The host must implement both ItemDetailListener and NavigationListener. A host that does
        // not fails at attach time with a ClassCastException naming the activity, not later at its
        // first callback.
        try {
            mCallBack = (ItemDetailListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DetailItemListener");
        }

        try {
            mNavigationCallBack = (NavigationListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NavigationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Later callbacks from request results or clicks reach the sDummyCallbacks objects instead
        // of the detached activity.
        mCallBack = ItemDetailListener.sDummyCallbacks;
        mNavigationCallBack = NavigationListener.sDummyCallbacks;

        mRequestServiceHelper.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestServiceHelper.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        // A retained instance keeps mItem, the similar items and the share data across activity
        // recreation. The views are then rebuilt from them instead of being fetched again.
        setRetainInstance(true);
        // The options menu is shown unless the arguments explicitly disable it.
        setHasOptionsMenu(args.getBoolean(EXTRA_OPTIONS_MENU, true));

        mItemId = args.getLong(EXTRA_ID, 0);
        mThemeColor = args.getInt(EXTRA_THEME_COLOR);
        mItemPosition = args.getInt(EXTRA_POSITION, -1);
        // A restored instance takes the two arrays from the saved state, because the arguments
        // hold only their values at creation time.
        if (savedInstanceState != null) {
            mIsNotFound = savedInstanceState.getIntArray(EXTRA_NOT_FOUND);
            tagSet = savedInstanceState.getIntArray(EXTRA_TAG_SET);
        } else {
            mIsNotFound = args.getIntArray(EXTRA_NOT_FOUND);
            tagSet = args.getIntArray(EXTRA_TAG_SET);
        }

        mIsWaitingData = false;
        // On tablets the similar-items request in requestOrPopulate asks for 12 items instead of
        // 6.
        mIsTablet = Utils.isTablet(getActivity());

        mIsFavoriteItem = FavoritesService.getInstance().isFavorite(mItemId);

        mCurrentImage = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the two arrays so that onCreate can restore them in preference to the arguments.
        outState.putIntArray(EXTRA_NOT_FOUND, mIsNotFound);
        outState.putIntArray(EXTRA_TAG_SET, tagSet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated each time. Resetting mHasBeenPopulated makes requestOrPopulate
        // bind the retained item to these new widgets.
        final View rootView = inflater.inflate(R.layout.detail, container, false);

        mHasBeenPopulated = false;

        // The content stays invisible until populateViews hides the loading layout and shows it.
        rootView.findViewById(R.id.detail_main_layout).setVisibility(View.INVISIBLE);

        mMainScroll = (CustomScrollView) rootView.findViewById(R.id.detail_mainscroll);

        // Item link
        final View btnShopLink = rootView.findViewById(R.id.detail_link);
        btnShopLink.setOnClickListener(this);
        final ImageView arrow = (ImageView) rootView.findViewById(R.id.detail_link_arrow);
        // Tints the triangle shape inside the link arrow drawable white.
        DrawableUtils.setColorDrawableShape(arrow.getDrawable(), R.id.shape_triangle, Color.WHITE);

        final View shareBtn = rootView.findViewById(R.id.detail_share);
        // The share button is optional. When the layout has no such view, no listener is set.
        if (shareBtn != null) {
            shareBtn.setOnClickListener(this);
        }

        // Images
        mNextImageArrow = (ImageView) rootView.findViewById(R.id.detail_image_next);
        mPreviousImageArrow = (ImageView) rootView.findViewById(R.id.detail_image_previous);
        mImageLinePageIndicator = (ManualLinePageIndicator) rootView.findViewById(R.id.detail_pageindicator);
        mThumbnailGallery = (LinearLayout) rootView.findViewById(R.id.detail_thumbnail_layout);

        // Description Item
        mItemDetailsLayout = rootView.findViewById(R.id.item_details_layout);
        mDescriptionText = (TextView) rootView.findViewById(R.id.detail_description);
        mDescriptionText.setOnClickListener(this);
        //Price hint text
        mPriceHintText = (TextView) rootView.findViewById(R.id.detail_price_hint);
        mPriceHintText.setOnClickListener(this);
        // Builds the hint as HTML: the hint text followed by the link text in a blue font tag.
        // Tapping it opens the imprint content through onClick.
        mPriceHintText.setText(Html.fromHtml(getResources().getString(R.string.translations_app_share_price_hint_text)
                + " <font color=\"#0000ff\">"
                + getResources().getString(R.string.translations_app_share_price_hint_link) + "</font>"));
        // Others Item
        mDescriptionArrow = (ImageView) rootView.findViewById(R.id.detail_description_arrow);
        mDescriptionArrow.setOnClickListener(this);
        final TextView similarTitle = (TextView) rootView.findViewById(R.id.detail_similarity_title);
        similarTitle.setBackgroundColor(mThemeColor);

        mSimilarItemsGrid = (FullyExpandedGridView) rootView.findViewById(R.id.detail_similarity_grid);
        mSimilarItemsGrid.setOnItemClickListener(this);
        mSimilarItemsGrid.setExpanded(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here because it needs the activity. populateViews relies on it, and onResume,
        // where population can start, runs after this method.
        mSimilarItemsAdapter = new ItemAdapter(getActivity(), R.layout.itemresult_grid_item, mThemeColor);

        // Applies the app's custom font to the fragment's view tree.
        FontUtil.setCustomFont(getActivity(), getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mRequestServiceHelper.onResume();

        // Fills or fetches when the host allows it for this position. If the item is already
        // loaded, for example in a retained instance with a new view, it fills regardless of the
        // host.
        if (mCallBack.canRequestOrPopulate(mItemPosition) || mItem != null) {
            requestOrPopulate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops the thumbnail references. selectImagePosition checks for null before touching
        // them.
        if (mThumbnailViews != null) {
            mThumbnailViews.clear();
            mThumbnailViews = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mRequestServiceHelper.onDestroy();
    }

    // endregion

    @SuppressLint("ClickableViewAccessibility")
    private void populateViews() {
        final FragmentActivity activity = getActivity();
        final View view = getView();

        // Does nothing when the activity, item or view is missing. mHasBeenPopulated then stays
        // false, so a later requestOrPopulate can retry.
        if (activity != null && mItem != null && view != null) {
            view.findViewById(R.id.detail_loading_layout).setVisibility(View.GONE);
            view.findViewById(R.id.detail_main_layout).setVisibility(View.VISIBLE);

            // Title
            final TextView tit = ((TextView) view.findViewById(R.id.detail_name));
            tit.setText(mItem.getTitle());

            // The item id is cast to int to match the int array. A matching id hides the whole
            // details block.
            if (ArrayUtils.containsValue(mIsNotFound, (int) getItem().getId())) {
                mItemDetailsLayout.setVisibility(View.GONE);
            } else {
                mItemDetailsLayout.setVisibility(View.VISIBLE);
            }

            // The favorite button is optional. When it is present, mFavoriteIcon is bound so that
            // updateFavoriteState can refresh it.
            final View favoriteBtn = view.findViewById(R.id.detail_favorite_layout);
            if (favoriteBtn != null) {
                mFavoriteIcon = (ImageView) favoriteBtn.findViewById(R.id.detail_favorite);
                mFavoriteIcon.setImageResource(mIsFavoriteItem ? R.drawable.ic_menu_favorite_enable
                        : R.drawable.ic_menu_favorite_disable);
                favoriteBtn.setOnClickListener(this);
            }

            // Description
            if (StringUtils.isNotEmptyOrNull(mItem.getDescription())) {
                mDescriptionText.setText(UiUtil.replaceHtmlNewLine(mItem.getDescription()));
                mDescriptionText.setMaxLines(MAX_DESCRIPTION_LINES + 1); // need +1 for later checking lineCount

                mDescriptionArrow.setImageResource(R.drawable.ic_menu_arrow_down_graytoyellow);
                // Runs after layout, when the line count is known. With 4 lines the arrow is
                // removed. With 7 lines, which is more than 6, the text is clamped to 6 lines and
                // the arrow is shown. Once the arrow has been shown, mWasDescriptionArrowVisible
                // keeps it visible on later calls even if the text fits.
                mDescriptionText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDescriptionText.getLineCount() <= MAX_DESCRIPTION_LINES
                                && !mWasDescriptionArrowVisible) {
                            mDescriptionArrow.setVisibility(View.GONE);
                        } else {
                            mWasDescriptionArrowVisible = true;
                            mDescriptionText.setMaxLines(MAX_DESCRIPTION_LINES);
                            mDescriptionArrow.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // With no description, the block, its separator and its label are all removed.
                UiUtil.viewGone(view.findViewById(R.id.detail_description_block));
                UiUtil.viewGone(view.findViewById(R.id.detail_description_block_separator));
                UiUtil.viewGone(view.findViewById(R.id.detail_description_label));
            }

            final TextView price = (TextView) view.findViewById(R.id.detail_price);
            if (StringUtils.isNotEmptyOrNull(mItem.getPrice())) {
                // The price gets an asterisk appended, for example "19,99" is shown as "19,99*".
                price.setText(mItem.getPrice() + "*");
            }
            final TextView oldpriceView = (TextView) view.findViewById(R.id.detail_priceold);
            // The struck-through old price and the discount colour appear only when the old price
            // is non-empty and differs from the price, ignoring case. For example, "19,99" and
            // "19,99" hide the old price and the price stays black.
            if (StringUtils.isNotEmptyOrNull(mItem.getPriceOld())
                    && !StringUtils.equalsIgnoreCase(mItem.getPrice(), mItem.getPriceOld())) {
                price.setTextColor(getResources().getColor(R.color.vm_discount_color));
                oldpriceView.setText(mItem.getPriceOld());
                oldpriceView.setPaintFlags(oldpriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                oldpriceView.setVisibility(View.GONE);
                price.setTextColor(Color.BLACK);
            }

            // Shop and brand
            if (StringUtils.isNotEmptyOrNull(mItem.getBrandName())) {
                final TextView brand = (TextView) view.findViewById(R.id.detail_brand);
                brand.setText(mItem.getBrandName());
            }
            if (StringUtils.isNotEmptyOrNull(mItem.getShopName())) {
                final TextView shop = (TextView) view.findViewById(R.id.detail_shop);
                shop.setText(UiUtil.replaceHtmlNewLine(mItem.getShopName()));
            }
            // A positive shop tag id turns the shop name into a link in the theme colour. Its
            // click builds a category from that tag id.
            if (mItem.getShopTagId() > 0) {
                mShopNameText = (TextView) view.findViewById(R.id.detail_shop);
                mShopNameText.setTextColor(mThemeColor);
                mShopNameText.setOnClickListener(this);
            }

            // The brand gets the same treatment as the shop when its tag id is positive.
            if (mItem.getBrandTagId() > 0) {
                mBrandNameText = (TextView) view.findViewById(R.id.detail_brand);
                mBrandNameText.setTextColor(mThemeColor);
                mBrandNameText.setOnClickListener(this);
            }
            if (StringUtils.isNotEmptyOrNull(mItem.getInstallmentPayment())) {
                final TextView installmentPayment = (TextView) view.findViewById(R.id.installment_payment);
                installmentPayment.setText(UiUtil.replaceHtmlNewLine(mItem.getInstallmentPayment()));
            }

            // Shipping Costs
            final TextView shippingCostView = (TextView) view.findViewById(R.id.detail_shipping);
            if (StringUtils.isNotEmptyOrNull(mItem.getShippingCosts())) {
                shippingCostView.setText(UiUtil.replaceHtmlNewLine(mItem.getShippingCosts()));
            } else {
                shippingCostView.setVisibility(View.GONE);
            }

            final TextView deliveryTimeView = (TextView) view.findViewById(R.id.detail_deliverytime);
            // Delivery Time
            if (deliveryTimeView != null) {
                if (StringUtils.isNotEmptyOrNull(mItem.getDeliveryTime())) {
                    deliveryTimeView.setText(UiUtil.replaceHtmlNewLine(mItem.getDeliveryTime()));
                } else {
                    view.findViewById(R.id.detail_delivery_layout).setVisibility(View.GONE);
                }
            }

            // Size
            final TextView sizeView = (TextView) view.findViewById(R.id.detail_size);
            if (StringUtils.isNotEmptyOrNull(mItem.getAvailableSizes())) {
                sizeView.setText(UiUtil.replaceHtmlNewLine(mItem.getAvailableSizes()));
            } else {
                view.findViewById(R.id.detail_size_layout).setVisibility(View.GONE);
            }

            // Payments
            final View paymentLayout = view.findViewById(R.id.detail_paymenttypes_layout);
            if (paymentLayout != null) {
                // One payment type is shown as plain text, several go into an expanded grid
                // through PaymentTypesAdapter, and zero hides the whole payment layout.
                final int size = ArrayUtils.size(mItem.getPaymentTypes());
                if (size > 0) {
                    if (size == 1) {
                        final TextView paymentview = (TextView) view.findViewById(R.id.detail_paymenttypes_text);
                        paymentview.setText(UiUtil.replaceHtmlNewLine(mItem.getPaymentTypes()[0].getTitle()));
                    } else {
                        final FullyExpandedGridView gridView = (FullyExpandedGridView) view
                                .findViewById(R.id.detail_paymenttypes_grid);
                        gridView.setExpanded(true);

                        final PaymentTypesAdapter adapter = new PaymentTypesAdapter(activity);
                        gridView.setAdapter(adapter);
                        adapter.setData(mItem.getPaymentTypes());
                    }
                } else {
                    paymentLayout.setVisibility(View.GONE);
                }
            }

            final ItemImages[] images = mItem.getImages();
            if (ArrayUtils.size(images) > 0) {
                final FragmentManager fm = getChildFragmentManager();
                // The tag combines the item id and the image index, for example item 42 with image
                // 0 gives "ImageDetailFragment420". If a child fragment with that tag already
                // exists, it is kept rather than replaced.
                final String fragmentTag = "ImageDetailFragment" + String.valueOf(mItemId) + String.valueOf(mCurrentImage);
                Fragment fragment = fm.findFragmentByTag(fragmentTag);
                if (fragment == null) {
                    fragment = ImageDetailFragment.newInstance(mItem.getImages()[mCurrentImage]);
                    // commitAllowingStateLoss lets the commit run even after the state has been
                    // saved, which can happen because population is driven by request callbacks.
                    // The transaction may then be lost on restore.
                    fm.beginTransaction().replace(R.id.detail_image, fragment, fragmentTag).commitAllowingStateLoss();
                }

                if (mImageLinePageIndicator != null) {
                    mImageLinePageIndicator.setCount(images.length);
                }

                // Thumbnails are built only for two or more images. The arrows are configured for
                // any non-empty image set.
                if (images.length > 1 && mThumbnailGallery != null) {
                    populateThumbnailGallery(activity, images);
                }
                setImageArrowsPosition(mCurrentImage);
            }

            // Refresh menu items
            activity.supportInvalidateOptionsMenu();
            mHasBeenPopulated = true;

            // Similar items
            mSimilarItemsAdapter.setItems(mSimilarItems);
            mSimilarItemsGrid.setAdapter(mSimilarItemsAdapter);

            // Posted so that the scroll to the top happens after the grid has been laid out.
            mSimilarItemsGrid.post(new Runnable() {
                @Override
                public void run() {
                    UiUtil.postScrollTo(mMainScroll, 0, 0);
                }
            });

            // These tracking events are sent on every successful population of the views.
            TrackingService.facebookEventTracking(mItem, "fb_mobile_add_to_cart");

            final AppBoyEventDetails appBoyEventDetails = new AppBoyEventDetails();
            final TrackingData trackingData = mCallBack.getTrackingData();
            appBoyEventDetails
                    .setCATEGORY(trackingData.getCategoryName())
                    .setSTYLE(trackingData.getStyleName())
                    .setGENDER(trackingData.getGenderName());
            TrackingService.appBoyEventTracking(appBoyEventDetails, "category");
        }
    }

    /**
     * Builds one thumbnail per image in the gallery row, each with a state-list background in the
     * theme colour. Clicking a thumbnail selects that image through selectImagePosition.
     */
    private void populateThumbnailGallery(Activity activity, ItemImages[] images) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // if you call populate() again, ensure empty list
        mThumbnailGallery.removeAllViews();
        // Each thumbnail carries its image index as an Integer tag, which this listener passes to
        // selectImagePosition.
        final View.OnClickListener thumbnailGalleryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                TrackingService.trackEvent(Tracking
                        .acquireEvent()
                        .setCategory("uiAction")
                        .setAction("imagePreview")
                        .setLabel("itemDetail"));
                if (tag instanceof Integer) {
                    selectImagePosition((Integer) tag);
                }
            }
        };
        mThumbnailViews = new ArrayList<WeakReference<View>>(images.length);
        final Resources resources = getResources();
        // The same two drawables are shared by the state lists of all thumbnails.
        final Drawable mSelectedAndPressedDrawable = new ColorDrawable(mThemeColor);
        final Drawable mNormalDrawable = resources.getDrawable(R.drawable.bg_transparent);

        final int[] STATE_PRESSED = new int[] {
                android.R.attr.state_pressed
        };
        final int[] STATE_SELECTED = new int[] {
                android.R.attr.state_selected
        };
        // A negative attribute matches when the state is absent, so this entry applies to disabled
        // views.
        final int[] STATE_DISABLED = new int[] {
                -android.R.attr.state_enabled
        };

        for (int i = 0; i < images.length; i++) {
            final View v = inflater.inflate(R.layout.detail_image_thumbnail, mThumbnailGallery, false);
            final StateListDrawable statesDrawable = new StateListDrawable();

            statesDrawable.addState(STATE_PRESSED, mSelectedAndPressedDrawable);
            statesDrawable.addState(STATE_SELECTED, mSelectedAndPressedDrawable);
            statesDrawable.addState(STATE_DISABLED, mSelectedAndPressedDrawable);
            // StateListDrawable uses the first entry whose states match, and the empty set matches
            // any state. It therefore has to come last as the default.
            statesDrawable.addState(ArrayUtils.EMPTY_INT_ARRAY, mNormalDrawable);
            UiUtil.setBackgroundDrawable(v, statesDrawable);

            final ImageView iv = (ImageView) v.findViewById(R.id.detailimage_thumbnail);
            iv.setSelected(false);
            ImageProvider.getPicasso(getActivity()).load(images[i].getThumbnail())
                    .placeholder(R.drawable.placeholder_item).error(R.drawable.error_item).into(iv);
            v.setOnClickListener(thumbnailGalleryListener);
            // The index tag is what the click listener reads to pick the image.
            v.setTag(i);

            mThumbnailGallery.addView(v);
            mThumbnailViews.add(new WeakReference<View>(v));
        }
        // Highlights the thumbnail of the image currently shown. After a re-population this is the
        // retained index.
        final View view = mThumbnailViews.get(mCurrentImage).get();
        if (view != null) {
            view.setSelected(true);
        }
    }

    /**
     * Moves the selection to image i. It swaps the thumbnail highlight, updates mCurrentImage and
     * the page indicator, and replaces the child image fragment with an animation that depends on
     * direction. Going from 1 to 3 uses push_left, going from 3 to 1 uses push_right, and the same
     * index uses push_right.
     */
    private void selectImagePosition(int i) {

        if (mThumbnailViews != null) {
            // Change the old one
            View oldView = mThumbnailViews.get(mCurrentImage).get();
            if (oldView != null) {
                oldView.setSelected(false);
            }

            // Change the new one
            View newView = mThumbnailViews.get(i).get();
            if (newView != null) {
                newView.setSelected(true);
            }
        }

        int animIn;
        int animOut;

        if (i > mCurrentImage) {
            animIn = R.anim.push_left_in;
            animOut = R.anim.push_left_out;
        } else {
            animIn = R.anim.push_right_in;
            animOut = R.anim.push_right_out;
        }
        // Must be updated before the tag below is built, so that the tag names the new image.
        mCurrentImage = i;

        if (mImageLinePageIndicator != null) {
            mImageLinePageIndicator.setCurrentItem(i);
        }

        String fragmentTag = "ImageDetailFragment" + String.valueOf(mItemId) + String.valueOf(mCurrentImage);

        // Unlike populateViews, this always commits a fresh ImageDetailFragment for the new index,
        // even if one with the tag exists.
        getChildFragmentManager().beginTransaction().setCustomAnimations(animIn, animOut)
                .replace(R.id.detail_image, ImageDetailFragment.newInstance(mItem.getImages()[i]), fragmentTag)
                .commitAllowingStateLoss();
        setImageArrowsPosition(i);
    }

    /**
     * Sets up the arrows for the given image index. A single image hides both arrows. Otherwise
     * the previous arrow is greyed and unclickable at index 0, and the next arrow at the last
     * index. For 3 images at index 2, previous stays active and next becomes the lighter icon with
     * no listener.
     */
    private void setImageArrowsPosition(int position) {
        final ItemImages[] images = mItem.getImages();
        if (ArrayUtils.size(images) > 0 && mPreviousImageArrow != null && mNextImageArrow != null) {
            if (images.length == 1) {
                UiUtil.viewGone(mPreviousImageArrow);
                UiUtil.viewGone(mNextImageArrow);
            } else {
                // Previous Arrow
                if (position == 0) {
                    mPreviousImageArrow.setImageResource(R.drawable.ic_menu_nav_previous_lighter);
                    mPreviousImageArrow.setBackgroundResource(0);
                    mPreviousImageArrow.setOnClickListener(null);
                } else {
                    mPreviousImageArrow.setImageResource(R.drawable.ic_menu_nav_previous);
                    mPreviousImageArrow.setBackgroundResource(R.drawable.selectable_bg_foreground);
                    mPreviousImageArrow.setOnClickListener(this);
                }

                // Next Arrow
                if (position != images.length - 1 && images.length != 1) {
                    mNextImageArrow.setImageResource(R.drawable.ic_menu_nav_next);
                    mNextImageArrow.setBackgroundResource(R.drawable.selectable_bg_foreground);
                    mNextImageArrow.setOnClickListener(this);
                } else {
                    mNextImageArrow.setImageResource(R.drawable.ic_menu_nav_next_lighter);
                    mNextImageArrow.setBackgroundResource(0);
                    mNextImageArrow.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Requests the item data, or populates the views if the item is already loaded.
     */
    public void requestOrPopulate() {
        // Ignored while the fragment is not added, since getActivity and the view may be missing.
        if (!isAdded()) {
            return;
        }

        // There are three cases: no item and no pending request sends a request; an item or a
        // pending request with unfilled views calls populateViews; everything else does nothing.
        if (mItem == null && !mIsWaitingData) {
            if (NetUtils.isNetworkConnected(getActivity())) {
                mIsWaitingData = true;

                // A single request fetches the item, its similar items (12 on tablet, 6 otherwise,
                // starting at 0), its share content and the imprint content.
                final Request request = Request.newBuilder().withItemById(mItemId)
                        .withItemsBySimilarity(0, mIsTablet ? 12 : 6, mItemId)
                        .withShareableContent(new long[] {
                                mItemId
                        })
                        .withImprintContent()
                        .build();
                mRequestServiceHelper.sendRequest(request);
            } else {
                mIsWaitingData = false;
                // With no network, the host is told and no request is sent. A later
                // requestOrPopulate can try again.
                mCallBack.onNoNetworkConnection();
            }
        } else if (!mHasBeenPopulated) {
            // When a request is still pending, populateViews returns at once because mItem is
            // null, and handleDataFromRequest will fill the views later.
            populateViews();
        }
    }

    public long getItemId() {
        return mItemId;
    }

    public Item getItem() {
        return mItem;
    }

    /**
     * Re-reads the favorite state from FavoritesService and updates the icon if the favorite
     * button has been bound.
     */
    public void updateFavoriteState() {
        mIsFavoriteItem = FavoritesService.getInstance().isFavorite(mItemId);
        if (mFavoriteIcon != null) {
            mFavoriteIcon.setImageResource(mIsFavoriteItem ? R.drawable.ic_menu_favorite_enable
                    : R.drawable.ic_menu_favorite_disable);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the menu already holds before inflating this fragment's items.
        menu.clear();

        inflater.inflate(R.menu.actionbar_detail, menu);

        final MenuItem favoriteEnable = menu.findItem(R.id.menu_favorite_enable);
        final MenuItem favoriteDisable = menu.findItem(R.id.menu_favorite_disable);
        // Once the item is loaded, exactly one of the two favorite items is visible, depending on
        // the current state. Before that, both are hidden.
        if (mItem != null) {
            mIsFavoriteItem = FavoritesService.getInstance().isFavorite(mItemId);

            if (mIsFavoriteItem) {
                favoriteEnable.setVisible(true);
                favoriteDisable.setVisible(false);
            } else {
                favoriteEnable.setVisible(false);
                favoriteDisable.setVisible(true);
            }

        } else {
            favoriteEnable.setVisible(false);
            favoriteDisable.setVisible(false);
        }

        // Share
        final MenuItem shareItem = menu.findItem(R.id.menu_share);
        if (mShareableData != null) {
            shareItem.setVisible(true);
        } else {
            shareItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        final int id = item.getItemId();
        // menu_favorite_enable is the item shown while the item is a favorite, so selecting it
        // un-stars the item. Only the starring path sends a tracking event.
        if (id == R.id.menu_favorite_enable) {
            mCallBack.onItemUnStarred(mItem);
            handled = true;
        } else if (id == R.id.menu_favorite_disable) {
            mCallBack.onItemStarred(mItem);
            handled = true;
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Added").setDetail("Wishlist_Button")
                    .setArea("Item_Detail").setSubArea("Image_" + (mItemPosition + 1)).setTagId(tagSet)
                    .setItemId(String.valueOf(mItem.getId()))
                    .setCurrentView("ItemDetail")
                    .setTime(System.currentTimeMillis()));
        } else if (id == R.id.menu_share) {
            mCallBack.onItemShared(mShareableData);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // region Receiver Interface

    @Override
    public void handleErrorOnRequest(String errorMessage) {
        // Clearing the flag allows a later requestOrPopulate to send the request again.
        mIsWaitingData = false;
        mCallBack.onErrorReceived(errorMessage);
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> data) {
        mIsWaitingData = false;

        // Each result is handled by its API method, and the casts depend on that method. Results
        // with other methods are ignored.
        for (final VmBaseResult abs : data) {
            switch (abs.getMethod()) {
                // item by id
                case API.GET_ITEM_BY_ID:
                    mItem = (Item) ((VmSingleResult) abs).getObjectDownloaded();
                    break;
                // similar items
                case API.GET_ITEMS_BY_SIMILARITY:
                    mSimilarItems = ((VmListResult) abs).getItemsDownloaded();
                    break;
                // shareable content
                case API.GET_SHARE_CONTENT:
                    mShareableData = (ShareableContent) ((VmSingleResult) abs).getObjectDownloaded();
                    break;
                // imprint content
                case API.GET_IMPRINT:
                    final VmImprintResult contentResult = (VmImprintResult) abs;
                    // Only the first imprint entry is kept.
                    imprintContent = contentResult.getResult()[0];
                    break;
            }
        }

        // Recorded as recently viewed only when the item arrived.
        if (mItem != null) {
            FavoritesService.getInstance().addRecentViewedItemAsync(mItem);
        }

        // Called even when no item arrived; populateViews then returns without changes.
        populateViews();
    }

    // endregion

    // region View.OnClickListener
    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id. Most branches act only when the item is loaded, call the
        // host listener and record tracking events.
        int id = v.getId();
        if (id == R.id.detail_link) {
            if (mItem != null) {
                mCallBack.onGoToShop(mItem);

                final AppBoyEventDetails appBoyEventDetails = new AppBoyEventDetails();
                final TrackingData trackingData = mCallBack.getTrackingData();
                appBoyEventDetails
                        .setCATEGORY(trackingData.getCategoryName())
                        .setSTYLE(trackingData.getStyleName())
                        .setGENDER(trackingData.getGenderName());
                appBoyEventDetails.setItem(mItem);

                // Two Appboy events are sent for the same shop click, "clickout" and "purchase",
                // and the app-wide click-out counter is incremented.
                TrackingService.appBoyEventTracking(getContext(), appBoyEventDetails, "clickout");
                TrackingService.appBoyEventTracking(getContext(), appBoyEventDetails, "purchase");
                PreferencesService.get(getContext()).countTotalAppClickOut();

                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                        .setCategory("Clicked_Out").setDetail("Item_Button")
                        .setArea("Item_Detail").setSubArea("Center").setTagId(tagSet)
                        .setItemId(String.valueOf(mItemId))
                        .setCurrentView("ItemDetail")
                        .setTime(System.currentTimeMillis()));
                TrackingService.trackEvent(Tracking
                        .acquireEvent()
                        .setCategory("navigation")
                        .setAction("shopButton")
                        .setLabel("itemDetail"));
            }
        } else if (id == R.id.detail_image_next) {
            if (mItem != null) {
                // The next index wraps with a modulo: with 3 images, going forward from 2 gives 0.
                // setImageArrowsPosition removes this listener at the last image.
                selectImagePosition((mCurrentImage + 1) % mItem.getImages().length);
                // By this point mCurrentImage already holds the new index, so the sub-area names
                // the image just shown.
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                                .setCategory("Selected")
                                .setDetail("Next_Item_Image").setArea("Item_Detail")
                                .setSubArea("Image_" + (mCurrentImage + 1))
                                .setTagId(tagSet).setItemId(String.valueOf(mItemId))
                                .setCurrentView("ItemDetail")
                                .setTime(System.currentTimeMillis())
                );
                TrackingService.trackEvent(Tracking
                        .acquireEvent()
                        .setCategory("navigation")
                        .setAction("swipeImage")
                        .setLabel("itemDetail"));
            }
        } else if (id == R.id.detail_image_previous) {
            if (mItem != null) {
                // setImageArrowsPosition removes this listener at index 0, so this branch runs
                // only from index 1 upwards.
                selectImagePosition((mCurrentImage - 1) % mItem.getImages().length);
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                        .setCategory("Selected").setDetail("Previous Item Image")
                        .setArea("Item_Detail").setSubArea("Image_" + (mCurrentImage + 1))
                        .setTagId(tagSet).setItemId(String.valueOf(mItemId))
                        .setCurrentView("ItemDetail")
                        .setTime(System.currentTimeMillis()));
            }
        } else if (id == R.id.detail_price_hint) {
            // Opens the imprint content received with the item data. The value is null when no
            // GET_IMPRINT result has arrived.
            mNavigationCallBack.onImprintContentSelected(imprintContent, true);
        } else if (id == R.id.detail_description || id == R.id.detail_description_arrow) {
            if (mItem != null && StringUtils.length(mItem.getDescription()) > 0) {
                // A line count of exactly MAX_DESCRIPTION_LINES is read as collapsed, so the text
                // expands to unlimited lines and the arrow points up. Any other count collapses it
                // back to 6 lines.
                if (mDescriptionText.getLineCount() == MAX_DESCRIPTION_LINES) {
                    mDescriptionText.setMaxLines(Integer.MAX_VALUE);
                    mDescriptionArrow.setImageResource(R.drawable.ic_menu_arrow_up_yellow2gray);
                    ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                            .setType("Click")
                            .setCategory("Opened").setDetail("Item Description Text")
                            .setArea("Item_Detail").setSubArea("Item Text")
                            .setCurrentView("ItemDetail")
                            .setItemId(String.valueOf(mItem.getId()))
                            .setTagId(tagSet)
                            .setTime(System.currentTimeMillis())
                    );
                } else {
                    mDescriptionText.setMaxLines(MAX_DESCRIPTION_LINES);
                    mDescriptionArrow.setImageResource(R.drawable.ic_menu_arrow_down_graytoyellow);
                    ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                            .setType("Click")
                            .setCategory("Closed").setDetail("Item Description Text")
                            .setArea("Item_Detail").setSubArea("Item Text")
                            .setCurrentView("ItemDetail")
                            .setItemId(String.valueOf(mItem.getId()))
                            .setTagId(tagSet)
                            .setTime(System.currentTimeMillis())
                    );
                }
            }
        } else if (id == R.id.detailimage_image || id == R.id.detailimage) {
            TrackingService.trackEvent(Tracking
                    .acquireEvent()
                    .setCategory("uiAction")
                    .setAction("imagePreview")
                    .setLabel("toggleFullscreen"));
            // Passes null images when the item has not loaded, together with the current index, so
            // that full-screen mode opens at the image being shown.
            mCallBack.onFullScreenModeOn(mItem != null ? mItem.getImages() : null, mCurrentImage);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Opened").setDetail("Full_Screen_Item_Image")
                    .setArea("Item_Detail").setSubArea("Image_" + (mCurrentImage + 1))
                    .setTagId(tagSet).setItemId(String.valueOf(mItem != null ? mItem.getId() : null))
                    .setCurrentView("ItemDetail")
                    .setTime(System.currentTimeMillis()));
        } else if (id == R.id.detail_share) {
            // Before sharing, fills the share content with the item title and the first image's
            // URL, preferring the original URL and falling back to the detail URL.
            if (mItem != null && mShareableData != null) {
                mShareableData.setItemName(mItem.getTitle());

                final ItemImages mainImage = ArrayUtils.getItemOrNull(mItem.getImages(), 0);
                if (mainImage != null) {
                    mShareableData
                            .setItemImageUrl(mainImage.getOriginal() != null ? mainImage.getOriginal() : mainImage
                                    .getDetail());
                }
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                        .setCategory("Opened").setDetail("Share_Button")
                        .setArea("Item_Detail").setSubArea("Image_" + (mItemPosition + 1)).setTagId(tagSet)
                        .setItemId(String.valueOf(mItemId))
                        .setCurrentView("ItemDetail")
                        .setTime(System.currentTimeMillis()));
                TrackingService.trackEvent(Tracking
                        .acquireEvent()
                        .setCategory("navigation")
                        .setAction("shopButton")
                        .setLabel("itemDetail"));
                mCallBack.onItemShared(mShareableData);
            }
        } else if (id == R.id.detail_favorite_layout) {
            // The local flag is flipped before the host is called. Only adding a favorite sends a
            // click-tracking event.
            if (mIsFavoriteItem) {
                mIsFavoriteItem = false;
                mCallBack.onItemUnStarred(mItem);
            } else {
                mIsFavoriteItem = true;
                mCallBack.onItemStarred(mItem);
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                        .setCategory("Added").setDetail("Wishlist_Button")
                        .setArea("Item_Detail").setSubArea("Image_" + (mItemPosition + 1)).setTagId(tagSet)
                        .setItemId(String.valueOf(mItem.getId()))
                        .setCurrentView("ItemDetail")
                        .setTime(System.currentTimeMillis()));
            }
        } else if (id == R.id.detail_shop) {
            // Builds a navigation category from the shop name and its tag id. The click listener
            // is set only when that tag id is positive.
            final NavigationItemResultData navData = new NavigationItemResultData();
            final Category category = new Category();
            category.setTitle(getItem().getShopName());
            category.setTagSet(new int[] {
                    getItem().getShopTagId()
            });
            navData.setCategory(category);
            mCallBack.onShopOrBrandLinkClicked(navData);
        } else if (id == R.id.detail_brand) {
            // Same as the shop link, built from the brand name and the brand tag id.
            final NavigationItemResultData navData = new NavigationItemResultData();
            final Category category = new Category();
            category.setTitle(getItem().getBrandName());
            category.setTagSet(new int[] {
                    getItem().getBrandTagId()
            });
            navData.setCategory(category);
            mCallBack.onShopOrBrandLinkClicked(navData);
        }
    }
    // endregion

    // region AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only on rows backed by an Item. It copies the similar items into a new list and
        // passes the clicked position and the host's tracking data to
        // NavigationHelper.buildNavigationList. The resulting list goes to onSimilarItemSelected.
        final Object obj = parent.getItemAtPosition(position);
        if (obj instanceof Item) {
            final List<Item> items = new ArrayList<Item>(20);
            items.addAll(mSimilarItems);

            mCallBack.onSimilarItemSelected(NavigationHelper.buildNavigationList(7,
                    new NavigationItemData((Item) obj),
                    ArrayUtils.size(mSimilarItems) * 2,
                    position,
                    items,
                    mCallBack.getTrackingData()));
        }
    }

    // endregion
}
