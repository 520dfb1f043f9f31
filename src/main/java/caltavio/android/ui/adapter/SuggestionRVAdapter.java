/*
 * RecyclerView adapter for the same suggestion rows, holding the Cursor itself and moving it to
 * each position as rows are bound. setData swaps in a new cursor and redraws every row; the
 * previous cursor is left to the caller. Row clicks are forwarded to the SuggestionSelected given
 * at construction, together with the current cursor and the row's adapter position.
 */
package caltavio.android.ui.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.services.persistence.SuggestionsContract;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;

public class SuggestionRVAdapter extends RecyclerView.Adapter<SuggestionRVAdapter.SuggestionViewHolder> {

    /**
     * May be null; getItemCount then reports zero, so no row is bound.
     */
    private Cursor cursor;
    private SuggestionSelected suggestionSelected;

    public SuggestionRVAdapter(Cursor cursor, SuggestionSelected suggestionSelected) {
        this.cursor = cursor;
        this.suggestionSelected = suggestionSelected;
    }

    /**
     * notifyDataSetChanged rebinds all rows against the new cursor, including its new count.
     */
    public void setData(Cursor cursor) {
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_search_suggestion, parent, false);

        return new SuggestionViewHolder(view, suggestionSelected);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        // All rows share one cursor, so it must be moved before every read; otherwise a row would
        // show another row's data.
        cursor.moveToPosition(position);

        String title = cursor.getString(SuggestionsContract.PROJECTION_TITLE_INDEX);
        holder.title.setText(title);
        String subtitleStr = cursor.getString(SuggestionsContract.PROJECTION_SUBTITLE_INDEX);

        // Holders are reused, so visibility is reset in both branches.
        if(StringUtils.isNotEmptyOrNull(subtitleStr)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(UiUtil.replaceHtmlNewLine(subtitleStr));
        } else{
            holder.subTitle.setVisibility(View.GONE);
        }

        holder.icon.setImageResource(cursor.getInt(SuggestionsContract.PROJECTION_ICON_INDEX));
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * As an inner class, the holder reads the adapter's current cursor field on click, that is,
     * the one from the latest setData.
     */
    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subTitle;
        ImageView icon;

        public SuggestionViewHolder(View itemView, SuggestionSelected suggestionSelected) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            title = (TextView)itemView.findViewById(R.id.search_suggestion_title);
            subTitle = (TextView)itemView.findViewById(R.id.search_suggestion_subtitle);
            icon = (ImageView)itemView.findViewById(R.id.search_suggestion_icon);
        }

        @Override
        public void onClick(View v) {
            // The cursor is not moved here, so the listener must position it itself.
            // getAdapterPosition can be RecyclerView.NO_POSITION while an update is pending, and
            // it is passed on unchanged.
            suggestionSelected.onItemClick(cursor, getAdapterPosition());
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
