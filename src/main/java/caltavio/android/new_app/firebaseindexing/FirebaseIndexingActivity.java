/*
 * Entry point for app-index links: each time it resumes, it checks that the app has been
 * configured. It then maps the link's host, minus its first label, to a country and compares that
 * country with the app's country. If they match, it reads tag ids from the query of a "/deeplink"
 * path or asks the presenter to resolve other paths on the server. Resolved tag ids open the grid
 * screen, while a country mismatch, a bad URI or an empty result opens home instead. Every outcome
 * that navigates also finishes this activity. The presenter and its interactor follow this
 * activity's lifecycle, with attach before create and detach before destroy.
 */
package caltavio.android.new_app.firebaseindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import caltavio.android.R;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.Converter;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class FirebaseIndexingActivity extends FragmentActivity implements FirebaseIndexingMVP.View {


    /**
     * Created in onCreate and used by every lifecycle callback and by handleIntent; it reports
     * server results back through processTagIDs, printMessage and onCancel.
     */
    private FirebaseIndexingMVP.Presenter presenter;




    /**
     * Activity Lifecycle
     * _________________________________________________________________________________________________________________
     * _________________________________________________________________________________________________________________
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The interactor gets the application context for reading resources, while onAttach below
        // receives the activity itself, because the interactor forwards attach to its request
        // helper only for an Activity context.
        presenter = new FirebaseIndexingPresenter(this, new FirebaseIndexingInteractor(getApplicationContext()));
        // The calls run in the order attach, create, activity-created; the presenter forwards
        // attach and create on to the interactor's request helper.
        presenter.onAttach(this);
        presenter.onCreate(savedInstanceState);
        presenter.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Link handling runs from onResume with the launch intent, so it repeats each time the
        // activity resumes; each branch either finishes the activity or waits for the server
        // result.
        onNewIntent(getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detach runs before destroy, the reverse of the attach/create order in onCreate.
        presenter.onDetach();
        presenter.onDestroy();
    }

    /**
     * Intent Handle
     * _________________________________________________________________________________________________________________
     * _________________________________________________________________________________________________________________
     */

    private String removePrefixFromAuthority(URI deepLink)
    {
        String[] AuthParts = deepLink.getAuthority().split("\\.");
        StringBuilder prefixRemovedAuthorityPart = new StringBuilder("");
        // The flag puts a dot before every label except the first one appended.
        boolean flag = false;
        for(int i = 1;i<AuthParts.length;i++){
            if(flag){
                prefixRemovedAuthorityPart.append(".");
            }
            prefixRemovedAuthorityPart.append(AuthParts[i]);
            flag = true;
        }
        return prefixRemovedAuthorityPart.toString();
    }

    private boolean uriHasPath(URI uri)
    {
        // A path of just "/" has length 1 and so counts as having no path.
        return (uri != null) &&
                (uri.getPath() != null) &&
                !(uri.getPath().isEmpty()) &&
                (uri.getPath().length() > 1)
                ;
    }

    private boolean isDeepLink(final URI deepLink) {
        // Only the path prefix is checked, so "/deeplink" and any longer path starting with it
        // qualify; the caller reads the query separately.
        return uriHasPath(deepLink) && deepLink.getPath().startsWith("/deeplink");
    }
    @Override
    protected void onNewIntent(final Intent pIntent) {

        /**
         * User should first configure the app, before he access any activity from the deeplink
         */
        if(PreferencesService.get(this).isFirstAppLaunch()){
            // The configuration screen opens and this activity finishes without passing the link
            // on.
            sendToConfiguration();
            return;
        }

        try {
            String appCountryCode = PreferencesService.get(this).getAppCountryCode();
            // getDataString is the intent's full data URI; text that is not valid URI syntax
            // throws URISyntaxException, which is handled below by going home.
            URI deepLink = new URI(pIntent.getDataString());
            String deepLinkHost = removePrefixFromAuthority(deepLink);

            // The lang-code and hosts arrays are read as parallel arrays: the index of the
            // matching host picks the language code.
            String[] mCountryLangCodes = getResources().getStringArray(R.array.translations_app_android_countries_langcode);
            getResources().getStringArray(R.array.translations_app_android_countries_serverurls);
            String[] mCountryHosts = getResources().getStringArray(R.array.translations_app_android_countries_hosts);

            // Position 0 is kept when no host matches, so an unknown host is treated as the first
            // country in the arrays.
            int countryPosition = 0;
            for (int i = 0, countHosts = mCountryHosts.length; i < countHosts; i++) {
                if (deepLinkHost.equalsIgnoreCase(mCountryHosts[i])) {
                    countryPosition = i;
                    break;
                }
            }
            String deeplinkLangCode = mCountryLangCodes[countryPosition];
            // The country is derived from that language code by Utils.getLocaleCountry and then
            // compared with the app's stored country.
            String applinkCountryCode = Utils.getLocaleCountry(deeplinkLangCode);

            // The link is handled only when its country matches the app's configured country and
            // it has a real path; otherwise the user lands on home.
            if (StringUtils.equalsIgnoreCase(appCountryCode,applinkCountryCode) && uriHasPath(deepLink)) {
                if(isDeepLink(deepLink)){
                    // For "/deeplink" paths the raw query string carries the tag ids, so no server
                    // call is made.
                    String tagIdsSets = deepLink.getQuery();
                    handleIntentForDeepLink(tagIdsSets);
                } else {
                    // Other paths are resolved by the server; the result arrives later through
                    // processTagIDs or through the presenter's error callback.
                    handleIntent(pIntent, null);
                }
            } else {
                onCancel();
            }
        } catch (MalformedURLException e) {
            Log.e("Error",e.getMessage());
            e.printStackTrace();
            onCancel();
        } catch (URISyntaxException e) {
            Log.e("Error",e.getMessage());
            e.printStackTrace();
            onCancel();
        }
    }

    /**
     * Turns the query into tag ids with Converter.getFromString and opens the grid screen with
     * them; an empty array sends the user home instead.
     */
    private void handleIntentForDeepLink(final String tagIdsSets) {
        int[] tagsArray = Converter.getFromString(tagIdsSets);
        if (tagsArray.length == 0) {
            onCancel();
        } else {
            NavigationItemResultData navigationData = new NavigationItemResultData(DomainConverter.asCategory("",tagsArray));
            navigationData.getCategory().setPreferEntries(true);

            final Intent homeIntent =
                    NavigationHelper.buildIntentNavigation(this, NavigationHelper.getGridActivityClass(this), navigationData, "DeepLink" , ColorizeService.getDefault());
            // Marks the intent as coming from deep linking before starting it;
            // processTagIDs(NavigationData) repeats the same steps for server-resolved ids.
            NavigationHelper.addIsFromDeepLinking(homeIntent);
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel("deepLink"));
            startActivity(homeIntent);
            // Finishing removes this routing activity, so back navigation from the grid screen
            // does not return to it.
            finish();
        }
    }
    private void handleIntent(final Intent pIntent, Bundle savedInstanceState) throws MalformedURLException, URISyntaxException {
        // Only the intent's data string is used; savedInstanceState is ignored.
        presenter.getTagIdsFromPath(pIntent.getDataString());
    }

    /**
     * View Methods
     * _________________________________________________________________________________________________________________
     * _________________________________________________________________________________________________________________
     */

    @Override
    public void processTagIDs(int[] tagsArray) {
        NavigationData navigationData = null;
        boolean isTagIdValid = false;
        // Null or empty ids send the user home; the interactor passes an empty array through as
        // success when the server's tag set is empty.
        if (tagsArray != null && tagsArray.length > 0) {
            navigationData = new NavigationItemResultData(DomainConverter.asCategory("",tagsArray));
            ((NavigationItemResultData)navigationData).getCategory().setPreferEntries(true);
            isTagIdValid = true;
        }
        if (isTagIdValid) {
            processTagIDs(navigationData);
        } else {
            onCancel();
        }

    }
    @Override
    public void printMessage(final String message) {
        // Uses the application context so the toast does not depend on this activity, which the
        // presenter has already finished through onCancel before calling this.
        CharSequence text = message;
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    private void processTagIDs(NavigationData navigationData) {
        if (navigationData instanceof NavigationItemResultData) {
            final Intent homeIntent = NavigationHelper.buildIntentNavigation(this, NavigationHelper.getGridActivityClass(this), navigationData, "DeepLink" , ColorizeService.getDefault());
            NavigationHelper.addIsFromDeepLinking(homeIntent);
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel("deepLink"));
            startActivity(homeIntent);
            finish();
        } else {
            onCancel();
        }
    }
    @Override
    public void sendToConfiguration() {
        // The preferences screen class comes from NavigationHelper; finishing leaves that screen
        // in place of this one.
        Class receptor = NavigationHelper.getPreferncesActivityClass(this);
        Intent intent = new Intent(this, receptor);
        startActivity(intent);
        finish();
    }
    @Override
    public void onCancel() {
        // "FirebaseAppIndex" labels the home intent with this entry point; it is used for every
        // rejected or failed link.
        final Intent homeIntent = NavigationHelper.buildHomeIntent(this, "FirebaseAppIndex" , true);
        startActivity(homeIntent);
        finish();
    }
}
