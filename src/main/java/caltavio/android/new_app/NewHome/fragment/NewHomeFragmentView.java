/*
 * Declares the calls the presenter uses to deliver results and errors, plus the fragment's redraw
 * and Appboy update.
 */
package caltavio.android.new_app.NewHome.fragment;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;

public interface NewHomeFragmentView {

    void showData(List<VmBaseResult> data);

    void showErrorMessage(String errorMessage);

    void updateAppBoyExternalId();

    void populateData();
}
