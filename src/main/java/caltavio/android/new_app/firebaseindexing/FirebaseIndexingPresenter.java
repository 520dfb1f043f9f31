/*
 * Mediates between the indexing view and its model. At construction it registers itself as the
 * model's completion listener. It forwards path lookups and the attach, create, resume and destroy
 * calls to the model, and turns the model's outcome into view calls.
 */
package caltavio.android.new_app.firebaseindexing;

import android.content.Context;
import android.os.Bundle;

public class FirebaseIndexingPresenter implements FirebaseIndexingMVP.Presenter, FirebaseIndexingMVP.onFinished {

    private FirebaseIndexingMVP.View view;
    private FirebaseIndexingMVP.Model model;

    public FirebaseIndexingPresenter(FirebaseIndexingMVP.View view, FirebaseIndexingMVP.Model model) {
        this.view = view;
        this.model = model;
        // Registering in the constructor sets the listener before any fetch can start.
        this.model.setOnFinish(this);

    }



    /**
     * LYFECYCLER  METHODS
     * --------------------------------------------------------------------------------------------
     */

    @Override
    public void onActivityCreated(final Bundle pSavedInstanceState) {

    }

    /**
     * The Model interface has no pause step, so there is nothing to forward.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onAttach(final Context context) {
        model.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        model.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        model.onResume();
    }

    @Override
    public void onDestroy() {
        model.onDestroy();
    }


    /**
     * B-END CONNECTION
     * --------------------------------------------------------------------------------------------
     */

    @Override
    public void getTagIdsFromPath(final String path) {
        model.fetchTagIDFromServer(path);
    }

    /**
     * MODEL CALLBACK
     * --------------------------------------------------------------------------------------------
     */

    @Override
    public void onGetTagIDError(final String errorMsg) {
        // Home opens first, then the error toast is shown through the application context.
        view.onCancel();
        view.printMessage(errorMsg);
    }

    @Override
    public void onGetTagIDSuccess(final int[] tagsArray) {
        // Passes the ids on unchecked; the view decides whether they are usable.
        view.processTagIDs(tagsArray);
    }
}
