package caltavio.android.new_app.firebaseindexing;

import android.content.Context;
import android.os.Bundle;

import caltavio.android.ui.fragment.UiLifecycle;

/**
 * MVP contract for resolving app index links into tag ids.
 */
public interface FirebaseIndexingMVP {

    /**
     * VIEW
     * This interface represent the User Interface View of MVP
     */
    interface View {
        /**
         * Receives the server's tag ids; null or empty sends the user home.
         */
        void processTagIDs(final int[] tagIds);
        void printMessage(final String message);
        void onCancel();
        void sendToConfiguration();
    }

    /**
     * PRESENTER
     * This interface represent the Presenter of MVP
     */
    interface Presenter extends UiLifecycle {
        /**
         * The activity passes the intent's full data string here, not only its path.
         */
        void getTagIdsFromPath(final String path);
    }


    /**
     * MODEL
     * This interface represent the Model of MVP
     */
    interface Model {
        /**
         * Must be called before fetchTagIDFromServer, because results are delivered to this
         * listener.
         */
        void setOnFinish(onFinished onFinish);
        void fetchTagIDFromServer(final String oldTagPath);
        void onDetach();
        void onCreate(Bundle savedInstanceState);
        void onResume();
        void onDestroy();
        void onAttach(final Context context);
    }


    /**
     * INTERACTOR
     * Listening to this onFinish method, we will notify the caller when the task is complete and pass any data or message
     * */
    interface onFinished {
        void onGetTagIDError(final String errorMsg);
        /**
         * The array may be empty and is still a success.
         */
        void onGetTagIDSuccess(int[] tagIds);
    }
}
