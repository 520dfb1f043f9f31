/*
 * Callback for home data: one method receives the loaded results, the other an error message.
 */
package caltavio.android.presenter;

import android.support.annotation.NonNull;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;

public interface OnHomeDataFinishedListener {
    void onFinished(@NonNull List<VmBaseResult> data);

    void onFinished(String errorMessage);
}
