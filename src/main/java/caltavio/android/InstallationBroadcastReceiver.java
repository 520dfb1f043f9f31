/*
 * Only the install-referrer action is handled; every other broadcast is ignored. Campaign tracking
 * receives each such intent, whether or not a deep link follows, and the remaining lines only log
 * the extras.
 */
package caltavio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import caltavio.android.ui.activity.DeepLinkActivity;
import caltavio.android.util.L;

/**
 * Handles the Play Store install referrer: forwards it to the CampaignTrackingReceiver
 * and opens the DeepLinkActivity if the referrer contains a deep link.
 */
public class InstallationBroadcastReceiver extends BroadcastReceiver {

    public static final String REFERRER = "referrer";
   
	@Override
    public void onReceive(Context context, Intent intent) {
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			// Forwarding happens before any referrer inspection, so tracking sees the untouched
			// intent.
			CampaignTrackingReceiver googleBReceiver = new CampaignTrackingReceiver();
			googleBReceiver.onReceive(context, intent);
			
			String referrer = null;
			Bundle extras = intent.getExtras();
			if(extras != null){
				referrer = extras.getString(REFERRER);
			}
			
			if(referrer != null && referrer.length() > 0 && referrer.contains("mdl")){
				Intent deeplinkIntent = new Intent(context, DeepLinkActivity.class);
				
				// The "[|]" class matches a literal pipe, so "mdl=a|b=1" becomes "mdl=a&b=1".
				referrer = referrer.replaceAll("[|]", "&");
				Uri parsed = Uri.parse(referrer);
				
				deeplinkIntent.setAction(Intent.ACTION_VIEW);
				deeplinkIntent.setData(parsed);
				// A receiver context has no task of its own, so starting an activity from it needs
				// a new task.
				deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(deeplinkIntent);

				// Extras are non-null here because the referrer was read from them.
				L.d("The intent content REFERRER: " + intent.getExtras().get(REFERRER));
			}
			
			// Shows the pipe-replaced value whenever the deep-link branch ran.
			L.d("The intent content REFERRER:OUT " + (referrer!=null?referrer:"null"));
			L.d("The intent content REFERRER:test " + ((extras!=null)?extras.get("referrertest"):"null"));
			
			L.d("The intent content REFERRER toString: " + ((extras!=null)?extras.toString():"null"));
			
			L.d("The intent content REFERRER keySet: " + ((extras!=null)?extras.keySet():"null"));
			
			L.d("The intent content REFERRER keySet.toString: " + ((extras!=null)?(extras.keySet()!=null)?extras.keySet().toString():"null":"null"));
		}
	}

}
