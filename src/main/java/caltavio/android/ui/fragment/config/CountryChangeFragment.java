/*
 * Asks the user to confirm switching from one country to another, showing both countries' flags.
 * newInstance passes the old and new country codes and the navigation data as arguments. onCreate
 * reads them once, since the instance is retained, along with the parallel country resource
 * arrays. onActivityCreated maps each code to a row of those arrays. Confirming runs
 * ApplyConfigChangesTask, which applies the new country's server, language code and host through
 * ConfigurationService and then hands the navigation data back to the listener; cancelling
 * notifies the listener without changing anything.
 */
package caltavio.android.ui.fragment.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.AsyncTask;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

/**
 * This fragment is shown when the app is opened from a deeplink with a 
 * different country code.
 */
public class CountryChangeFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "COUNTRY_CHANGE";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String EXTRA_NAVIGATION = "NAV";
    private static final String EXTRA_NEW_COUNTRY_CODE = "NEW_CODE";
    private static final String EXTRA_OLD_COUNTRY_CODE = "OLD_CODE";

    private ProgressBar mProgressBar;
    private TextView mCancelText;
    private TextView mSubmitBtn;

    private ImageView mOldCountryFlag;
    private ImageView mNewCountryFlag;

    private ConfigListener mCallBack;

    private String[] mCountryLangCodes;
    private String[] mCountryServers;
    private String[] mCountryHosts;
    private TypedArray mCountryFlags;

    private NavigationData mNavigationData;
    private String mNewCountryCode;
    private String mOldCountryCode;
    /**
     * Row indexes into the parallel arrays for each country; both default to 0 when a code matches
     * no row.
     */
    private int mNewCountryPosition;
    private int mOldCountryPosition;

    /**
    * Use this factory method to create a new instance of
    * this fragment.
    *
    * @return A new instance of fragment CountryChangeFragment.
    */
    public static CountryChangeFragment newInstance(NavigationData nav, String oldCountry, String countryToChange) {
        // Storing the values as arguments keeps them available when the framework recreates the
        // fragment from saved state.
        final Bundle args = new Bundle(2);
        args.putParcelable(EXTRA_NAVIGATION, nav);
        args.putString(EXTRA_NEW_COUNTRY_CODE, countryToChange);
        args.putString(EXTRA_OLD_COUNTRY_CODE, oldCountry);
        CountryChangeFragment fragment = new CountryChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
        // Retaining the instance means onCreate, and so the argument and resource reads, runs
        // once; the flag array obtained below is recycled only in onDestroy.
        setRetainInstance(true);

        final Bundle args = getArguments();
        mNavigationData = args.getParcelable(EXTRA_NAVIGATION);
        mNewCountryCode = args.getString(EXTRA_NEW_COUNTRY_CODE);
        mOldCountryCode = args.getString(EXTRA_OLD_COUNTRY_CODE);

        // initialise localised resources
        final Resources resources = getResources();
        mCountryLangCodes = resources.getStringArray(R.array.translations_app_android_countries_langcode);
        mCountryServers = resources.getStringArray(R.array.translations_app_android_countries_serverurls);
        mCountryHosts = resources.getStringArray(R.array.translations_app_android_countries_hosts);
        mCountryFlags = resources.obtainTypedArray(R.array.translation_app_android_countries_flags);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.config_country_change, container, false);

        mProgressBar = (ProgressBar) v.findViewById(R.id.config_progressbar);
        mProgressBar.setVisibility(View.GONE);

        mSubmitBtn = (Button) v.findViewById(R.id.country_change_submit);
        mSubmitBtn.setOnClickListener(this);

        mCancelText = (TextView) v.findViewById(R.id.country_change_cancel);
        // The cancel label keeps the layout's text but passes it through StringUtils.underline
        // before setting it back.
        mCancelText.setText(StringUtils.underline(mCancelText.getText().toString()));
        mCancelText.setOnClickListener(this);

        mOldCountryFlag = (ImageView) v.findViewById(R.id.country_change_flag_origin);
        mNewCountryFlag = (ImageView) v.findViewById(R.id.country_change_flag_destination);

        // custom fonts
        final TextView logo = (TextView) v.findViewById(R.id.config_logo);
        final Context ctx = inflater.getContext();
        FontUtil.setCustomFont(ctx, v);
        FontUtil.setLogoFont(ctx, logo);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // retrieve correct flags for change display
        mNewCountryPosition = mOldCountryPosition = 0;
        for (int n = 0, z = mCountryLangCodes.length; n < z; ++n) {
            // Codes are compared, ignoring case, with what Utils.getLocaleCountry returns for each
            // row's language code.
            if (mNewCountryCode.equalsIgnoreCase(Utils.getLocaleCountry(mCountryLangCodes[n]))) {
                mNewCountryPosition = n;
            }
            if (mOldCountryCode.equalsIgnoreCase(Utils.getLocaleCountry(mCountryLangCodes[n]))) {
                mOldCountryPosition = n;
            }
        } // for

        // getResourceId returns -1 when the entry holds no resource; e.g. an old code matched at
        // row 2 shows the flag at index 2.
        mOldCountryFlag.setImageResource(mCountryFlags.getResourceId(mOldCountryPosition, -1));
        mNewCountryFlag.setImageResource(mCountryFlags.getResourceId(mNewCountryPosition, -1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountryFlags != null) mCountryFlags.recycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Cancel only notifies the listener; no settings are changed.
        case R.id.country_change_cancel:
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("deepLinkChange")
                    .setLabel("cancel"));
            mCallBack.onCancel();
            break;
        case R.id.country_change_submit:
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("deepLinkChange")
                    .setLabel("confirm"));
            // The confirmation is tracked before the task starts on the serial executor.
            new ApplyConfigChangesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            break;
        default:
            break;
        }
    }

    private class ApplyConfigChangesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removing both click listeners stops a second submit or a cancel while the new setup
            // is being applied.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mSubmitBtn.setOnClickListener(null);
                mCancelText.setOnClickListener(null);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            final Activity activity = getActivity();
            if (activity != null) {
                final Context ctx = activity.getApplicationContext();
                // Always applies the row found for the new country code in onActivityCreated.
                final int selected_entry = mNewCountryPosition;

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
            // This passes the stored navigation data back, so the listener receives what came with
            // the request; nothing is delivered once the fragment is no longer added.
            if (isAdded()) mCallBack.onConfigChangesApplied(mNavigationData);
        }        
    }
    
}
