/*
 * Callback for the host of ImprintFragment, called when imprint content must be fetched but there
 * is no network connection.
 */
package caltavio.android.ui.fragment.imprint;

public interface ImprintListener {

    public void onNoNetworkConnection();

}
