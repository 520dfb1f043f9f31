/*
 * Queries the suggestions content provider on a background thread and delivers the cursor on the
 * main thread. Each getSuggestions call records the input, interrupts any live earlier thread and
 * starts a new one running the shared runnable. On the main thread, a result whose thread is no
 * longer the latest is closed and dropped. A null cursor is reported through onError, any other
 * through onFinished.
 */
package caltavio.android.new_app.NewSearch;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import caltavio.android.services.persistence.SuggestionsContract;

public class NewSearchInteractorImpl implements SearchMVP.Model {
    /**
     * Read by the worker when it runs its query, so a worker may pick up input newer than the call
     * that started it.
     */
    private volatile String userInput;
    private ContentResolver mContent;
    private Handler handler;
    private SearchMVP.OnSearchSuggestionsFinished onSearchSuggestionsFinished;
    private volatile Thread thread;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            final Thread current = Thread.currentThread();
            // The input is the only selection argument, and null is sent as an empty string.
            final Cursor cursor = mContent.query(SuggestionsContract.CONTENT_URI, SuggestionsContract.PROJECTION, null,
                    new String[]{userInput != null ? userInput : ""}, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This check runs on the main thread, comparing the finishing worker with the
                    // most recently started one, so only the latest query's cursor reaches the
                    // presenter.
                    if (current != thread) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return;
                    }
                    if (cursor == null) {
                        onSearchSuggestionsFinished.onError();
                    } else {
                        onSearchSuggestionsFinished.onFinished(cursor);
                    }
                }
            });
        }
    };

    public NewSearchInteractorImpl(SearchMVP.OnSearchSuggestionsFinished onSearchSuggestionsFinished, Context context) {
        this.onSearchSuggestionsFinished = onSearchSuggestionsFinished;
        mContent = context.getContentResolver();
        // Posting to the main looper lets the listener callbacks touch views directly.
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    public void getSuggestions(String input) {
        this.userInput = input;
        // Every call starts a new thread. An earlier one is only interrupted, and its result is
        // discarded if its query completes.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(runnable);
        thread.start();
    }
}
