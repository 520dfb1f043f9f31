/*
 * Abstract base for the fragments that each render one block of the filter screen. The static
 * factories put the data into the fragment arguments and choose a subclass: a category array
 * always yields FilterCategoryListImpl, while a FilterBlock is routed by its template. On attach
 * the parent fragment becomes the FilterBlockListener. onCreate copies text colors from the parent
 * and only then hands the arguments to the subclass's initializeOnCreate. Subclasses call
 * fetchSectionHeader while building their view. A click on that header later toggles the block's
 * content, whose open state is kept as a Boolean tag on the header view, and reports the change to
 * the listener and to click tracking.
 */
package caltavio.android.ui.fragment.filter.blocks;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.enums.FilterTemplate;
import caltavio.android.new_app.newfilter.NewFilterFragment;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.ui.fragment.filter.FilterFragment;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;

public abstract class FilterBaseBlockFragment extends Fragment implements View.OnClickListener {

    protected static final String EXTRA_CONTENT = "EXTRA_DATA";
    protected static final String SUBTITLE_SEPARATOR = " • ";
    protected static final String EXTRA_BLOCK_INDEX = "EXTRA_BLOCK_INDEX";

    /**
     * Receives every user action; replaced by the no-op sDummyCallbacks on detach, so events that
     * arrive late, such as a posted expand, do nothing.
     */
    protected FilterBlockListener mCallBack;
    /**
     * Both colors come from the parent in onCreate; under any other parent they stay null and 0.
     */
    protected ColorStateList mColorStateListForText;
    protected int mColorForText;

    public static FilterBaseBlockFragment newInstance(Category[] categories) {
        Bundle bdl = new Bundle(1);
        bdl.putParcelableArray(EXTRA_CONTENT, categories);
        FilterBaseBlockFragment frg = new FilterCategoryListImpl();
        frg.setArguments(bdl);
        return frg;
    }

