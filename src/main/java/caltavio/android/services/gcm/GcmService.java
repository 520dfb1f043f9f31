/*
 * Keeps a GCM registration id in PreferencesService. registerBackground gets a fresh id off the UI
 * thread and stores it together with the current app version and an expiry one week ahead.
 * getRegistrationId returns the stored id only while the stored version still matches and the
 * expiry has not passed; an empty string tells the caller to register again. The preferences are
 * the only state the two share.
 */
package caltavio.android.services.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import caltavio.android.services.PreferencesService;
import caltavio.android.util.AsyncTask;
import caltavio.android.util.L;
import caltavio.android.util.Utils;

public class GcmService {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /*
     * Registration expiration time - 1 week
     */
    private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    public static String getRegistrationId(final Context context) {
        final PreferencesService prefs = PreferencesService.get(context);
        String registrationId = prefs.getGcmRegId();
        if (registrationId.length() == 0) { // No id stored
            registrationId = "";
        } else { // Check for version and expiration of the registered id
            final String registeredVersion = prefs.getAppVersion();
            final String currrentVersion = Utils.getCurrentAppVersion(context);
            // Comparing versions forces a new registration after an app update: an id saved by an
            // older build is treated as invalid.
            if (!registeredVersion.equals(currrentVersion) ||
                    isRegistrationExpired(context)) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    private static boolean isRegistrationExpired(final Context context) {
        final PreferencesService prefs = PreferencesService.get(context);
        final long expirationTime = prefs.getGcmServerExpirationTimeMs();
        // The comparison is strictly greater, so the id is still valid at the exact expiry
        // millisecond.
        return System.currentTimeMillis() > expirationTime;
    }

    public static void registerBackground(final Context context) {
        // Do not block the UI thread for registration
        new GcmWorkerTask(context)
            .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Registration runs on the serial executor. Keeping only the application context means the
     * task holds no activity while it runs.
     */
    static final class GcmWorkerTask extends AsyncTask<Object, Void, Void> {

        private final Context context;

        public GcmWorkerTask(final Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(final Object... params) {
            try {
                final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                final String registrationId = gcm.register(SENDER_ID);
                // Expiry is counted from the moment registration succeeds: an id registered at
                // time t ms expires after t + 604,800,000.
                final long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
                final String appVersion = Utils.getCurrentAppVersion(context);
                // Id, version and expiry are set in one transaction because getRegistrationId
                // checks all three.
                PreferencesService.get(context).beginTransaction()
                        .setAppVersion(appVersion)
                        .setGcmRegId(registrationId)
                        .setGcmServerExpirationTimeMs(expirationTime)
                        .commit();
            } catch (IOException ex) {
                // On IOException nothing is stored, so getRegistrationId keeps returning its
                // earlier result and a later registerBackground call can try again.
                L.w(ex.getMessage());
            }
            return null;
        }
    }
}
