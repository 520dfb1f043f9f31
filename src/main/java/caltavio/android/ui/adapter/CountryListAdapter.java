package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;

/**
 * An adapter to represent a list of countries with its own flag
 */
public class CountryListAdapter extends BaseAdapter {

    // Current data
    private final String[] mCountries;
    /**
     * Indexed in step with mCountries: the flag at position i belongs to the country at position
     * i.
     */
    private final TypedArray mCountriesFlagsIds;

    // The selected item
    private int itemSelected  = 0;

    // LayoutInflater
    private final LayoutInflater mInflater;

    static class ViewHolder {
        TextView name;
        ImageView flag;
        ImageView stick;
    }

    /**
     * Default constructor
     * @param context
     */
    public CountryListAdapter(Context context, String[] countries, TypedArray countriesFlagsIds) {
        mCountries = countries;
        mCountriesFlagsIds = countriesFlagsIds;
        // Inflater taken from the application context, so no activity is referenced.
        mInflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set the selected item, the view is refreshed
     * @param position the selected item
     */
    public void setItemSelected(int position) {
        // Defaults to 0, so the first country shows the check until another is set. The whole list
        // is redrawn, so the old check disappears too.
        this.itemSelected = position;

        // Tell adapter to refresh data
        notifyDataSetChanged();
    }

    /**
     * Get the selected item position
     * @return the selected item position
     */
    public int getItemSelected() {
        return this.itemSelected;
    }

    /**
     * Generate the view that will be displayed for each item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The check icon is set to INVISIBLE rather than GONE, so selected and unselected rows
        // keep the same layout.
        ViewHolder viewHolder;
        // Indexes the array directly, so the position must be below mCountries.length. getItem
        // uses the OrNull variant instead.
        String countryName = mCountries[position];
        // Returns -1 when the typed array has no resource at that index.
        int drawableId = mCountriesFlagsIds.getResourceId(position, -1);

        // The view is not a recyclable we need to do this ourself
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.config_countryitem, parent, false);

            // Get the view to display
            viewHolder.name = (TextView)convertView.findViewById(R.id.config_countryitem_label);
            viewHolder.flag = (ImageView)convertView.findViewById(R.id.config_countryitem_flag);
            viewHolder.stick = (ImageView)convertView.findViewById(R.id.config_countryitem_check);

            // Set the tag data
            convertView.setTag(viewHolder);

            if(viewHolder.name != null) {
                // If the textView is used we set the custom font
                FontUtil.setCustomFont(parent.getContext(), viewHolder.name);
            }
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Set data in the views
        viewHolder.name.setText(countryName);
        // Set the identifier of the resource to display
        viewHolder.flag.setImageResource(drawableId);
        // Display the stick icon or not
        viewHolder.stick.setVisibility(position == this.itemSelected ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    public int getCount() {
        return ArrayUtils.size(mCountries);
    }

    @Override
    public Object getItem(int position) {
        return ArrayUtils.getItemOrNull(mCountries, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }
}
