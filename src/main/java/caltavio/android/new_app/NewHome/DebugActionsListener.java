/*
 * Callback for debug menu actions, identified by an int action code.
 */
package caltavio.android.new_app.NewHome;

public interface DebugActionsListener {

    void onDebugActionClick(int action);
}
