/*
 * Shows payment type logos using items and an inflater from AbstractAdapter. Each PaymentType
 * image URL is loaded through Picasso into an ImageView sized from two dimension resources.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import caltavio.android.R;
import caltavio.android.model.PaymentType;
import caltavio.android.services.image.ImageProvider;

/**
 * The payment types adapter class.
 */
public class PaymentTypesAdapter extends AbstractAdapter {

    private final int mImageWidth;
    private final int mImageHeight;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public PaymentTypesAdapter(final Context context) {
        super(context);

        Resources resources = context.getResources();
        // Read once in pixels and truncated to int, these give the target size for every Picasso
        // resize.
        mImageWidth = (int) resources.getDimension(R.dimen.detail_paymenticon_width);
        mImageHeight = (int) resources.getDimension(R.dimen.detail_paymenticon_height);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        PaymentType paymentType = (PaymentType) getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.paymenttype_item, parent, false);
            viewHolder = new ViewHolder();
            // The root of the paymenttype_item layout is itself the ImageView, so no child lookup
            // is needed.
            viewHolder.image = (ImageView) convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item starts no load, so a recycled view keeps the image it last showed.
        if (paymentType != null) {
            // centerInside fits the image within the resized bounds. The placeholder shows while
            // loading, and the error drawable shows if the load fails.
            ImageProvider.getPicasso(convertView.getContext()).load(paymentType.getImageUrl())
                    .resize(mImageWidth, mImageHeight)
                    .placeholder(R.drawable.placeholder_item)
                    .centerInside()
                    .error(R.drawable.error_item)
                    .into(viewHolder.image);
        }

        return convertView;
    }

    /**
     * Holder class.
     */
    static class ViewHolder {

        /**
         * The image.
         */
        ImageView image;
    }
}
