package caltavio.android.mvvm.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import caltavio.android.ui.dialog.ToastBuilder;

/**
 * Keeps every link inside the WebView and shows a load error's description as a toast, like
 * WebFragment's web client.
 */
public class MyWebViewClient extends WebViewClient {

    private final Context mContext;

    public MyWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToastBuilder.showToast(mContext, description, Toast.LENGTH_LONG);
    }
}
