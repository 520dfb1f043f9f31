/*
 * Binds rows of a suggestion cursor to list rows holding a title, an optional subtitle and an
 * icon, and runs the filter query that produces a new cursor as the user types. The CursorAdapter
 * filter calls runQueryOnBackgroundThread with the typed text. That method either defers to a
 * FilterQueryProvider set on the adapter or queries the suggestions content provider itself.
 * convertToString reports a row's title as its string form. The first one-character query of each
 * adapter instance also sends a single click-tracking event.
 */
package caltavio.android.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.persistence.SuggestionsContract;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;

/**
 * Translate cursor data for the search suggestion list view.
 */
public class SuggestionAdapter extends CursorAdapter {

    /**
     * Used only by the default query, when no FilterQueryProvider is set.
     */
    private final ContentResolver mContent;
    /**
     * Only the first constructor sets this, so the other two leave it null and their tracking
     * event carries a null detail.
     */
    private String eventDetail;
    /**
     * One-shot flag, so the tracking event is sent at most once per adapter instance.
     */
    private boolean isFirst = true;

    public SuggestionAdapter(Context context,
                             Cursor c, String eventDetail) {
        super(context, c);
        mContent = context.getContentResolver();
        this.eventDetail = eventDetail;
    }
    public SuggestionAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mContent = context.getContentResolver();
    }

    public SuggestionAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mContent = context.getContentResolver();
    }

    /**
     * CursorAdapter has already moved the cursor to this row. Columns are read by the fixed
     * indices in SuggestionsContract, so those indices must match the order of its PROJECTION.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView title = (TextView) view.findViewById(R.id.search_suggestion_title);
        title.setText(cursor.getString(SuggestionsContract.PROJECTION_TITLE_INDEX));

        TextView subtitle = (TextView) view.findViewById(R.id.search_suggestion_subtitle);
        String subtitleStr = cursor.getString(SuggestionsContract.PROJECTION_SUBTITLE_INDEX);

        // Rows are recycled, so visibility is set in both branches; a null or empty subtitle hides
        // the view and leaves the title alone.
        if(StringUtils.isNotEmptyOrNull(subtitleStr)) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(UiUtil.replaceHtmlNewLine(subtitleStr));
        } else{
            subtitle.setVisibility(View.GONE);
        }

        ImageView icon = (ImageView)view.findViewById(R.id.search_suggestion_icon);
        // The icon column holds a drawable resource id stored as an integer.
        icon.setImageResource(cursor.getInt(SuggestionsContract.PROJECTION_ICON_INDEX));

    }

    @Override
    public String convertToString(Cursor cursor) {
        return cursor.getString(SuggestionsContract.PROJECTION_TITLE_INDEX);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.search_suggestion, parent, false);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // This fires only when the text is exactly one character long. For example, typing "a",
        // then "ab", then deleting back to "a" tracks once, on the first "a".
        if (constraint != null && constraint.length() == 1 && isFirst) {
            isFirst = false;
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text")
                    .setCategory("Submitted").setDetail(eventDetail).setArea("Lucene")
                    .setSubArea("Center").setCurrentView("Search").setTime(System.currentTimeMillis()));
        }
        // A provider set by the caller takes precedence over the built-in content provider query.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }

        // The selection is null and the constraint is the single selection argument, so the
        // provider decides how to match it. A null constraint is sent as an empty string.
        return mContent.query(
                SuggestionsContract.CONTENT_URI,
                SuggestionsContract.PROJECTION,
                null,
                new String[]{constraint != null ? constraint.toString() : ""}, null);
    }
}
