/*
 * AsyncTask wrapper that deletes a file on a background thread and then calls back on the main
 * thread.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file (params[0]) off the main thread, then runs the callback on it.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Void> {
    private final ServiceDeleteCallback callback;

    DeleteFileTask(ServiceDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Void doInBackground(String... params) {
        // The boolean from delete() is discarded, so the callback runs whether or not a file was
        // removed.
        new File(params[0]).delete();
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        // onPostExecute runs on the main thread after the deletion.
        this.callback.run();
    }
}
