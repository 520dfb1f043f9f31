/*
 * A single-method callback that is told when a task has finished.
 */
package caltavio.android.util;

public interface TaskListener {
    void onTaskFinished();
}
