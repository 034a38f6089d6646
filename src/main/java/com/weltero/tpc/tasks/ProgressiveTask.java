/*
 * Base class for the project loading and saving tasks: it runs doInBackground with no input and
 * publishes (percent, file name) progress pairs. Callback listeners get the result, or the failure
 * exception and message. UpdateCallBack listeners get start, progress with the elapsed time since
 * start(), finish and failure. A state field records running, finished or failed, so
 * requestProgressStatus can replay the outcome to listeners added later. Both listener sets are
 * emptied when onPostExecute runs or the task is cancelled.
 */
package com.weltero.tpc.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.weltero.tpc.Application;

import java.util.HashSet;

public abstract class ProgressiveTask<Result> extends
        AsyncTask<Void, Pair<Integer, String>, Result> {

    private static final int RUNNING = 0;
    private static final int FINISHED = 1;
    private static final int FAILED = 2;

    /**
     * HashSets, so adding the same listener twice registers it only once.
     */
    private final HashSet<Callback<Result>> callbacks = new HashSet<Callback<Result>>();
    private final HashSet<UpdateCallBack> updateCallBacks = new HashSet<UpdateCallBack>();
    private long startTime;
    /**
     * Stays (-1, null) until the first progress value arrives, so early status requests report -1
     * with no file name.
     */
    private Pair<Integer, String> currentProgress = Pair.create(-1, null);
    private int state = RUNNING;

    public void addCallback(Callback<Result> callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void addUpdateCallback(UpdateCallBack updateCallBack) {
        if (updateCallBack != null) {
            updateCallBacks.add(updateCallBack);
        }
    }

    /**
     * Copies every listener from another set, which must not be null.
     */
    public void addUpdateCallbacks(HashSet<UpdateCallBack> updateCallBacksSet) {
        updateCallBacks.addAll(updateCallBacksSet);
    }

    /**
     * Called from doInBackground: notification and the switch to FAILED are posted to the
     * application's handler. Only result callbacks are cleared there; update listeners remain
     * until onPostExecute, which skips onFinish when it finds FAILED set.
     */
    protected final void fireOnFailed(final Exception e, final String message) {
        Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                state = FAILED;
                for (Callback callback : callbacks) {
                    callback.onFailed(e, message);
                }
                for (UpdateCallBack updateCallBack : updateCallBacks) {
                    updateCallBack.onFailed();
                }
                callbacks.clear();
            }
        });
    }

    /**
     * AsyncTask does not call onPostExecute after a cancel, so emptying both sets here means no
     * listener hears anything further.
     */
    @Override protected void onCancelled() {
        callbacks.clear();
        updateCallBacks.clear();
    }

    @Override protected void onPreExecute() {
        fireOnStart();
    }

    private void fireOnStart() {
        for (UpdateCallBack updateCallBack : updateCallBacks) {
            updateCallBack.onTaskStart();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (state != FAILED) {
            fireOnFinish(result);
        }
        callbacks.clear();
        updateCallBacks.clear();
    }

    private void fireOnFinish(Result result) {
        state = FINISHED;
        for (Callback<Result> callback : callbacks) {
            callback.onFinish(result);
        }
        for (UpdateCallBack updateCallBack : updateCallBacks) {
            updateCallBack.onFinish();
        }
    }

    @Override
    protected void onProgressUpdate(Pair<Integer, String>... values) {
        if (values.length > 0) {
            // When several values arrive in one batch, only the newest is kept and reported.
            currentProgress = values[values.length - 1];
            fireProgressUpdate();
        }
    }

    private void fireProgressUpdate() {
        // Measured from the time recorded in start().
        final long elapsedTime = System.currentTimeMillis() - startTime;
        for (UpdateCallBack updateCallBack : updateCallBacks) {
            updateCallBack.onProgressUpdate(currentProgress.first, currentProgress.second,
                    elapsedTime);
        }
    }

    /**
     * Replays the current status to the update listeners: the latest progress while running,
     * otherwise onFinish or onFailed. This lets a listener added after the end still learn the
     * outcome.
     */
    public void requestProgressStatus() {
        switch (state) {
            case RUNNING:
                fireProgressUpdate();
                break;
            case FINISHED:
                for (UpdateCallBack updateCallBack : updateCallBacks) {
                    updateCallBack.onFinish();
                }
                break;
            case FAILED:
                for (UpdateCallBack updateCallBack : updateCallBacks) {
                    updateCallBack.onFailed();
                }
                break;
        }
    }

    public void removeUpdateCallback(UpdateCallBack updateCallBack) {
        if (updateCallBack != null) {
            updateCallBacks.remove(updateCallBack);
        }
    }

    /**
     * Records the start time used in progress reports, then runs the task; an AsyncTask can
     * execute only once, so a second call throws.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        execute((Void) null);
    }

    public interface UpdateCallBack {
        void onTaskStart();

        void onProgressUpdate(int progress, String fileName, long elapsedTime);

        void onFinish();

        void onFailed();
    }

    public interface Callback<Result> {
        void onFinish(Result result);
        void onFailed(Exception e, String message);
    }
}
