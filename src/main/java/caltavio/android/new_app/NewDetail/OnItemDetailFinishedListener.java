/*
 * Callback through which the detail interactor reports either the collected API results or an
 * error message.
 */
package caltavio.android.new_app.NewDetail;

import android.support.annotation.NonNull;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;

public interface OnItemDetailFinishedListener {
    void onFinished(@NonNull List<VmBaseResult> data);
    void onFinished(String errorMessage);

}
