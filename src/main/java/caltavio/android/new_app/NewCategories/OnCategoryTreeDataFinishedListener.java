package caltavio.android.new_app.NewCategories;

import android.support.annotation.NonNull;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;

/**
 * Callback for category tree loading: one overload delivers the loaded categories (never null),
 * the other reports an error message.
 */
public interface OnCategoryTreeDataFinishedListener {
    void onFinished(@NonNull List<VmBaseResult>categories);
    void onFinished(String errorMessage);
}
