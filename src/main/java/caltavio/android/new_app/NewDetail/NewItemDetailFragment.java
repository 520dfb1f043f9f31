/*
 * Shows the detail screen for one item as the view half of a presenter pairing. The fragment
 * builds its presenter in onAttach and forwards lifecycle steps, clicks and menu choices to it.
 * The presenter calls back into showContent, updateOptionsMenu and showError. Item id, theme
 * colour, menu flag and two int arrays arrive as arguments, and the two arrays are saved again
 * with the instance state. populateViews fills the screen from an Item, and when there are at
 * least two images it builds a thumbnail strip whose selection is tracked by mCurrentImage.
 */
package caltavio.android.new_app.NewDetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import caltavio.android.model.Item;
import caltavio.android.model.ItemImages;
import caltavio.android.model.Label;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.PaymentTypesAdapter;
import caltavio.android.ui.fragment.itemdetail.ItemDetailListener;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.ui.widget.FullyExpandedGridView;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.LabelUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;

/**
 * One onClick serves every click listener this fragment registers in onCreateView and
 * populateViews, and it dispatches by view id. Thumbnails use their own listener instead.
 */
public class NewItemDetailFragment extends Fragment implements NewItemDetailMVP.View, View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "ITEMDETAIL";
    /**
     * Bundle keys for the arguments. EXTRA_NOT_FOUND and EXTRA_TAG_SET are also reused as keys in
     * the saved instance state.
     */
    private static final String EXTRA_ID = "_ID";
    private static final String EXTRA_OPTIONS_MENU = "_OPS";
    private static final String EXTRA_THEME_COLOR = "_COLOR";
    private static final String EXTRA_NOT_FOUND = "NOT_FOUND";
    private static final String EXTRA_TAG_SET = "TAG_SET";

    private Menu mMenu;
    private long mItemId;
    /**
     * Item ids, compared as int, whose details block is hidden in populateViews.
     */
    private int[] mIsNotFound;
    /**
     * Handed to the presenter together with the item id on every onStart.
     */
    private int[] tagSet;

    /**
     * Colour drawn behind a thumbnail while it is pressed, selected or disabled.
     */
    private int mThemeColor;

    /**
     * Index into mThumbnailViews of the highlighted thumbnail. It is reset to 0 in onCreate and
     * also sent to the presenter when the image is clicked.
     */
    private int mCurrentImage;
    private LinearLayout mThumbnailGallery;
    /**
     * Weak references to the thumbnail views, in gallery order, so the index from a view's tag
     * maps straight to its entry. It is null before the first gallery is built and again after
     * onPause.
     */
    private ArrayList<WeakReference<View>> mThumbnailViews;

    private View mItemDetailsLayout;

    private ImageView mFavoriteIcon;
    /**
     * Read from FavoritesService in onCreate, refreshed in updateOptionsMenu and flipped locally
     * in onClick. It picks the favourite icon in populateViews.
     */
    private boolean mIsFavoriteItem;

    private TextView mBrandNameText;
    private TextView mShopNameText;
    private TextView mPriceHintText;

    /**
     * Set in onAttach, which runs before onCreate, so every later lifecycle callback can
     * dereference it.
     */
    NewItemDetailMVP.Presenter presenter;


    /**
     * Packs all five values into the argument bundle, which onCreate reads back. The arrays are
     * stored as given, null included.
     */
    public static NewItemDetailFragment newInstance(long itemId, int themeColor, boolean withOptionsMenu,
                                                    int[] isNotFound, int[] tagSet) {
        Bundle bdl = new Bundle(5);
        bdl.putLong(EXTRA_ID, itemId);
        bdl.putInt(EXTRA_THEME_COLOR, themeColor);
        bdl.putBoolean(EXTRA_OPTIONS_MENU, withOptionsMenu);
        bdl.putIntArray(EXTRA_NOT_FOUND, isNotFound);
        bdl.putIntArray(EXTRA_TAG_SET, tagSet);

        NewItemDetailFragment f = new NewItemDetailFragment();
        f.setArguments(bdl);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ItemDetailListener itemDetailListener;
        NavigationListener navigationListener;

        // The host context must implement both listener interfaces. Each failed cast is rethrown
        // with a message naming the interface that is missing.
        try {
            itemDetailListener = (ItemDetailListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement DetailItemListener");
        }
        try {
            navigationListener = (NavigationListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement NavigationListener");
        }

        // A new presenter and interactor are built on every attach and then told about the attach.
        presenter = new NewItemDetailPresenter(this, new NewItemDetailInteractor(getActivity()), itemDetailListener, navigationListener);
        presenter.onAttach();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        // A retained instance keeps the field values across configuration changes. The options
        // menu is shown unless the argument explicitly turns it off.
        setRetainInstance(true);
        setHasOptionsMenu(args.getBoolean(EXTRA_OPTIONS_MENU, true));

        mItemId = args.getLong(EXTRA_ID, 0L);
        mThemeColor = args.getInt(EXTRA_THEME_COLOR);

        // Saved state wins over the arguments for the two arrays, so values kept by
        // onSaveInstanceState are not replaced by the originals.
        if (savedInstanceState != null) {
            mIsNotFound = savedInstanceState.getIntArray(EXTRA_NOT_FOUND);
            tagSet = savedInstanceState.getIntArray(EXTRA_TAG_SET);
        } else {
            mIsNotFound = args.getIntArray(EXTRA_NOT_FOUND);
            tagSet = args.getIntArray(EXTRA_TAG_SET);
        }

        // The favourite flag is read here, before any view exists, because populateViews needs it
        // for the icon.
        mIsFavoriteItem = FavoritesService.getInstance().isFavorite(mItemId);

        mCurrentImage = 0;

        // A parcelable stored under "_receiver" is passed to the presenter; otherwise the
        // presenter gets null.
        if (savedInstanceState != null && savedInstanceState.containsKey("_receiver")) {
            presenter.onCreate((RequestResultReceiver) savedInstanceState.getParcelable("_receiver"));
        } else {
            presenter.onCreate(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the presenter receives the id and tag set again after each
        // return to the foreground.
        presenter.onStart(mItemId,tagSet);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the arrays under the same keys that onCreate checks first.
        outState.putIntArray(EXTRA_NOT_FOUND, mIsNotFound);
        outState.putIntArray(EXTRA_TAG_SET, tagSet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_detail, container, false);
        // The main layout stays invisible until populateViews makes it visible when content
        // arrives.
        rootView.findViewById(R.id.detail_main_layout).setVisibility(View.INVISIBLE);

        // The link view is used without a null check, while the share view is optional in the
        // layout.
        View b = rootView.findViewById(R.id.detail_link);
        b.setOnClickListener(this);

        b = rootView.findViewById(R.id.detail_share);
        if (b != null) {
            b.setOnClickListener(this);
        }

        mThumbnailGallery = (LinearLayout) rootView.findViewById(R.id.detail_thumbnail_layout);

        mItemDetailsLayout = rootView.findViewById(R.id.item_details_layout);

        mPriceHintText = (TextView) rootView.findViewById(R.id.detail_price_hint);
        mPriceHintText.setOnClickListener(this);
        // The hint text is the two string resources joined by a single space.
        mPriceHintText.setText(getResources().getString(R.string.translations_app_share_price_hint_text) + " " +
                getResources().getString(R.string.translations_app_share_price_hint_link));

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.onActivityCreated();
        // The custom font is applied to the whole view tree after the presenter's
        // onActivityCreated step.
        FontUtil.setCustomFont(getActivity(), getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // save memory
        if (mThumbnailViews != null) {
            mThumbnailViews.clear();
            mThumbnailViews = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showContent(Item item, List<Item> itemList) {
        // Only the item is used to fill the screen.
        populateViews(item);
    }

    @Override
    public void showError(String message) {
        if (!StringUtils.isEmptyOrNull(message)) {
        }
    }

    /**
     * Does nothing if the fragment is detached, the item is null or there is no view yet.
     * Otherwise it swaps the loading layout for the main layout and fills each section. An empty
     * field either leaves the layout's default text or hides that section.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void populateViews(Item item) {

        final FragmentActivity activity = getActivity();
        final View view = getView();
        if (activity == null || item == null || view == null) {
            return;
        }

        view.findViewById(R.id.detail_loading_layout).setVisibility(View.GONE);
        view.findViewById(R.id.detail_main_layout).setVisibility(View.VISIBLE);

        TextView t = (TextView) view.findViewById(R.id.detail_name);
        t.setText(item.getTitle());

        // The item id is narrowed to int before the lookup. For example, if mIsNotFound holds 42
        // and the item's id is 42, the details block is hidden.
        if(ArrayUtils.containsValue(mIsNotFound, (int) (item.getId()))){
            mItemDetailsLayout.setVisibility(View.GONE);
        }else{
            mItemDetailsLayout.setVisibility(View.VISIBLE);
        }

        View detailFavorite = view.findViewById(R.id.detail_favorite_layout);
        if (detailFavorite != null) {
            mFavoriteIcon = (ImageView) detailFavorite.findViewById(R.id.detail_favorite);

            // The icon shows the flag read in onCreate or the value last set by updateOptionsMenu.
            mFavoriteIcon.setImageResource(mIsFavoriteItem ? R.drawable.ic_favorite_full_white : R.drawable.ic_favorite_empty_white);
            detailFavorite.setOnClickListener(this);
        }

        TextView priceView = (TextView) view.findViewById(R.id.detail_price);
        if (StringUtils.isNotEmptyOrNull(item.getPrice())) {
            // The price is shown with an asterisk appended, so "19.99" becomes "19.99*". If the
            // price is empty, the view keeps its layout text.
            priceView.setText(item.getPrice()+"*");
        }

        TextView priceOld = (TextView) view.findViewById(R.id.detail_priceold);

        // The old price is shown struck through, and the current price in the discount colour,
        // only when the old price is non-empty and differs ignoring case. A price of "10" with an
        // old price of "10" hides the old price and paints the price black.
        if (StringUtils.isNotEmptyOrNull(item.getPriceOld())
                && !StringUtils.equalsIgnoreCase(item.getPrice(), item.getPriceOld())) {

            priceView.setTextColor(getResources().getColor(R.color.vm_discount_color));
            priceOld.setText(item.getPriceOld());
            priceOld.setPaintFlags(priceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            priceOld.setVisibility(View.GONE);
            priceView.setTextColor(Color.BLACK);
        }

        LinearLayout itemLabelsLayout = (LinearLayout) view.findViewById(R.id.item_labels_layout);

        Label[] labels = item.getLabels();
        // If labels is null the container is left untouched. Otherwise only discount labels are
        // drawn, and the container is hidden when none of them match.
        if (labels != null) {
            itemLabelsLayout.removeAllViews();
            boolean hasLabels = false;

            for (Label label : labels) {
                if (LabelUtils.isDiscountLabel(label.getKey())) {
                    hasLabels = true;
                    TextView labelView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.itemresult_item_label_discount, itemLabelsLayout, false);
                    labelView.setText(label.getTitle());
                    labelView.setBackgroundColor(getResources().getColor(R.color.vm_discount_color));
                    itemLabelsLayout.addView(labelView);
                }
            }
            if (!hasLabels) {
                itemLabelsLayout.setVisibility(View.GONE);
            }
        }

        t = (TextView) view.findViewById(R.id.detail_brand);
        if (StringUtils.isNotEmptyOrNull(item.getBrandName())) {
            t.setText(item.getBrandName());
        }

        t = (TextView) view.findViewById(R.id.detail_shop);
        if (StringUtils.isNotEmptyOrNull(item.getShopName())) {
            t.setText(UiUtil.replaceHtmlNewLine(item.getShopName()));
        }

        // The shop and brand texts become clickable only when their tag id is positive, so the
        // matching onClick branches fire only then.
        if (item.getShopTagId() > 0) {
            mShopNameText = (TextView) view.findViewById(R.id.detail_shop);
            mShopNameText.setOnClickListener(this);
        }

        if (item.getBrandTagId() > 0) {
            mBrandNameText = (TextView) view.findViewById(R.id.detail_brand);
            mBrandNameText.setOnClickListener(this);
        }

        t = (TextView) view.findViewById(R.id.installment_payment);

        if (StringUtils.isNotEmptyOrNull(item.getInstallmentPayment())) {
            t.setText(UiUtil.replaceHtmlNewLine(item.getInstallmentPayment()));
        }

        TextView delivery = (TextView) view.findViewById(R.id.detail_deliverytime);
        // The delivery views may be missing from the layout; the section is hidden only when the
        // view exists and the text is empty.
        if (delivery != null) {
            if (StringUtils.isNotEmptyOrNull(item.getDeliveryTime())) {
                delivery.setText(UiUtil.replaceHtmlNewLine(item.getDeliveryTime()));
            } else {
                view.findViewById(R.id.detail_delivery_layout).setVisibility(View.GONE);
            }
        }

        TextView size = (TextView) view.findViewById(R.id.detail_size);
        if (StringUtils.isNotEmptyOrNull(item.getAvailableSizes())) {
            size.setText(UiUtil.replaceHtmlNewLine(item.getAvailableSizes()));
        } else {
            view.findViewById(R.id.detail_size_layout).setVisibility(View.GONE);
        }

        View paymentTypesLayout = view.findViewById(R.id.detail_paymenttypes_layout);
        if (paymentTypesLayout != null) {
            // Zero payment types hides the section. One type is shown as plain text, and two or
            // more go into a grid switched to expanded mode and backed by a new adapter.
            int paymentTypesSize = ArrayUtils.size(item.getPaymentTypes());

            if (paymentTypesSize > 0) {
                if (paymentTypesSize == 1) {
                    ((TextView) view.findViewById(R.id.detail_paymenttypes_text)).setText(UiUtil.replaceHtmlNewLine(item.getPaymentTypes()[0].getTitle()));
                } else {
                    FullyExpandedGridView gdv = (FullyExpandedGridView) view.findViewById(R.id.detail_paymenttypes_grid);
                    gdv.setExpanded(true);

                    PaymentTypesAdapter adapter = new PaymentTypesAdapter(activity);
                    gdv.setAdapter(adapter);
                    adapter.setData(item.getPaymentTypes());
                }
            } else {
                paymentTypesLayout.setVisibility(View.GONE);
            }
        }

        if (mThumbnailGallery != null) {
            ItemImages[] thumbImages = item.getImages();

            // A single image, or none, builds no thumbnails, so the gallery keeps whatever it
            // already held.
            if (ArrayUtils.size(thumbImages) > 1) {
                populateThumbnailGallery(activity, thumbImages);
            }
        }

        // Invalidating the menu makes onCreateOptionsMenu run again, which in turn calls the
        // presenter.
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Clears the gallery and inflates one thumbnail per image, each tagged with its index and
     * given a state-dependent background. Afterwards the thumbnail at mCurrentImage is marked
     * selected, so mCurrentImage must be below the image count.
     */
    private void populateThumbnailGallery(Activity activity, ItemImages[] thumbImages) {
        //Get Layout Inflater
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        mThumbnailGallery.removeAllViews();

        View.OnClickListener thumbnailGalleryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the index set when the gallery was built. A tap is tracked as an
                // event, then that index is selected.
                Object o = v.getTag();

                TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("imagePreview").setLabel("itemDetail"));

                if (o instanceof Integer) {
                    selectImagePosition((Integer) o);
                }
            }
        };


        mThumbnailViews = new ArrayList<WeakReference<View>>(thumbImages.length);

        // Loop and Add Images
        final Resources resources = getResources();
        // These drawables are shared by every thumbnail's StateListDrawable.
        final Drawable mSelectedAndPressedDrawable = new ColorDrawable(mThemeColor);
        final Drawable mNormalDrawable = resources.getDrawable(R.drawable.bg_transparent);

        final int[] STATE_PRESSED = {android.R.attr.state_pressed};
        final int[] STATE_SELECTED = {android.R.attr.state_selected};
        // A negative attribute matches when the view is not enabled.
        final int[] STATE_NOT_ENABLED = {-android.R.attr.state_enabled};

        for (int iterator = 0; iterator < thumbImages.length; iterator++) {

            // Inflate Image Layout to display it
            View v = layoutInflater.inflate(R.layout.detail_image_thumbnail, mThumbnailGallery, false);

            // Create A StateList Drawable to define the background when selected, pressed and normal
            final StateListDrawable statesDrawable = new StateListDrawable();
            statesDrawable.addState(STATE_PRESSED, mSelectedAndPressedDrawable);
            statesDrawable.addState(STATE_SELECTED, mSelectedAndPressedDrawable);
            statesDrawable.addState(STATE_NOT_ENABLED, mSelectedAndPressedDrawable);
            // A StateListDrawable uses the first state set that matches. The empty set matches
            // every state, so it must come last to act as the fallback.
            statesDrawable.addState(ArrayUtils.EMPTY_INT_ARRAY, mNormalDrawable);
            UiUtil.setBackgroundDrawable(v, statesDrawable);

            // Get Image from Layout
            ImageView iv = (ImageView) v.findViewById(R.id.detailimage_thumbnail);
            // Start with every thumbnail unselected
            iv.setSelected(false);

            // Add Image URI with Picasso
            ImageProvider.getPicasso(getActivity())
                    .load(thumbImages[iterator].getThumbnail())
                    .placeholder(R.drawable.placeholder_item)
                    .error(R.drawable.error_item)
                    .into(iv);

            // Add OnClick for every imageview
            v.setOnClickListener(thumbnailGalleryListener);
            // Add position to identify the image to show
            v.setTag(iterator);
            // Add View to the gallery
            mThumbnailGallery.addView(v);

            // With three images the tags are 0, 1 and 2, and list entry i holds the view tagged i.
            mThumbnailViews.add(new WeakReference<View>(v));
        }

        View view = mThumbnailViews.get(mCurrentImage).get();
        if (view != null) {
            view.setSelected(true);
        }
    }


    /**
     * Deselects the old thumbnail and selects the new one. If a view has been collected or the
     * list is null, that step is skipped, but the index is still stored. For example, with
     * mCurrentImage 0 a tap on tag 2 deselects 0, selects 2 and sets the index to 2.
     */
    private void selectImagePosition(int position) {
        if (mThumbnailViews != null) {
            View v = mThumbnailViews.get(mCurrentImage).get();
            if (v != null) {
                v.setSelected(false);
            }

            v = mThumbnailViews.get(position).get();
            if (v != null) {
                v.setSelected(true);
            }
        }

        mCurrentImage = position;
    }


    /*
   * Start: ActionBar Menu
   */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated calls from adding the items twice.
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.new_actionbar_detail, menu);

        // Kept for updateOptionsMenu, which dereferences it, so that call must come after this
        // one.
        mMenu = menu;

        presenter.onCreateOptionsMenu();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        final int id = item.getItemId();

        // The "enable" item is the one shown while the item is a favourite, so choosing it removes
        // the favourite and "disable" adds it.
        if (id == R.id.menu_favorite_enable) {
            presenter.onRemoveFavorite();
            handled = true;
        } else if (id == R.id.menu_favorite_disable) {
            presenter.onAddFavorite();
            handled = true;
        } else if (id == R.id.menu_share) {
            presenter.onShareClick();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /*
    * End : ActionBar Menu
    */


    @Override
    public void updateOptionsMenu(long itemId) {
        // The local names are swapped relative to the ids, matching the mapping used in
        // onOptionsItemSelected.
        MenuItem disable = mMenu.findItem(R.id.menu_favorite_enable);
        MenuItem enable = mMenu.findItem(R.id.menu_favorite_disable);

        if (disable != null && enable != null) {
            // An itemId of -1 hides both favourite items. Otherwise exactly one of them is shown,
            // according to the refreshed favourite flag.
            if (itemId != -1) {
                mIsFavoriteItem = FavoritesService.getInstance().isFavorite(itemId);
                if (mIsFavoriteItem) {
                    disable.setVisible(true);
                    enable.setVisible(false);
                } else {
                    disable.setVisible(false);
                    enable.setVisible(true);
                }
            } else {
                // hide enable & disable
                disable.setVisible(false);
                enable.setVisible(false);
            }
        }

        // The share item is made visible whenever it exists, whatever the favourite state.
        MenuItem shareMenu = mMenu.findItem(R.id.menu_share);
        if (shareMenu != null) {
            shareMenu.setVisible(true);
        }
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.detail_link) {
            // Passes the fragment's own item id, not the id from the loaded Item.
            presenter.onGoToShopClick(mItemId);
        }else if (id == R.id.detail_price_hint) {
            presenter.onPriceHintClick();
        } else if (id == R.id.detailimage_image || id == R.id.detailimage) {
            presenter.onItemImageClick(mCurrentImage);
        } else if (id == R.id.detail_share) {
            presenter.onShareClick();
        } else if (id == R.id.detail_favorite_layout) {
            // The flag is flipped before the presenter is told, so the next tap on the favourite
            // layout does the opposite action.
            if (mIsFavoriteItem) {
                mIsFavoriteItem = false;
                presenter.onRemoveFavorite();
            } else {
                mIsFavoriteItem = true;
                presenter.onAddFavorite();
            }
        } else if (id == R.id.detail_shop) {
            presenter.onShopClick();
        } else if (id == R.id.detail_brand) {
            presenter.onBrandClick();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the adapter's object at the clicked position, along with the position, to the
        // presenter.
        Object obj = parent.getItemAtPosition(position);
        presenter.onSimilarItemsClick(obj,position);
    }

}
