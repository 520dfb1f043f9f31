/*
 * Renders a FilterBlock of the COLOR, GRID_TWO_COLUMN or small-grid template as a fully expanded
 * grid backed by an adapter. onCreateView picks the layout by template, builds the header subtitle
 * from the selected entries, sets up the section header and shows the remove icon when deselection
 * is possible. onActivityCreated then creates the matching adapter with the parent's text color
 * and hands it the entries. Grid item taps go to the base select or remove logic with a 1-based
 * index, the remove icon clears the block, and other clicks toggle the header.
 */
package caltavio.android.ui.fragment.filter.blocks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import caltavio.android.R;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.ui.adapter.FilterEntryAdapter;
import caltavio.android.ui.adapter.FilterEntryColorAdapter;
import caltavio.android.ui.widget.FullyExpandedGridView;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;

public class FilterGridImpl extends FilterBaseBlockFragment implements AdapterView.OnItemClickListener {

    private FilterBlock mFilterBlock;
    private FullyExpandedGridView mGridView;
    int blockIndex;

    @Override
    protected void initializeOnCreate(Bundle args) {
        mFilterBlock = (FilterBlock) args.get(EXTRA_CONTENT);
        blockIndex = args.getInt(EXTRA_BLOCK_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;

        // Any template other than COLOR and GRID_TWO_COLUMN, in practice GRID_SMALL_FIXED from the
        // factory, uses the small grid layout.
        switch (mFilterBlock.getTemplate()) {
            case COLOR:
                v = inflater.inflate(R.layout.filter_content_grid_color, container, false);
                break;
            case GRID_TWO_COLUMN:
                v = inflater.inflate(R.layout.filter_content_grid_medium, container, false);
                break;
            default:
                v = inflater.inflate(R.layout.filter_content_grid_small, container, false);
                break;
        }

        mGridView = (FullyExpandedGridView) v.findViewById(R.id.filter_content);

        // The grid is set to fully expanded, so all entries are shown inside the surrounding
        // layout rather than in a scrolling area of its own.
        mGridView.setExpanded(true);
        mGridView.setOnItemClickListener(this);

        StringBuilderPooled subtitleBuilder = StringBuilderPooled.obtein();

        if (ArrayUtils.size(mFilterBlock.getValues()) > 0) {
            for (FilterEntry entry : mFilterBlock.getValues()) {
                // The loop stops at the first selected entry, so the subtitle holds only one title
                // even when several entries are selected.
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

        ImageView removeIcon = (ImageView) v.findViewById(R.id.filter_content_removeicon);
        // The remove icon is visible only with a non-empty subtitle, that is with a selected
        // entry, and only when the block allows deselection.
        if (StringUtils.isNotEmptyOrNull(subTitle) && !mFilterBlock.isFilterStyle() && !mFilterBlock.preventDeselection()) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(this);
        } else {
            removeIcon.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        FilterEntryAdapter adapter;

        // The adapter is created here, after the view exists, using mColorForText from onCreate.
        // The item layout follows the same template choice as the grid layout above.
        switch (mFilterBlock.getTemplate()) {
            case COLOR:
                adapter = new FilterEntryColorAdapter(activity, R.layout.filter_content_grid_color_item, mColorForText);
                break;
            case GRID_TWO_COLUMN:
                adapter = new FilterEntryAdapter(activity, R.layout.filter_content_grid_medium_item, mColorForText);
                break;
            default:
                adapter = new FilterEntryAdapter(activity, R.layout.filter_content_grid_small_item, mColorForText);
                break;
        }

        mGridView.setAdapter(adapter);
        adapter.setData(mFilterBlock.getValues());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Object entry = parent.getItemAtPosition(position);
        if (entry instanceof FilterEntry) {
            // position is 0-based in the grid, so position + 1 gives the same 1-based entry index
            // used by the flow grid.
            handleFilterEntryClicked(mFilterBlock, (FilterEntry) entry, blockIndex, (position + 1));
        }
    }

    @Override
    public void onClick(View v) {
        // Item taps arrive through onItemClick, so only the remove icon and the section header
        // reach this handler.
        if (v.getId() == R.id.filter_content_removeicon) {
            mCallBack.onFilterBlockRemoved(mFilterBlock, blockIndex);
        } else {
            super.onClick(v);
        }
    }

}