    public static FilterBaseBlockFragment newInstance(FilterBlock block, int blockIndex) {

        Bundle bdl = new Bundle(2);
        bdl.putParcelable(EXTRA_CONTENT, block);
        bdl.putInt(EXTRA_BLOCK_INDEX, blockIndex);

        FilterBaseBlockFragment frg;

        // COLOR, GRID_TWO_COLUMN and GRID_SMALL_FIXED share the adapter-backed grid, GRID_AUTO
        // gets the wrapping flow layout, and every other template, including a null one, falls
        // back to the searchable list.
        if (FilterTemplate.COLOR.equals(block.getTemplate())
                || FilterTemplate.GRID_TWO_COLUMN.equals(block.getTemplate())
                || FilterTemplate.GRID_SMALL_FIXED.equals(block.getTemplate())) {
            frg = new FilterGridImpl();
        } else if (FilterTemplate.PRICE.equals(block.getTemplate())) {
            frg = new FilterPriceImpl();
        } else if (FilterTemplate.GRID_AUTO.equals(block.getTemplate())) {
            frg = new FilterGridFlowImpl();
        } else {
            frg = new FilterSearchableListImpl();
        }

        frg.setArguments(bdl);
        return frg;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The parent fragment, not the activity, must implement the listener; the rethrow only
            // adds the parent's name to the message.
            mCallBack = (FilterBlockListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement FilterBlockListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        mCallBack = FilterBlockListener.sDummyCallbacks;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only FilterFragment and NewFilterFragment supply text colors; this must run before
        // initializeOnCreate so that subclasses see the colors when they build views.
        Class<FilterFragment> c = FilterFragment.class;

        Fragment frg = getParentFragment();

        if (c.isInstance(frg)) {
            mColorStateListForText = ((FilterFragment) frg)
                    .getColorStateListForText();
            mColorForText = ((FilterFragment) frg).getTextColor();
        } else if (NewFilterFragment.class.isInstance(frg)) {
            mColorStateListForText = ((NewFilterFragment) frg).getColorStateListForText();
            mColorForText = ((NewFilterFragment) frg).getTextColor();
        }
        initializeOnCreate(getArguments());
    }

    protected abstract void initializeOnCreate(Bundle arguments);

    /**
     * The header keeps two tags that onClick relies on: R.id.view_position holds blockIndex for
     * tracking, and the default tag holds Boolean.TRUE or FALSE for the open state. Title and
     * subtitle are applied only when non-empty, so an empty subtitle leaves the layout's text in
     * place. The initial state is applied without scrolling. A closed block still reports
     * onContentClosed during setup.
     */
    protected final void fetchSectionHeader(View parent, String title, String subtitle, boolean opened, int blockIndex) {
        // get access to title and header button
        final View sectionHeader = parent.findViewById(R.id.filter_content_sectionheader);
        sectionHeader.setTag(R.id.view_position, blockIndex);
        if (sectionHeader != null) {
            TextView tvTitle = (TextView) parent.findViewById(R.id.filter_content_title);
            if (StringUtils.isNotEmptyOrNull(title) && tvTitle != null) {
                tvTitle.setText(title);
                tvTitle.setTextColor(mColorStateListForText);
            }
            TextView tvSubtitle = (TextView) parent.findViewById(R.id.filter_content_subtitle);
            if (StringUtils.isNotEmptyOrNull(subtitle) && tvSubtitle != null) {
                tvSubtitle.setText(subtitle);
                tvSubtitle.setTextColor(mColorForText);
            }

            if (opened) {
                showViewContent(sectionHeader, false);
            } else {
                hideViewContent(sectionHeader);
            }

            sectionHeader.setOnClickListener(this);

            FontUtil.setCustomFont(parent.getContext(), tvTitle);
            FontUtil.setCustomFont(parent.getContext(), tvSubtitle);
        }
    }

    /**
     * The content view is looked up as a sibling of the header, through the header's parent, so
     * both must sit in the same container. The listener is told before the content is hidden.
     */
    private void hideViewContent(final View v) {

        View parent = (View) v.getParent();

        mCallBack.onContentClosed(v);

        parent.findViewById(R.id.filter_content).setVisibility(View.GONE);
        v.setTag(Boolean.FALSE);
    }

    private void showViewContent(final View v, boolean scroll) {

        View parent = (View) v.getParent();

        parent.findViewById(R.id.filter_content).setVisibility(View.VISIBLE);

        if (scroll) {
            // The expand callback is posted so it runs after the now visible content has been laid
            // out, and mCallBack is read at that moment rather than captured.
            parent.post(new Runnable() {
                public void run() {
                    mCallBack.onContentExpanded(v);
                }
            });
        }
        v.setTag(Boolean.TRUE);
    }

    /**
     * Three outcomes: a selected entry in a block that allows deselection is removed; an
     * unselected entry is selected; a selected entry in a filter-style or prevent-deselection
     * block is ignored, so a tap on the current choice changes nothing.
     */
    protected final void handleFilterEntryClicked(FilterBlock block, FilterEntry entry, int blockIndex, int entryIndex) {
        if (entry.isSelected() && !block.isFilterStyle() && !block.preventDeselection()) {
            mCallBack.onFilterEntryRemoved(block, entry, blockIndex, entryIndex);
        } else if (!entry.isSelected()) {
            mCallBack.onFilterEntrySelected(block, entry, blockIndex, entryIndex);
        }
    }

    @Override
    public void onClick(View v) {
		// abstract fragment expand collapse management
        Object isExpanded = v.getTag();
        // The cast unboxes the Integer set by fetchSectionHeader, so this handler expects only
        // header views; subclasses route their own views before calling super.
        int blockIndex = (int) v.getTag(R.id.view_position);
        // A missing or FALSE tag counts as closed, so the first click opens. With blockIndex 3 the
        // tracked area is "Filter3".
        if (Boolean.TRUE.equals(isExpanded)) {
            hideViewContent(v);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Closed")
                    .setDetail("Filter_Option_Button_")
                    .setArea("Filter" + blockIndex)
                    .setSubArea("Top")
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
        } else {
            showViewContent(v, true);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Opened")
                    .setDetail("Filter_Option_Button_")
                    .setArea("Filter" + blockIndex)
                    .setSubArea("Top")
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
        }
    }

}
