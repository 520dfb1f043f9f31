/*
 * Shows a filter block as a fully expanded grid whose layouts are picked from the block template:
 * a colour grid, a two-column grid, or a small-cell grid for any other template. onCreateView
 * inflates the container, wires the grid's item click listener and builds the section header from
 * the title of the first selected entry. The matching item adapter is created and filled later in
 * onActivityCreated, which relies on mGridView having been set by onCreateView. Item taps look up
 * the entry through the adapter and pass it, with a 1-based position, to handleFilterEntryClicked.
 */
package caltavio.android.new_app.newfilter.blocks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import caltavio.android.R;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.ui.adapter.FilterEntryAdapter;
import caltavio.android.ui.adapter.FilterEntryColorAdapter;
import caltavio.android.ui.widget.FullyExpandedGridView;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringBuilderPooled;

/**
 * Filter implementation for blocks which sees its values presented in a grid
 */
public class NewFilterGridImpl extends NewFilterBaseBlockFragment implements AdapterView.OnItemClickListener {
    private FilterBlock mFilterBlock;
    int blockIndex;

    /**
     * Set in onCreateView and used in onActivityCreated, so that order of lifecycle calls is
     * required.
     */
    private FullyExpandedGridView mGridView;

    @Override
    protected void initializeOnCreate(final Bundle args) {
        mFilterBlock = (FilterBlock)args.get(EXTRA_CONTENT);
        blockIndex = args.getInt(EXTRA_BLOCK_INDEX);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v;

        // This switch and the one in onActivityCreated must stay in step, so that each container
        // layout gets its matching item layout and adapter type.
        switch (mFilterBlock.getTemplate()) {
            case COLOR:
                v = inflater.inflate(R.layout.new_filter_content_grid_color, container, false);
                break;
            case GRID_TWO_COLUMN:
                v = inflater.inflate(R.layout.new_filter_content_grid_medium, container, false);
                break;
            default:
                v = inflater.inflate(R.layout.new_filter_content_grid_small, container, false);
                break;
        }

        mGridView = (FullyExpandedGridView) v.findViewById(R.id.filter_content);
        mGridView.setExpanded(true);
        mGridView.setOnItemClickListener(this);

        StringBuilderPooled subtitleBuilder = StringBuilderPooled.obtein();

        if (ArrayUtils.size(mFilterBlock.getValues()) > 0) {
            // The loop stops at the first selected entry, so the subtitle holds at most one title,
            // and an empty string when nothing is selected.
            for (FilterEntry entry : mFilterBlock.getValues()) {
                if (entry.isSelected()) {
                    if (subtitleBuilder.length() == 0) {
                        subtitleBuilder.append(entry.getTitle());
                    } else {
                        subtitleBuilder.append(SUBTITLE_SEPARATOR).append(entry.getTitle());
                    }
                    break;
                }
            }
        }

        String subTitle = subtitleBuilder.toStringAndRelease();

        fetchSectionHeader(v, mFilterBlock.getTitle(), subTitle, mFilterBlock.isExpandedByDefault(), blockIndex);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        FilterEntryAdapter mAdapter;

        // Only the COLOR template uses FilterEntryColorAdapter; every other template uses the
        // plain FilterEntryAdapter with a medium or small item layout.
        switch (mFilterBlock.getTemplate()) {
            case COLOR:
                mAdapter = new FilterEntryColorAdapter(activity, R.layout.new_filter_content_grid_color_item, mColorForText);
                break;
            case GRID_TWO_COLUMN:
                mAdapter = new FilterEntryAdapter(activity, R.layout.new_filter_content_grid_medium_item, mColorForText);
                break;
            default:
                mAdapter = new FilterEntryAdapter(activity, R.layout.new_filter_content_grid_small_item, mColorForText);
                break;
        }

        // The adapter is attached to the grid first and then given the block's values, so the grid
        // rows come straight from the block's entry array.
        mGridView.setAdapter(mAdapter);
        mAdapter.setData(mFilterBlock.getValues());
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // The item comes from the adapter at the tapped position; the instanceof check drops
        // anything that is not a FilterEntry.
        Object entry = parent.getItemAtPosition(position);

        if (entry instanceof FilterEntry) {
            // The grid position is zero-based, so adding 1 gives the 1-based numbering the other
            // block types report: the third cell is sent as 3.
            handleFilterEntryClicked(mFilterBlock, (FilterEntry)entry, blockIndex, position+1);
        }
    }

    @Override
    public void onClick(final View v) {

        // Grid items go through onItemClick instead, so every other click is left to the base
        // class.
        super.onClick(v);
    }

}
