/*
 * Runs IOUtils.deleteRecursive on one directory on an AsyncTask background thread; start()
 * launches it, and nothing is reported back when it ends.
 */
package com.weltero.tpc.tasks;

import android.os.AsyncTask;

import com.weltero.tpc.utils.IOUtils;

import java.io.File;

/**
 * Class to delete directory
 */
public class DeleteDirTask extends AsyncTask<Void, Void, Void> {
    private final File targetDir;

    public DeleteDirTask(File targetDir) {
        this.targetDir = targetDir;
    }

    @Override
    protected Void doInBackground(Void... params) {
        IOUtils.deleteRecursive(targetDir);
        return null;
    }

    /**
     * Start asynchronous directory removal
     */
    public void start() {
        execute((Void) null);
    }
}
