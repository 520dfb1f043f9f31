/*
 * Records start and end of app-indexing view actions through the Google App Indexing API. Each
 * event builds a view action from a query and a deep-link URI made by getAppUri, sends it with the
 * shared GoogleApiClient, and logs the result through an asynchronous callback. initialize should
 * run first to create the shared client; otherwise getGoogleApiClient builds a new one on each
 * call. The URI host comes from the server URL in preferences, and the country code is added as a
 * path segment.
 */
package caltavio.android.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.net.MalformedURLException;
import java.net.URL;

import caltavio.android.constants.IndexActions;

public class GoogleIndexingService {
    private static String TAG = "AppIndex";
    private static GoogleApiClient mClient;

    /**
     * Builds the client with only the App Index API; connecting is left to connectGoogleApiClient.
     */
    public static void initialize(Context context) {
        mClient = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
    }

    public static GoogleApiClient getGoogleApiClient(Context context) {
        // When initialize has not run, a fresh client is built and returned but not stored in
        // mClient.
        return mClient == null? new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build() : mClient;
    }

    public static void connectGoogleApiClient(Context context) {
        getGoogleApiClient(context).connect();
    }

    public static void disconnectGoogleApiClient(Context context) {
        getGoogleApiClient(context).disconnect();
    }

    public static void startIndexEvent(Context context, int action, final String query) {
        Uri APP_URI = getAppUri(context, action, query);
        // Builds the view action from the query as its name and the deep-link URI; endIndexEvent
        // builds the same action so the start and end calls describe the same view.
        final Action viewAction = Action.newAction("http://schema.org/ViewAction", query, APP_URI);
        PendingResult<Status> result = AppIndex.AppIndexApi.start(getGoogleApiClient(context), viewAction);
        // The callback runs once the API answers and only logs; failures are not retried or
        // reported to the caller.
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    Log.d(TAG, "App Indexing API: Recorded storefront " + query + " view start successfully.");
                } else {
                    Log.e(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
                }
            }
        });
    }

    public static void endIndexEvent(Context context, int action, final String query) {
        Uri APP_URI = getAppUri(context, action, query);
        final Action viewAction = Action.newAction("http://schema.org/ViewAction", query, APP_URI);
        // Sends the end of the view begun by startIndexEvent with the same action, context and
        // query.
        PendingResult<Status> result = AppIndex.AppIndexApi.end(getGoogleApiClient(context), viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    Log.d(TAG, "App Indexing API: Recorded storefront " + query + " view end successfully.");
                } else {
                    Log.e(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
                }
            }
        });
    }

    public static Uri getAppUri(Context context, int action, String query){
        Uri APP_URI = null;
        // Fallback host, used when the server URL from preferences cannot be parsed.
        String host = "shop.example";
        String packageName = "caltavio.android";
        String scheme = "http";
        try
        {
            URL myUrl = new URL(PreferencesService.get(context).getServerUrl());
            host = myUrl.getHost();
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }

        String countryCode = PreferencesService.get(context).getAppCountryCode();
        // An action outside the bounds of IndexActions.ACTIONS throws
        // ArrayIndexOutOfBoundsException in every branch, including default.
        switch(action){
            // Action 0 is the only case that omits the query from the URI; cases 1, 2 and default
            // build the same query form.
            case 0:
                APP_URI = Uri.parse("android-app://"+packageName+"/"+scheme+"/"+host+"/deeplink/"+countryCode+"/"+IndexActions.ACTIONS[action]);
                break;
            case 1:
                APP_URI = Uri.parse("android-app://"+packageName+"/"+scheme+"/"+host+"/deeplink/"+countryCode+"/"+IndexActions.ACTIONS[action]+"/?"+query);
                break;
            case 2:
                APP_URI = Uri.parse("android-app://"+packageName+"/"+scheme+"/"+host+"/deeplink/"+countryCode+"/"+IndexActions.ACTIONS[action]+"/?"+query);
                break;
            default:
                APP_URI = Uri.parse("android-app://"+packageName+"/"+scheme+"/"+host+"/deeplink/"+countryCode+"/"+IndexActions.ACTIONS[action]+"/?"+query);
        }
        return APP_URI;
    }
}
