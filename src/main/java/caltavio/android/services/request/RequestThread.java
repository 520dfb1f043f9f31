/*
 * Runs one Request off the intent service's thread. It loads the request through a fresh
 * RequestLoader, reorders any category tree in the result by the user's preferred gender and tells
 * TrackingService to send local hits. It then returns the response to RequestService.deliver under
 * the request's key, but only once at least MIN_TIME_MS have passed since the start.
 */
package caltavio.android.services.request;

import android.content.Context;

import caltavio.android.model.Category;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmResponse;
import caltavio.android.model.enums.Gender;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.Utils;

public class RequestThread extends Thread {

    private static final long MIN_TIME_MS = 300L;

    private final Context context;
    private final Request request;
    private final RequestService requestService;

    public RequestThread(Context context, RequestService service, Request request) {
        this.context = context;
        this.request = request;
        this.requestService = service;
    }

    @Override
    public void run() {
        final long initLoadTime = System.currentTimeMillis();
        VmResponse asyncResult = requestService.createLoader().load(request);

        if (VmResponse.success(asyncResult)) {
            for (VmBaseResult result : asyncResult.getData()) {
                if (result instanceof VmCategoryTreeResult) {
                    postProcessCategoryTree((VmCategoryTreeResult) result);
                }
            }
        }

        // load never returns null, so this also runs after errors and reports whether the server
        // opened a new analytics session.
        TrackingService.dispatchLocalHits(context, asyncResult.isNewAnalyticsSession());

        final long totalTime = Math.abs(System.currentTimeMillis() - initLoadTime);
        // Example: a load that took 120 ms sleeps 180 ms more, while one that took 500 ms is
        // delivered at once; an interrupt only cuts the wait short.
        if (totalTime < MIN_TIME_MS) {
            // enforce a minimum duration before delivering the result
            long delay = Math.abs(MIN_TIME_MS - totalTime);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {

            }
        }

        requestService.deliver(request.getKey(), asyncResult);
    }

    /**
     * Example for a male preference: male at 2 and female at 0 swap, so male becomes 0 and female
     * 2, while a female tab elsewhere keeps its index. NOT_SPECIFIED leaves the tree as is, but
     * colors are organized in every case.
     */
    private void postProcessCategoryTree(VmCategoryTreeResult treeResult) {
        // Move the category of the preferred gender to the first position
        Gender preferredGender = PreferencesService.get(context).getSelectedUserGenderOrDefault();
        
        if (!Gender.NOT_SPECIFIED.equals(preferredGender)) {
            Category[] categoryTree = treeResult.getTree();
            int maleTabPosition = treeResult.getMaleCategoryPosition();
            int femaleTabPosition = treeResult.getFemaleCategoryPosition();

            if (Gender.MALE.equals(preferredGender)) {
                Utils.swap(categoryTree, maleTabPosition, 0);
                treeResult.setMaleCategoryPosition(0);

                if (femaleTabPosition == 0) {
                    treeResult.setFemaleCategoryPosition(maleTabPosition);
                }

            } else if (Gender.FEMALE.equals(preferredGender)) {
                Utils.swap(categoryTree, femaleTabPosition, 0);
                treeResult.setFemaleCategoryPosition(0);

                if (maleTabPosition == 0) {
                    treeResult.setMaleCategoryPosition(femaleTabPosition);
                }
            }
        }
        
        ColorizeService.organizeCategoryColorByGenderPreference(
                preferredGender,
                treeResult.getMaleCategoryPosition(),
                treeResult.getFemaleCategoryPosition());
    }
}
