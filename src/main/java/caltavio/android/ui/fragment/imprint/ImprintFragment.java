/*
 * Shows a block of HTML text in a scrolling text view. The text comes from the arguments or, when
 * none was passed, is fetched over the network through the request helper. The helper is driven by
 * this fragment's lifecycle callbacks and reports back through handleDataFromRequest or
 * handleErrorOnRequest. Loaded content is rendered with Html.fromHtml, and the nested movement
 * method sends taps on web links to a browser activity. When there is no network, the host
 * activity is told through the ImprintListener it must implement.
 */
package caltavio.android.ui.fragment.imprint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.util.FontUtil;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;

public class ImprintFragment extends Fragment implements RequestServiceUiHelper.Receiver
{

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String EXTRA_DATA = "DATA";

    private static final String EXTRA_PRICE = "IS_PRICE"; // <- this extra is to determine whether the data came from price or imprint

    public static final String TAG = "IMPRINT";

    /**
     * Content to show; comes from the arguments, or from the first entry of a method-3 result in
     * handleDataFromRequest.
     */
    private ImprintContent mContent;

    /**
     * Created with this fragment as receiver; each lifecycle method below forwards to it so that
     * request results come back here.
     */
    private final RequestServiceUiHelper mRequestServiceHelper = new RequestServiceUiHelper(this);

    TextView textContent;

    ScrollView imprint_container;

    private boolean isPrice;

    ImprintListener mCallBack;

    /**
     * content may be null, in which case onCreateView fetches it with requestData instead of
     * showing it.
     */
    public static ImprintFragment newInstance(ImprintContent content,boolean isPrice)
    {
        ImprintFragment f = new ImprintFragment();

        Bundle bdl = new Bundle(1);
        bdl.putParcelable(EXTRA_DATA, content);
        bdl.putBoolean(EXTRA_PRICE,isPrice);

        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The retained instance keeps mContent across configuration changes, so text already
        // fetched is shown again without a new request when the view is rebuilt.
        setRetainInstance(true);

        Bundle args = getArguments();
        mContent = args.getParcelable(EXTRA_DATA);
        isPrice = args.getBoolean(EXTRA_PRICE);

        mRequestServiceHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.imprint, container, false);

        textContent = (TextView) v.findViewById(R.id.imprint_content);

        imprint_container = (ScrollView) v.findViewById(R.id.imprint_container);

        // Content already present is shown at once; otherwise requestData fetches it and
        // handleDataFromRequest fills the view later.
        if(mContent != null) {

            textContent.setText(Html.fromHtml(mContent.getContent()));

            // Set after the text so that taps on the link spans produced by fromHtml go through
            // HttpLinkMovementMethod.
            textContent.setMovementMethod(HttpLinkMovementMethod.getInstance());

        } else {
            requestData();
        }

        FontUtil.setCustomFont(inflater.getContext(),textContent);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mRequestServiceHelper.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallBack = (ImprintListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement ImprintListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mRequestServiceHelper.onResume();

        // Logs a content-view event with no extra data each time the fragment resumes.
        TrackingService.facebookEventTracking(null,"fb_mobile_content_view");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRequestServiceHelper.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRequestServiceHelper.onDestroy();
    }

    /**
     * Builds an imprint content request and hands it to the helper, whose answer arrives in
     * handleDataFromRequest; with no connection nothing is sent and the host activity decides what
     * to show.
     */
    public void requestData()
    {

        if (NetUtils.isNetworkConnected(getActivity())) {

            Request request = Request.newBuilder().withImprintContent().build();
            mRequestServiceHelper.sendRequest(request);


        } else {
            mCallBack.onNoNetworkConnection();
        }

    }

    /**
     * A non-empty server message is shown as is; a null or empty one falls back to the generic
     * connection error dialog.
     */
    @Override
    public void handleErrorOnRequest(String errorMessage) {
        if (StringUtils.isNotEmptyOrNull(errorMessage)) {
            Dialogs.showDialog(errorMessage, getActivity());
        } else {
            Dialogs.showConnectionErrorDialog(getActivity());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleDataFromRequest(List<VmBaseResult> data)
    {
        // Results are dispatched on their method code; only code 3 is read, as an imprint result
        // whose first entry becomes the content, and other codes are ignored.
        for (VmBaseResult abs : data) {
            switch (abs.getMethod()) {
                case 3:

                    VmImprintResult contentResult = (VmImprintResult) abs;

                    mContent = contentResult.getResult()[0];

                    break;


            }
        }

        // If no method-3 result arrived and no content was passed in, the view stays empty.
        if(mContent != null) {

            textContent.setText(Html.fromHtml(mContent.getContent()));

            textContent.setMovementMethod(HttpLinkMovementMethod.getInstance());

        }
    }

    /**
     * Opens http(s) links, and links without protocol that contain "www", in the browser.
     */
    public static class HttpLinkMovementMethod extends LinkMovementMethod
    {
        /**
         * Single shared instance, created lazily by getInstance.
         */
        private static HttpLinkMovementMethod sLinkMovementMethod;
        private static final String HTTP_PROTOCOL = "http://";
        private static final String HTTPS_PROTOCOL = "https://";
        private static final String WWW = "www";

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
        {
            // Only the finger lift is inspected; every other action goes straight to
            // LinkMovementMethod.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Converts the touch point to layout coordinates by removing padding and adding
                // scroll; e.g. a tap at y=120 with 20 px top padding and 40 px scrolled maps to
                // y=140.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                // Finds the line under the tap, the character offset on that line, then the link
                // spans covering that offset.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                // Only the first span at the offset is used; a tap off any link falls through to
                // the default handling below.
                if (link.length != 0)
                {
                    String url = link[0].getURL();

                    url = StringUtils.trim(url);

                    Intent browser = null;
                    // URLs that already start with http or https are opened unchanged.
                    if (url.startsWith(HTTPS_PROTOCOL) || url.startsWith(HTTP_PROTOCOL))
                    {
                        browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        widget.getContext().startActivity(browser);
                    }
                    else if (url.contains(WWW))
                    {
                        String fixUrl = HTTP_PROTOCOL + url.substring(url.indexOf(WWW));
                        browser = new Intent(Intent.ACTION_VIEW, Uri.parse(fixUrl));
                        widget.getContext().startActivity(browser);
                    }

                    // The tap is consumed whenever a link was hit, even if its URL matched neither
                    // case and nothing was opened.
                    return true;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        public static MovementMethod getInstance()
        {
            // Lazily creates the one instance that every caller then shares.
            if (sLinkMovementMethod == null)
            {
                sLinkMovementMethod = new HttpLinkMovementMethod();
            }

            return sLinkMovementMethod;
        }
    }
}
