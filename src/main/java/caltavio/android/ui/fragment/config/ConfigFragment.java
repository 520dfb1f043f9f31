/*
 * Lets the user pick a gender and a country from resource-backed lists, previews the tapped
 * country's language at once, and on confirmation saves the choices and runs the app's standard
 * setup. onCreateView binds the views, and onActivityCreated loads the parallel country arrays and
 * restores the stored gender, country code and host into the selection. Row taps switch the locale
 * through changeViewLanguage. The apply button starts ApplyConfigChangesTask, which blocks further
 * input, writes preferences and Appboy user data off the main thread, then reports back through
 * the attached activity's ConfigListener. The instance is retained across activity recreation, so
 * field state outlives its views.
 */
package caltavio.android.ui.fragment.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appboy.Appboy;

import caltavio.android.R;
import caltavio.android.model.enums.Gender;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.CountryListAdapter;
import caltavio.android.util.AsyncTask;
import caltavio.android.util.FontUtil;
import caltavio.android.util.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConfigFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConfigFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "CONFIG";
    /**
     * _lang feeds the apply button's tracking detail; onActivityCreated sets it to the stored app
     * country code, and each tapped list row replaces it with that row's language code.
     */
    String _lang = "de";

    private Gender mUserGender;
    private View mMaleView, mFemaleView;
    private ListView mCountryListView;
    private CountryListAdapter mCountryListAdapter;
    private Button mApplyBtn;

    /**
     * These four arrays and mCountryFlags are parallel: index n describes the same country in
     * each, so the resource arrays must share length and order, since the loop and the apply task
     * index them all by one position.
     */
    private String[] mCountryNames;
    private String[] mCountryLangCodes;
    private String[] mCountryServers;
    private String[] mCountryHosts;
    private TypedArray mCountryFlags;

    private ProgressBar mProgressBar;
    private TextView mLogoText;
    private TextView mSelectionText;
    private TextView mPromoText;

    /**
     * Set to the attached activity in onAttach and swapped for the no-op callbacks in onDetach, so
     * calls made after detaching go nowhere.
     */
    private ConfigListener mCallBack;
    
    /**
    * Use this factory method to create a new instance of
    * this fragment.
    *
    * @return A new instance of fragment ConfigFragment.
    */
    public static ConfigFragment newInstance() {
        return new ConfigFragment();
    }

    public ConfigFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ConfigListener; otherwise attaching fails at once
            // with a message naming the activity, rather than at the first callback.
            mCallBack = (ConfigListener) activity;
        } 
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ConfigListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = ConfigListener.sDummyCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as mUserGender and _lang across rotation;
        // onCreateView and onActivityCreated still run again for the new activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.config, container, false);

        mProgressBar = (ProgressBar) v.findViewById(R.id.config_progressbar);
        // Hidden until ApplyConfigChangesTask shows it.
        mProgressBar.setVisibility(View.GONE);

        mCountryListView = (ListView) v.findViewById(R.id.config_countrieslist);
        mCountryListView.setOnItemClickListener(this);

        mApplyBtn = (Button) v.findViewById(R.id.config_apply_btn);
        mApplyBtn.setTextColor(Color.WHITE);
        mApplyBtn.setOnClickListener(this);

        mLogoText = (TextView) v.findViewById(R.id.config_logo);
        mSelectionText = (TextView) v.findViewById(R.id.config_selection_title);
        mPromoText = (TextView) v.findViewById(R.id.config_promo_text);

        mMaleView = v.findViewById(R.id.config_male_option);
        mMaleView.setOnClickListener(this);
        mFemaleView = v.findViewById(R.id.config_female_option);
        mFemaleView.setOnClickListener(this);

        // custom fonts
        final Context ctx = inflater.getContext();
        FontUtil.setLogoFont(ctx, mLogoText);
        FontUtil.setCustomFont(ctx, mApplyBtn);
        FontUtil.setCustomFont(ctx, mSelectionText);
        // The promo text may be absent from the inflated layout, so every use of it is
        // null-checked.
        if (mPromoText != null) FontUtil.setCustomFont(ctx, mPromoText);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize localised resources
        final Resources resources = getResources();
        mCountryNames = resources.getStringArray(R.array.translations_app_android_countries);
        mCountryLangCodes = resources.getStringArray(R.array.translations_app_android_countries_langcode);
        mCountryServers = resources.getStringArray(R.array.translations_app_android_countries_serverurls);
        // On a retained instance this method runs again after recreation, so the previous
        // TypedArray is recycled before a new one replaces it.
        if (mCountryFlags != null) mCountryFlags.recycle();
        mCountryFlags = resources.obtainTypedArray(R.array.translation_app_android_countries_flags);
        mCountryHosts = resources.getStringArray(R.array.translations_app_android_countries_hosts);

        final Activity activity = getActivity();

        // get application user gender and selected country
        mUserGender = PreferencesService.get(activity).getSelectedUserGenderOrDefault();
        // Neither view is selected when the stored gender is anything other than MALE or FEMALE.
        if (mUserGender == Gender.MALE) mMaleView.setSelected(true);
        else if (mUserGender == Gender.FEMALE) mFemaleView.setSelected(true);

        // retrieve application current country code and host
        final String countryCode = _lang = PreferencesService.get(activity).getAppCountryCode();
        final String countryHost = PreferencesService.get(activity).getCountryHost();

        // Falls back to the first language code and the first row when nothing matches; if several
        // rows match, the last one wins in both searches.
        String default_lang_code = mCountryLangCodes[0];
        int selected_entry = 0;

        for (int n = 0, z = mCountryNames.length; n < z; ++n) {

            // set up default country code
            if (countryCode.equalsIgnoreCase(Utils.getLocaleCountry(mCountryLangCodes[n]))) {
                default_lang_code = mCountryLangCodes[n];
            }

            // set up current country entry selection (based on the host)
            if (countryHost.equalsIgnoreCase(mCountryHosts[n])) {
                selected_entry = n;
            }

        } // for

        // init list adapter and set default selection
        mCountryListAdapter = new CountryListAdapter(activity, mCountryNames, mCountryFlags);
        mCountryListView.setAdapter(mCountryListAdapter);
        // Scrolls so the row above the selected one is at the top, keeping the selected row
        // visible; e.g. selected_entry 5 scrolls to 4, while 0 stays at 0 instead of going to -1.
        mCountryListView.setSelection(selected_entry < 1 ? 0 : selected_entry - 1);
        mCountryListAdapter.setItemSelected(selected_entry);

        // The language is applied last, so onConfigurationChanged relabels views that are already
        // bound.
        changeViewLanguage(default_lang_code);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Resources resources = getResources();
        mApplyBtn.setText(resources.getString(R.string.translations_app_share_button_confirm));
        mLogoText.setText(resources.getString(R.string.translations_app_share_domainName));
        if (mPromoText != null) mPromoText.setText(resources.getString(R.string.translations_app_share_config_info));
        mSelectionText.setText(resources.getString(R.string.translations_app_share_config_header));
    }

    /**
     * Updates the locale through ConfigurationService, then pushes the returned configuration to
     * this fragment and to the activity so both relabel at once; does nothing while detached
     * because there is no activity to update.
     */
    private void changeViewLanguage(String lang) {
        final Activity activity = getActivity();
        if (activity != null) {
            final Configuration config = ConfigurationService.get(activity).updateLocaleConfiguration(activity, lang);
            onConfigurationChanged(config);
            activity.onConfigurationChanged(config);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a content-view event each time the screen comes back to the foreground.
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the flag array obtained in onActivityCreated; with a retained instance this
        // happens only when the fragment is finally destroyed, not on rotation.
        if (mCountryFlags != null) mCountryFlags.recycle();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.config_apply_btn:
                // The tracking detail joins the male view state and _lang, e.g. "MALE|de
                // Confirmation_Button"; the task then runs on the serial executor, so repeated
                // tasks would run one after another.
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                		.setType("Click")
                		.setCategory("Added")
                		.setDetail((mMaleView.isSelected()?"MALE":"FEMALE")+"|"+_lang
                    			+" "+"Confirmation_Button")
                		.setArea("Gender Options")
                    	.setSubArea("Bottom ")
                    	.setCurrentView("Country")
                    	.setTime(System.currentTimeMillis()));
                new ApplyConfigChangesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                break;
            case R.id.config_male_option:
            	// Only a tap that selects is tracked; a tap on an already selected option
            	// deselects it and is not logged.
            	if (!mMaleView.isSelected()){
                	ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    		.setType("Click")
                    		.setCategory("Selected")
                    		.setDetail("Male_Button")
                    		.setArea("Confirmation")
                    		.setSubArea("Option_1")
                    		.setCurrentView("Country")
                    		.setTime(System.currentTimeMillis()));
            	}
                // A tap toggles this option and always clears the other, so at most one is
                // selected; deselecting leaves the gender NOT_SPECIFIED.
                mMaleView.setSelected(mMaleView.isSelected() ? false : true);
                mFemaleView.setSelected(false);
                mUserGender = mMaleView.isSelected() ? Gender.MALE : Gender.NOT_SPECIFIED;
                break;
            case R.id.config_female_option:
            	if (!mFemaleView.isSelected()){
                	ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    		.setType("Click")
                    		.setCategory("Selected")
                    		.setDetail("Female_Button")
                    		.setArea("Gender Options")
                    		.setSubArea("Option_2")
                    		.setCurrentView("Country")
                    		.setTime(System.currentTimeMillis()));
            	}
                mMaleView.setSelected(false);
                // Mirror of the male case: female toggles and male is cleared.
                mFemaleView.setSelected(mFemaleView.isSelected() ? false : true);
                mUserGender = mFemaleView.isSelected() ? Gender.FEMALE : Gender.NOT_SPECIFIED;
                break;
            default:
                break;
        }
    } // onclick

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter's selected row is what the apply task later reads as the chosen country; the
        // language is previewed straight away.
        mCountryListAdapter.setItemSelected(position);
        String lang = mCountryLangCodes[position];
         _lang = mCountryLangCodes[position];
        changeViewLanguage(lang);
        
        // The sub-area is 1-based: row 0 is logged as Option_1.
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
        		.setType("Click")
        		.setCategory("Selected")
        		.setDetail(mCountryLangCodes[position]+ " "+ "BUTTON")
        		.setArea("Country Options")
            	.setSubArea("Option_"+(position+1))
            	.setCurrentView("Country")
            	.setTime(System.currentTimeMillis()));
    }
    
    /**
     * Applies the chosen settings in the background and reports back to the listener once
     * finished.
     */
    private class ApplyConfigChangesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Input is cut off while applying, so the selection cannot change and the task cannot
            // be started twice before it finishes.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mCountryListView.setOnItemClickListener(null);
                mApplyBtn.setOnClickListener(null);
                mMaleView.setOnClickListener(null);
                mFemaleView.setOnClickListener(null);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If the fragment has detached by now, nothing is saved.
            final Activity activity = getActivity();
            if (activity != null) {
                final Context ctx = activity.getApplicationContext();
                // The adapter's selected row alone decides the country; its index picks the
                // server, language code and host from the parallel arrays.
                final int selected_entry = mCountryListAdapter.getItemSelected();

                // set up shared preferences
                PreferencesService.get(ctx).setUserGender(mUserGender);

                // set up appboy user data
                if (mUserGender != Gender.NOT_SPECIFIED) {
                    Appboy.getInstance(ctx).getCurrentUser().setGender((mUserGender == Gender.FEMALE) ? 
                            com.appboy.enums.Gender.FEMALE : com.appboy.enums.Gender.MALE);
                }
                // The country is the text after the first underscore of the language code, e.g.
                // "de_AT" gives "AT"; with no underscore indexOf returns -1, so substring(0) keeps
                // the whole code.
                final String countryCode = mCountryLangCodes[selected_entry].
                    substring(mCountryLangCodes[selected_entry].indexOf('_') + 1);
                Appboy.getInstance(ctx).getCurrentUser().setCountry(countryCode);

                // perform common app initial setup
                ConfigurationService.makeStandardSetup(ctx, 
                        mCountryServers[selected_entry], 
                        mCountryLangCodes[selected_entry],
                        mCountryHosts[selected_entry]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The result is delivered only while the fragment is still added, and it carries no
            // navigation data, unlike the country-change screen.
            if (isAdded()) mCallBack.onConfigChangesApplied(null);
        }        
    }
}
