package caltavio.android.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.ShareableContent;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

/**
 * Helper-Klasse, um Sharing auf mobilen Geräten zu ermöglichen.
 */
public class ShareHelper {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String TWITTER_PACKAGE = "com.twitter.android";

	private static final String SHARE_TXT_HTML = "text/html";
	private static final String SHARE_TXT_PLAIN = "text/plain";
	private static final String SHARE_TXT_EMAIL = "message/rfc822";

	/**
	 * Gibt einen Chooser-Intent zurück, der gezielte Teilen-Intents für alle
	 * HTML- und Plaintext-fähigen Apps enthält, oder null, wenn keine App gefunden wurde.
	 */
	public static Intent buildShareIntent(Activity context, ShareableContent data) {

		// Holds the package names that already have a targeted intent. Both passes share it, so
		// each app appears only once in the chooser.
		HashSet<String> selectedApps = new HashSet<String>();
		// Entries keep the order of the passes: HTML targets first, then plain-text ones. Because
		// the HTML pass runs first, an app that accepts both types gets the HTML intent and is
		// skipped by the plain-text pass.
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		// Apps mit HTML-Unterstützung
		buildIntentsForAppsSupportingHtml(context, data, selectedApps, targetedShareIntents);

		// Plaintext für alle übrigen Apps
		buildIntentsForAppsSupportingPlainText(context, data, selectedApps, targetedShareIntents);

		// Stays null when no app matched, for example when html is empty and either text or URL is
		// empty. Callers must handle null.
		Intent bestIntent = null;

		// Sobald mindestens eine Ziel-App vorhanden ist, zeigen wir einen Choosing-Dialog:
		// der erste Intent wird Haupt-Intent, die übrigen werden als Initial-Intents angehängt.
		if (targetedShareIntents.size() > 0) {
			// The first targeted intent becomes the chooser's main target; it is an HTML one if
			// any exist. Removing it keeps it from appearing a second time among the initial
			// intents.
			Intent initialIntent = ArrayUtils.removeSafe(targetedShareIntents, 0);
			bestIntent = Intent.createChooser(initialIntent, context.getString(R.string.translations_app_share_message_sharingHeader));
			// The array is sized to the remaining entries. For example, 4 matching apps give one
			// main intent and 3 initial intents.
			bestIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[ArrayUtils.size(targetedShareIntents)]));
		}

		return bestIntent;
	}

	/**
	 * Gibt einen Chooser-Intent mit gezielten Intents für alle Mail-Apps zurück,
	 * oder null, wenn keine Mail-App gefunden wurde.
	 */
	public static Intent buildMailShareIntent(Activity context, ShareableContent data) {

		HashSet<String> selectedApps = new HashSet<String>();
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		// Intents für alle vorhandenen Mail-Programme
		buildIntentsForAppsSupportingMail(context, data, selectedApps, targetedShareIntents);

		Intent bestIntent = null;

		// Sobald mindestens eine Ziel-App vorhanden ist, zeigen wir einen Choosing-Dialog:
		// der erste Intent wird Haupt-Intent, die übrigen werden als Initial-Intents angehängt.
		if (targetedShareIntents.size() > 0) {
			Intent initialIntent = ArrayUtils.removeSafe(targetedShareIntents, 0);
			bestIntent = Intent.createChooser(initialIntent, context.getString(R.string.translations_app_share_message_sharingHeader));
			bestIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[ArrayUtils.size(targetedShareIntents)]));
		}

		return bestIntent;
	}

	/**
	 * Gibt einen Intent zurück, mit dem direkt über die Twitter-App geteilt wird.
	 */
	public static Intent buildTwitterShareIntent(Activity context, ShareableContent data) {

		// The intent is bound to the Twitter package through setPackage, so starting it without
		// that app installed fails. Check isTwitterAppAvailable first.
		Intent twitterIntent = new Intent(Intent.ACTION_SEND);
		twitterIntent.setType(SHARE_TXT_PLAIN);
		// Same text layout as the plain-text share: text, newline, URL. For example, "Sale" and
		// "u" give "Sale\nu".
		twitterIntent.putExtra(Intent.EXTRA_TEXT, data.getText() + "\n" + data.getUrl());
		twitterIntent.putExtra(Intent.EXTRA_SUBJECT, data.getSubject());
		twitterIntent.setPackage(TWITTER_PACKAGE);

		return twitterIntent;
	}

	/**
	 * Überprüft, ob mindestens ein Mail-Programm am Gerät vorhanden ist.
	 */
	public static boolean hasMailApps(Context context) {

		// Wir fragen lediglich ab ob ein Mail-Programm vorhanden ist
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType(SHARE_TXT_EMAIL);
		// Only checks whether any activity handles message/rfc822; no content is attached.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(emailIntent, 0);

		return ArrayUtils.isNotEmptyOrNull(resInfo);
	}

	/**
	 * Überprüft, ob die Facebook-App am Gerät installiert und vorhanden ist.
	 */
	public static boolean isFacebookAppAvailable(Context context) {
		return isAppAvailable(context, FACEBOOK_PACKAGE);
	}

	/**
	 * Überprüft, ob die Twitter-App am Gerät installiert und vorhanden ist.
	 */
	public static boolean isTwitterAppAvailable(Context context) {
		return isAppAvailable(context, TWITTER_PACKAGE);
	}

	private static boolean isAppAvailable(Context context, String appPackageName) {
		// Overwritten on every path: false when the package is unknown, otherwise whether info is
		// non-null.
		boolean ret = true;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(appPackageName, 0);

			ret = (info != null);
		}
		catch (PackageManager.NameNotFoundException e) {
			ret = false;
		}

		return ret;
	}

	private static void buildIntentsForAppsSupportingPlainText(Activity context, ShareableContent data,
			HashSet<String> selectedApps, List<Intent> targetedShareIntents) {

		// Intent für alle Plain-Text-fähigen Apps
		if (StringUtils.isNotEmptyOrNull(data.getUrl()) && StringUtils.isNotEmptyOrNull(data.getText())) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType(SHARE_TXT_PLAIN);

			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
			if (ArrayUtils.isNotEmptyOrNull(resInfo)) {
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;

					if (!selectedApps.contains(packageName)) {
						Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
						targetedShareIntent.setType(SHARE_TXT_PLAIN);
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, data.getText() + "\n" + data.getUrl());
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, data.getSubject());
						targetedShareIntent.setPackage(packageName);
						targetedShareIntents.add(targetedShareIntent);
						selectedApps.add(packageName);
					}
				}
			}
		}
	}

	/**
	 * EXTRA_HTML_TEXT exists from Jelly Bean on; its use below is gated by Utils.hasJellyBean().
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void buildIntentsForAppsSupportingHtml(Activity context, ShareableContent data,
			HashSet<String> selectedApps, List<Intent> targetedShareIntents) {

		// Intent für alle HTML-ready Apps
		if (StringUtils.isNotEmptyOrNull(data.getHtml())) {

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType(SHARE_TXT_HTML);

			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
			if (ArrayUtils.isNotEmptyOrNull(resInfo)) {
				// Vorab-Parsing
				Spanned htmlContent = Html.fromHtml(data.getHtml());

				// htmlContent is parsed once above and shared by all targets. Each target gets the
				// parsed string in EXTRA_TEXT and, where supported, the raw HTML in
				// EXTRA_HTML_TEXT.
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;

					if (!selectedApps.contains(packageName)) {
						Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
						targetedShareIntent.setType(SHARE_TXT_HTML);
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, htmlContent.toString());
						if (Utils.hasJellyBean()) {
							targetedShareIntent.putExtra(Intent.EXTRA_HTML_TEXT, data.getHtml());
						}
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, data.getSubject());
						targetedShareIntent.setPackage(packageName);
						targetedShareIntents.add(targetedShareIntent);
						selectedApps.add(packageName);
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void buildIntentsForAppsSupportingMail(Activity context, ShareableContent data,
			HashSet<String> selectedApps, List<Intent> targetedShareIntents) {

		// Intent für alle Mail-Apps
		if (StringUtils.isNotEmptyOrNull(data.getHtml())) {

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType(SHARE_TXT_EMAIL);

			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(emailIntent, 0);
			if (ArrayUtils.isNotEmptyOrNull(resInfo)) {
				// Vorab-Parsing
				Spanned htmlContent = Html.fromHtml(data.getHtml());
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;

					if (!selectedApps.contains(packageName)) {
						Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
						targetedShareIntent.setType(SHARE_TXT_EMAIL);
						// Unlike the HTML pass, the Spanned itself is passed. EXTRA_TEXT therefore
						// holds a CharSequence that keeps its formatting spans instead of a plain
						// String.
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, htmlContent);
						if (Utils.hasJellyBean()) {
							targetedShareIntent.putExtra(Intent.EXTRA_HTML_TEXT, data.getHtml());
						}
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, data.getSubject());
						targetedShareIntent.setPackage(packageName);
						targetedShareIntents.add(targetedShareIntent);
						selectedApps.add(packageName);
					}
				}
			}
		}
	}

}
