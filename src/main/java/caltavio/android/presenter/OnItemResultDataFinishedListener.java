/*
 * Callback for item results: one method receives the loaded results, the other reports an error
 * message.
 */
package caltavio.android.presenter;

import android.support.annotation.NonNull;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;

public interface OnItemResultDataFinishedListener {
    void onFinished(@NonNull List<VmBaseResult> data);

    void onError(String errorMessage);
}
