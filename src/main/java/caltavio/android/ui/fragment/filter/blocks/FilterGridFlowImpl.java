/*
 * Renders a FilterBlock of the GRID_AUTO template as text chips in a FlowLayout that wraps them
 * across lines. onCreateView inflates one chip per entry and tags it with the entry and its
 * 1-based position. While doing so it joins the titles of every selected entry into the header
 * subtitle. It then builds the section header and shows a remove icon when something is selected
 * and the block allows deselection. Chip taps go to the base class's select or remove logic, the
 * remove icon clears the block through the listener, and other clicks toggle the header.
 */
package caltavio.android.ui.fragment.filter.blocks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.ui.widget.FlowLayout;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;

public class FilterGridFlowImpl extends FilterBaseBlockFragment {

    private FilterBlock mFilterBlock;
    /**
     * Index of this block in the parent's list, read from the arguments; it is passed to every
     * listener call and stored on the header for tracking.
     */
    int blockIndex;

    @Override
    protected void initializeOnCreate(Bundle args) {
        mFilterBlock = (FilterBlock) args.get(EXTRA_CONTENT);
        blockIndex = args.getInt(EXTRA_BLOCK_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.filter_content_grid_auto, container, false);
        // Chip positions start at 1, the same entryIndex that FilterGridImpl produces with
        // position + 1.
        int viewPosition = 1;

        FlowLayout flowLayout = (FlowLayout) v.findViewById(R.id.filter_content);

        // The subtitle is built with a pooled builder that toStringAndRelease turns into the final
        // string.
        StringBuilderPooled subtitleBuilder = StringBuilderPooled.obtein();

        if (ArrayUtils.size(mFilterBlock.getValues()) > 0) {
            for (FilterEntry entry : mFilterBlock.getValues()) {
                // inflate
                View view = inflater.inflate(R.layout.filter_content_grid_auto_item, container, false);
                TextView tv = (TextView) view.findViewById(R.id.filter_griditem_text);
                tv.setText(entry.getTitle());
                tv.setTextColor(mColorStateListForText);
                tv.setTag(entry);
                tv.setTag(R.id.view_position, viewPosition);
                // subtitle section
                if (entry.isSelected()) {
                    tv.setSelected(true);
                    // Joins every selected title, for example "Red • Blue" when two entries are
                    // selected; with none selected the subtitle is empty.
                    if (subtitleBuilder.length() == 0) {
                        subtitleBuilder.append(entry.getTitle());
                    } else {
                        subtitleBuilder.append(SUBTITLE_SEPARATOR).append(entry.getTitle());
                    }
                }

                tv.setOnClickListener(this);

                FontUtil.setCustomFont(inflater.getContext(), tv);
                flowLayout.addView(view);

                viewPosition++;
            }
        }

        String subTitle = subtitleBuilder.toStringAndRelease();

        // Must follow the loop, since the subtitle depends on which entries are selected.
        fetchSectionHeader(v, mFilterBlock.getTitle(), subTitle, mFilterBlock.isExpandedByDefault(), blockIndex);
        ImageView removeIcon = (ImageView) v.findViewById(R.id.filter_content_removeicon);
        // Same condition under which handleFilterEntryClicked allows removal: shown only when at
        // least one entry is selected and deselection is permitted.
        if (StringUtils.isNotEmptyOrNull(subTitle) && !mFilterBlock.isFilterStyle() && !mFilterBlock.preventDeselection()) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(this);
        } else {
            removeIcon.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Chips carry a FilterEntry tag, the remove icon is matched by id, and anything else is
        // the section header.
        if (obj instanceof FilterEntry) {
            int entryIndex = (int) v.getTag(R.id.view_position);
            handleFilterEntryClicked(mFilterBlock, (FilterEntry) obj, blockIndex, entryIndex);
        } else if (v.getId() == R.id.filter_content_removeicon) {
            mCallBack.onFilterBlockRemoved(mFilterBlock,blockIndex);
        } else {
            super.onClick(v);
        }
    }
}
