/*
 * Routes taps on push notifications. When the broadcast carries the notification-opened action,
 * the "uri" extra decides the target: DeepLinkActivity opens with that link, or the home intent
 * from NavigationHelper opens instead.
 */
package caltavio.android.services.appboynotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import caltavio.android.services.NavigationHelper;
import caltavio.android.ui.activity.DeepLinkActivity;
import caltavio.android.util.L;

public class AppBoyReceiver extends BroadcastReceiver {
    private static final String NOTIFICATION_OPENED_ACTION = "caltavio.android.intent.APPBOY_NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(AppBoyReceiver.class.getName(), intent.getAction());
        if (NOTIFICATION_OPENED_ACTION.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            final String source = extras.getString("uri");
            // A value counts as a deep link only if it is non-empty and contains "mdl". Anything
            // else, including a missing "uri" extra, falls through to the home screen.
            if(source != null && source.length() > 0 && source.contains("mdl")) {
                Intent deeplinkIntent = new Intent(context, DeepLinkActivity.class);
                final Uri sourceUri =  Uri.parse(source);
                deeplinkIntent.setAction(Intent.ACTION_VIEW);
                deeplinkIntent.setData(sourceUri);
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(deeplinkIntent);
                L.d("The intent content APPBOY_PUSH_DEEP_LINK_KEY: " + source);
            } else {
                context.startActivity(NavigationHelper.buildHomeIntent(context, "PushNotification", true));
            }
        }
    }
}
