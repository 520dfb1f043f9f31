/*
 * Base fragment for one collapsible filter block shown inside a parent fragment. The static
 * factories choose a concrete subclass from the data: a Category array gets the category list, and
 * a FilterBlock gets a grid, price, flow-grid or searchable-list block depending on its template.
 * The data goes into the arguments. On attach, the parent fragment becomes the
 * FilterBlockListener. onCreate copies text colors from a NewFilterFragment parent, then passes
 * the arguments to initializeOnCreate. Subclasses call fetchSectionHeader to set up a header whose
 * Boolean tag holds the expanded state that onClick toggles, and handleFilterEntryClicked to turn
 * taps into select or remove callbacks.
 */
package caltavio.android.new_app.newfilter.blocks;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.enums.FilterTemplate;
import caltavio.android.new_app.newfilter.NewFilterFragment;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;

/**
 * defines a base fragment for displaying blocks
 */

public abstract class NewFilterBaseBlockFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by both factories: holds a Category array for the category list, or a single
     * FilterBlock for every other block.
     */
    protected static final String EXTRA_CONTENT         = "EXTRA_DATA";
    protected static final String EXTRA_BLOCK_INDEX     = "EXTRA_BLOCK_INDEX";
    protected final static String SUBTITLE_SEPARATOR    = " \u2022 ";
    /**
     * Set only when the parent is a NewFilterFragment; otherwise it stays 0, and the color state
     * list stays null.
     */
    protected              int    mColorForText;
    protected              ColorStateList mColorStateListForText;
    /**
     * The parent fragment while attached, the no-op sDummyCallbacks after detach.
     */
    protected              FilterBlockListener mCallBack;
    /**
     * Assigned by fetchSectionHeader, so it stays null until a header has been set up.
     */
    ImageView headerArrow;


    /**
     * instantiate a new Fragment according to which kind of data will have to be displayed
     * @return the new Fragment
     */
    public static NewFilterBaseBlockFragment newInstance(Category[] subCategories) {
        Bundle bdl = new Bundle(1);
        bdl.putParcelableArray(EXTRA_CONTENT, subCategories);
        NewFilterBaseBlockFragment frg = new NewFilterCategoryListImpl();
        frg.setArguments(bdl);
        return frg;
    }


    /**
     * instantiate a new Fragment according to which kind of data will have to be displayed
     * @return the new Fragment
     */
    public static NewFilterBaseBlockFragment newInstance(FilterBlock filter, int itemIndex) {
        Bundle bdl = new Bundle(2);
        bdl.putParcelable(EXTRA_CONTENT, filter);
        bdl.putInt(EXTRA_BLOCK_INDEX, itemIndex);
        NewFilterBaseBlockFragment frg;
        // Templates COLOR, GRID_TWO_COLUMN and GRID_SMALL_FIXED share the grid block. Because the
        // constant is the receiver of equals, a null template does not throw and falls through to
        // the searchable list.
        if (FilterTemplate.COLOR.equals(filter.getTemplate()) ||
                FilterTemplate.GRID_TWO_COLUMN.equals(filter.getTemplate()) ||
                FilterTemplate.GRID_SMALL_FIXED.equals(filter.getTemplate())) {
            frg = new NewFilterGridImpl();
        } else if (FilterTemplate.PRICE.equals(filter.getTemplate())) {
            frg = new NewFilterPriceImpl();
        } else if (FilterTemplate.GRID_AUTO.equals(filter.getTemplate())) {
            frg = new NewFilterGridFlowImpl();
        } else {
            frg = new NewFilterSearchableListImpl();
        }
        frg.setArguments(bdl);
        return frg;
    }


    /**
     * Final so subclasses cannot skip wiring the callback; a parent that does not implement the
     * interface fails here with a clearer message.
     */
    @Override public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallBack = (FilterBlockListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement FilterBlockListener");
        }
    }


    @Override public final void onDetach() {
        super.onDetach();
        // After detach, block events hit empty implementations instead of a parent that has gone
        // away.
        mCallBack = FilterBlockListener.sDummyCallbacks;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment frg = getParentFragment();
        // isInstance returns false for a null parent, so a missing parent just leaves the color
        // defaults.
        if(NewFilterFragment.class.isInstance(frg)) {
            mColorStateListForText = ((NewFilterFragment)frg).getColorStateListForText();
            mColorForText = ((NewFilterFragment)frg).getTextColor();
        }
        // Runs after the colors are copied, so subclasses can use them during initialization.
        initializeOnCreate(getArguments());
    }


    /**
     * set up the title in section header
     */
    protected final void fetchSectionHeader(View target, String headerTitle, String headerSubtitle, boolean isExpanded, int itemIndex) {
        // Targets without a section header are left unconfigured and get no click handling.
        final View sectionHeader = target.findViewById(R.id.filter_content_sectionheader);
        if (null != sectionHeader) {
            // onClick later reads this keyed tag back as an int block index, while the view's
            // plain tag holds the expanded Boolean.
            sectionHeader.setTag(R.id.view_position, itemIndex);
            TextView tvTitle = (TextView) target.findViewById(R.id.filter_content_title);
            headerArrow = (ImageView) target.findViewById(R.id.filter_content_down);
            if (StringUtils.isNotEmptyOrNull(headerTitle) && tvTitle != null) {
                tvTitle.setText(headerTitle);
            }
            // Sets the initial state without asking the listener to readjust scroll.
            if (isExpanded) {
               showViewContent(sectionHeader, false);
            } else {
                hideViewContent(sectionHeader);
            }
            sectionHeader.setOnClickListener(this);
            FontUtil.setCustomFont(target.getContext(), tvTitle);
        }
    }


    /**
     * initialize the fragment from its arguments
     *
     */
    protected abstract void initializeOnCreate(Bundle bundle);

    /**
     * this function collapses the content of the block and notifiy to the parent to readjust the scroll. It changes the arrow indicator to "open"
     */
    private void hideViewContent(View v) {
        View parent = (View) v.getParent();
        // The listener is told before the content is hidden; when the parent exists, it must
        // contain a filter_content view.
        mCallBack.onContentClosed(v);
        if (null != parent) {
            parent.findViewById(R.id.filter_content).setVisibility(View.GONE);
        }
        v.setTag(false);
        if (headerArrow != null) {
            headerArrow.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
        }
    }


    /**
     * this function expands the content of the block and notifiy to the parent to readjust the scroll. It changes the arrow indicator to "closed"
     */
    private void showViewContent(final View v, boolean readjustScroll) {
        View parent = (View) v.getParent();
        if (null != parent) {
            parent.findViewById(R.id.filter_content).setVisibility(View.VISIBLE);
            if (readjustScroll) {
                // Posting defers the listener call and the arrow change until the queued runnable
                // runs after the visibility change. When readjustScroll is false, the arrow is
                // left unchanged.
                parent.post(new Runnable() {
                    @Override public void run() {
                        mCallBack.onContentExpanded(v);
                        if (headerArrow != null) {
                            headerArrow.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                        }
                    }
                });
            }
        }
        v.setTag(true);
    }


    /**
     * helper function to notify the listener that a filter entry was selected or removed
     */
    protected final void handleFilterEntryClicked(FilterBlock filter, FilterEntry valueSelected, int blockIndex, int filterIndex) {
        // Selected entries are removed only when the block is not style-type and allows
        // deselection; unselected entries are always selected; a selected entry in a style or
        // non-deselectable block triggers nothing.
        if (valueSelected.isSelected() && !filter.isFilterStyle() && !filter.preventDeselection()) {
            //remove selected value
            mCallBack.onFilterEntryRemoved(filter, valueSelected, blockIndex, filterIndex);
        } else if (!valueSelected.isSelected()) {
            //select value
            mCallBack.onFilterEntrySelected(filter, valueSelected, blockIndex, filterIndex);
        }
    }


    @Override
    public void onClick(View v) {
        Object showContent = v.getTag();
        // Unboxing requires fetchSectionHeader to have set this tag on the clicked header.
        int indexOfBlock = (int) v.getTag(R.id.view_position);
        // A null or false tag counts as collapsed, so the first click on a header that started
        // collapsed expands it.
        if (Boolean.TRUE.equals(showContent)) {
            hideViewContent(v);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setArea("Filter")
                    .setCategory("Closed")
                    .setDetail("Filter_Option_Button_" + indexOfBlock)
                    .setSubArea("Right")
                    .setType("Click")
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
        } else {
            showViewContent(v, true);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setArea("Filter")
                    .setCategory("Opened")
                    .setDetail("Filter_Option_Button_" + indexOfBlock)
                    .setSubArea("Right")
                    .setType("Click")
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
        }
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiView")
                .setAction("block" + indexOfBlock)
                .setLabel("filter")
        );
    }
}
