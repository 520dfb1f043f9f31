/*
 * Answers connectivity questions. The three context-based checks read the active network from
 * ConnectivityManager and need it present, available and connected; the last two also require
 * Wi-Fi or mobile type. A null context or no active network gives false. isInternalNet instead
 * resolves a fixed host name and compares its addresses with a fixed internal address.
 */
package caltavio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtils
{
	public static boolean isNetworkConnected(Context aContext)
	{
		boolean result = false;
		if (null != aContext)
		{
			ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			result = null != netInfo && netInfo.isAvailable() && netInfo.isConnected();
		}

		return result;
	}
	
	public static boolean isConnectedWifi(Context aContext)
	{
		boolean result = false;
		if (null != aContext)
		{
			ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			result = null != netInfo && netInfo.isAvailable() && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}

		return result;
	}
	
	public static boolean isConnectedMobile(Context aContext)
	{
		boolean result = false;
		if (null != aContext)
		{
			ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			result = null != netInfo && netInfo.isAvailable() && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		}

		return result;
	}
	private final static String INTERNAL_IP = "192.168.65.248";
	
	public static boolean isInternalNet()
	{
		boolean isInternalNet = false;
		try
		{
			// getAllByName blocks the calling thread while it resolves; an unknown host leaves the
			// result false, and true returns as soon as one address matches.
			final InetAddress[] allAddresses = InetAddress.getAllByName("intranet.example");
			if (null != allAddresses)
			{
				for (InetAddress address : allAddresses)
				{
					if (INTERNAL_IP.equals(address.getHostAddress()))
					{
						return true;
					}
				}
			}
		} catch(UnknownHostException e)
		{
		}
		
		return isInternalNet;
	}
}
