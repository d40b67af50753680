/*
 * Runs the deletions on an AsyncTask worker thread and hands the combined result to DeleteCallback
 * on the main thread.
 */
package com.zalmenix.ilissa;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and then tells the callback whether all were
 * deleted.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // &= does not short-circuit, so deleting continues after a failure. For two paths
            // where the first fails, the second is still deleted and the result is false.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted.booleanValue());
    }
}
