package com.selnenia.kace.common.ui;

import android.content.Intent;

/**
 * Interface that must be implemented by an Activity that wants to use a
 * ServerAsyncTask for its AsyncTask.
 */
public interface NotifiableActivity {
    /**
     * Called when the status of a task needs to be displayed to the user.
     * If no display text is given, then a generic message is shown.
     * @param statusText The text the user should be shown.
     */
    void onTaskStarting(final String statusText);

    /**
     * Same as onTaskStarting(final String statusText), but used when
     * the task does not have custom status text.
     */
    void onTaskStarting();

    /**
     * Called when the status of the task should be taken away from
     * the user.  May not have a visual component, depending on the
     * implementation.
     */
    void onTaskStopping();

    /**
     * Called to see if the activity is running.
     * @return true if the activity is running, and false otherwise.
     */
    boolean isActive();

    /**
     * Called to run code on the UI thread
     * from a background thread
     * @param r The runnable to be run.
     */
    void runOnUiThread(Runnable r);

    /**
     * Called to run an intent
     * do not call directly
     * pass in here to satisfy
     * server task interface
     *
     * @param intent to run
     */
    void startActivity(Intent intent);
}
