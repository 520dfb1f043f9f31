package caltavio.android.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter for a spinner or list navigation whose rows come from the given layout, the title going
 * in its text view; the drop-down uses the same layout.
 */
public class SpinnerCustomAdapter extends ArrayAdapter<String> {

    public SpinnerCustomAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
