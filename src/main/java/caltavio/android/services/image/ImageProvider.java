/*
 * Loads images into ImageViews through a single lazily created Picasso instance shared by all
 * callers, using banner or item drawables for the placeholder and error images. It can also report
 * that instance's cache and download statistics. The shared instance exists only after
 * fetchWithPicasso has run; before that, getPicasso returns Picasso.with(context) without storing
 * it, and getPicassoStats returns a fixed text.
 */
package caltavio.android.services.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import caltavio.android.R;
import caltavio.android.constants.Config;

public class ImageProvider {

    private static Picasso picasso;

    public static void fetchWithPicasso(final Context context, final String url,
            final ImageView image, final boolean isBanner) {

        // Debug indicators and logging are configured once, when the shared instance is first
        // created.
        if (picasso == null) {
            picasso = Picasso.with(context);
            picasso.setIndicatorsEnabled(Config.PICASSO_DEBUG);
            picasso.setLoggingEnabled(Config.PICASSO_DEBUG);
        }

        // When Config.STOP_LOADING_IMAGES is set, the view is left untouched, with no placeholder
        // either.
        if (!Config.STOP_LOADING_IMAGES) {
            picasso.load(url)
                    .fit()
                    .placeholder(isBanner ? R.drawable.placeholder_banner
                            : R.drawable.placeholder_item)
                    .centerInside()
                    .error(isBanner ? R.drawable.error_banner
                            : R.drawable.error_item)
                    .into(image);
        }
    }

    public static Picasso getPicasso(final Context context) {
        return picasso == null ? Picasso.with(context) : picasso;
    }

    public static String getPicassoStats() {
        String ret = "null, nada";
        if (picasso != null) {
            ret = "Picasso \n - averageDownloadSize: "
                    + picasso.getSnapshot().averageDownloadSize + " \ncacheHits: "
                    + picasso.getSnapshot().cacheHits
                    + "\ncacheMisses: " + picasso.getSnapshot().cacheMisses
                    + "\ndownloadCount: " + picasso.getSnapshot().downloadCount
                    + "\ntoString: " + picasso.getSnapshot().toString()
                    + "\n";
        }
        return ret;
    }
}
