/*
 * A headless, retained fragment that runs one background task at a time to obtain, prepare, cache
 * and load a TP4 project, and reports the outcome to its host activity through Callback. The chain
 * runs as follows. unpackDemo or an unpackFrom overload goes through unpack, then processTp4, then
 * serializeProject, then onProjectLoaded. loadCurrentTp4 instead deserializes the cached project
 * when the stored serialize version matches, and falls back to processTp4 otherwise. Each step
 * calls cancelTask before starting the next, stores the new task in currentTask, and updates the
 * task stage and status text that callers poll. Failures roll back to the previous project
 * directory or re-unpack the bundled demo, with preferences holding which directory is current and
 * which was previous.
 */
package com.weltero.tpc.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.services.TpcontrolService;
import com.weltero.tpc.services.TpcontrolServiceBinder;
import com.weltero.tpc.tasks.DeleteDirTask;
import com.weltero.tpc.tasks.DeserializeTp4task;
import com.weltero.tpc.tasks.ProcessTp4Task;
import com.weltero.tpc.tasks.ProgressiveTask;
import com.weltero.tpc.tasks.ProgressiveTask.UpdateCallBack;
import com.weltero.tpc.tasks.SerializeTp4Task;
import com.weltero.tpc.tasks.UnpackTp4Task;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.tp4.resource.FileManager;
import com.weltero.tpc.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;

public final class TasksFragment extends Fragment implements ServiceConnection {
    public static final String TAG = "TasksFragment";
    private Callback callback;
    /**
     * The only running task; null when idle or after cancelTask, otherwise it holds the last
     * started task even after that task has finished.
     */
    private ProgressiveTask currentTask;
    /**
     * Stage reported by getCurrentTask; set before each task starts and reset to NONE on finish,
     * failure or cancel.
     */
    private Task task = Task.NONE;
    private Preferences preferences;
    private Context context;
    /**
     * Human-readable text for the latest stage, set before each task starts and never cleared.
     */
    private String status;
    /**
     * Progress listeners live here so they outlive task switches; every newly created task is
     * given the whole set before it starts.
     */
    private final HashSet<UpdateCallBack> updateCallBacks = new HashSet<>();
    /**
     * Only the POST overload of unpackFrom sets this to true, and unpack clears it when the task
     * finishes or fails; cancelTask does not consult it.
     */
    private boolean isTaskCancellable = false;


    public String getStatus() {
        return status;
    }

    /**
     * Registers the listener in both places, so it hears the running task now and every later one;
     * adding the same listener twice leaves the set unchanged.
     */
    public void addProgressCallback(UpdateCallBack callBack) {
        updateCallBacks.add(callBack);
        if (currentTask != null) {
            currentTask.addUpdateCallback(callBack);
        }
    }

    public boolean isTaskCancellable() {
        return isTaskCancellable;
    }

    public void setTaskCancellable(boolean setCancellable) {
        isTaskCancellable = setCancellable;
    }

    public enum Task {
        NONE,
        UNPACKING,
        DOWNLOADING,
        PROCESSING,
        LOADING
    }

    public interface Callback {
        void onProjectLoaded(Tp4Project project);

        void onProjectLoadFail(String message);

        void onProjectProgress();
    }

    /**
     * Always starts with a deserialize attempt when the cache version matches current_version. If
     * that attempt fails, or the versions differ, the raw project in the current directory is
     * processed again.
     */
    public void loadCurrentTp4() {
        if (callback != null) {
            callback.onProjectProgress();
        }
        cancelTask();
        task = Task.LOADING;

        final String currentTp4Dir = preferences.getCurrentTp4Dir();

        String currentVersion = context.getString(R.string.current_version);
        if (ModelsHelper.areEqual(currentVersion, preferences.getTp4SerializeVersion())) {
            File sourceDir = new File(context.getExternalCacheDir(), currentTp4Dir);

            status = context.getString(R.string.tp4_loading);

            DeserializeTp4task deserializeTp4task = new DeserializeTp4task(sourceDir);
            deserializeTp4task.addUpdateCallbacks(updateCallBacks);
            deserializeTp4task.addCallback(new ProgressiveTask.Callback<Tp4Project>() {
                @Override
                public void onFinish(Tp4Project project) {
                    Logger.i("DeserializeTp4task finished");
                    if (callback != null) {
                        callback.onProjectLoaded(project);
                    }
                    task = Task.NONE;
                }

                @Override
                public void onFailed(Exception e, String message) {
                    Logger.i("DeserializeTp4task failed: %s", message);
                    task = Task.NONE;
                    // Reprocessing the same directory rebuilds the cache; processTp4 sets the
                    // stage back to PROCESSING.
                    processTp4(currentTp4Dir, context.getString(R.string.tp4_preparing));
                }
            });
            currentTask = deserializeTp4task;
            currentTask.start();
        } else {
            processTp4(currentTp4Dir, context.getString(R.string.tp4_upgrading));
        }
    }

    /*Attaches listener of the Activity to this fragment*/
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // When the activity does not implement Callback, results are dropped, because every
        // notification checks callback for null.
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        } else {
            callback = null;
            Logger.w("Attached activity is not instance of TasksFragment.Callback, all results will be ignored");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the running task before the service binding is released.
        cancelTask();
        // Releases the binding made in onCreate.
        context.unbindService(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment survives activity recreation, so onCreate runs once per fragment, running
        // tasks keep going through rotation, and onAttach links the new activity.
        setRetainInstance(true);

        preferences = Application.getPrefs();
        // The application context is used so the binding made below does not depend on any one
        // activity.
        context = Application.getContext();

        Intent intent = new Intent(context, TpcontrolService.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later and
        // asynchronously.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);

        // The first launch, or a launch after a failed demo unpack, falls back to the bundled demo.
        if (preferences.isTp4Unpacked()) {
            loadCurrentTp4();
        } else {
            unpackDemo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is returned, so the fragment has no UI and exists only to hold task state.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results that arrive while no activity is attached are lost; a new activity can poll
        // getCurrentTask and getStatus instead.
        callback = null;
    }

    public void removeProgressCallback(UpdateCallBack callBack) {
        updateCallBacks.remove(callBack);
        if (currentTask != null) {
            currentTask.removeUpdateCallback(callBack);
        }
    }

    /**
     * Asks the running task to re-report its progress to its update callbacks, which is useful
     * right after a listener is added; does nothing when idle.
     */
    public void requestProgress() {
        if (currentTask != null) {
            currentTask.requestProgressStatus();
        }
    }

    public void unpackDemo() {
        if (callback != null) {
            callback.onProjectProgress();
        }
        /*Stop any other task*/
        cancelTask();

        task = Task.UNPACKING;

        // The demo always unpacks into this fixed directory, which lets unpack and processTp4
        // recognise a demo failure by comparing directory names.
        String dir = preferences.getDemoFileDir();
        UnpackTp4Task unpackTp4Task = new UnpackTp4Task(R.raw.demo, dir);
        unpack(unpackTp4Task, dir, context.getString(R.string.tp4_unpacking_demo));
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        TpcontrolServiceBinder tpcontrolServiceBinder = ((TpcontrolServiceBinder) binder);
        TpcontrolService tpcontrolService = tpcontrolServiceBinder.getService();
        // Hands this fragment to the service's startTpTransfer once the binding is live.
        tpcontrolService.startTpTransfer(this);
        Logger.i("Service connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        Logger.i("Service disconnected");
    }

    public void unpackFrom(final String httpGetUrl) {
        if (callback != null) {
            callback.onProjectProgress();
        }
        /*Stop any other task, we'll switch to new one*/
        cancelTask();

        task = Task.DOWNLOADING;
        isTaskCancellable = false;

        // Each transfer gets a new directory named by the current time in hex; for example,
        // 1700000000000 ms gives "18bcfe56800". Two calls within the same millisecond would share
        // a name.
        String dir = Long.toHexString(System.currentTimeMillis());
        UnpackTp4Task unpackTp4Task = new UnpackTp4Task(httpGetUrl, dir);
        unpack(unpackTp4Task, dir, context.getString(R.string.tp4_receiving));
    }

    public void unpackFrom(final String httpPostUrl, final List<NameValuePair> nameValuePairs) {
        if (callback != null) {
            callback.onProjectProgress();
        }
        /*Stop any other task, we'll switch to new one*/
        cancelTask();

        task = Task.DOWNLOADING;
        // Only the POST transfer is marked cancellable, and only until unpack reports finish or
        // failure.
        isTaskCancellable = true;
        String dir = Long.toHexString(System.currentTimeMillis());
        UnpackTp4Task unpackTp4Task = new UnpackTp4Task(httpPostUrl, nameValuePairs, dir);
        unpack(unpackTp4Task, dir, context.getString(R.string.tp4_receiving));

    }

    public void unpackFrom(final InputStream inputStream, final int size) {
        if (callback != null) {
            callback.onProjectProgress();
        }
        /*Stop any other task, we'll switch to new one*/
        cancelTask();

        task = Task.DOWNLOADING;
        isTaskCancellable = false;

        String dir = Long.toHexString(System.currentTimeMillis());
        UnpackTp4Task unpackTp4Task = new UnpackTp4Task(size, inputStream, dir);
        unpack(unpackTp4Task, dir, context.getString(R.string.tp4_receiving));
    }

    /**
     * Shared tail of every unpack path. On success, the new directory becomes current and is
     * processed. On failure, the demo is marked not unpacked and the failure is reported; any
     * other source reloads the project that is still current, because the current directory has
     * not yet changed.
     */
    private void unpack(final UnpackTp4Task unpackTp4Task, final String dir, String status) {
        this.status = status;
        unpackTp4Task.addUpdateCallbacks(updateCallBacks);
        unpackTp4Task.addCallback(new ProgressiveTask.Callback<Void>() {
            @Override
            public void onFinish(Void arg) {
                Logger.i("UnpackTp4Task finished");
                isTaskCancellable = false;
                preferences.setIsTp4Unpacked(true);
                // The old current directory must be saved as previous before it is overwritten,
                // because serializeProject later deletes it and processTp4 rolls back to it.
                preferences.setPreviousTp4Dir(preferences.getCurrentTp4Dir());
                preferences.setCurrentTp4Dir(dir);
                FileManager.getInstance().updateProjectDir();
                processTp4(dir, context.getString(R.string.tp4_preparing));
            }

            @Override
            public void onFailed(Exception e, String message) {
                Logger.i("UnpackTp4Task failed: %s", message);
                isTaskCancellable = false;

                if (dir.equals(preferences.getDemoFileDir())) {
                    preferences.setIsTp4Unpacked(false);
                    if (callback != null) {
                        callback.onProjectLoadFail(message);
                    }
                    task = Task.NONE;
                } else {
                    loadCurrentTp4();
                }
            }
        });
        currentTask = unpackTp4Task;
        currentTask.start();


    }

    /**
     * Turns the files in dir into a Tp4Project and, on success, hands it to serializeProject.
     */
    public void processTp4(final String dir, String status) {
        if (callback != null) {
            callback.onProjectProgress();
        }
        cancelTask();

        task = Task.PROCESSING;
        this.status = status;

        File sourceDir = new File(context.getExternalCacheDir(), dir);

        ProcessTp4Task processTp4Task = new ProcessTp4Task(sourceDir);
        processTp4Task.addUpdateCallbacks(updateCallBacks);
        processTp4Task.addCallback(new ProgressiveTask.Callback<Tp4Project>() {
            @Override
            public void onFinish(Tp4Project project) {
                Logger.i("ProcessTp4Task finished");
                serializeProject(project);
            }

            @Override
            public void onFailed(Exception e, String message) {
                Logger.d(e);
                Logger.i("ProcessTp4Task failed: %s", message);
                String demoDir = preferences.getDemoFileDir();

                if (dir.equals(demoDir)) {
                    File file = new File(context.getExternalCacheDir(), demoDir);

                    // If the demo files exist, the demo itself cannot be processed, so the method
                    // reports failure and stops instead of unpacking again in a loop. If the files
                    // are missing, it re-unpacks them.
                    if (file.exists()) {
                        if (callback != null) {
                            callback.onProjectLoadFail(message);
                        }
                        task = Task.NONE;
                    } else {
                        preferences.setIsTp4Unpacked(false);
                        unpackDemo();
                    }

                } else {
                    // Roll back to the project that was current before this download, then load
                    // it. If that project is gone or is the one that failed, unpack the demo again.
                    String previousDir = preferences.getPreviousTp4Dir();
                    if (dir.equals(previousDir) || !new File(context.getExternalCacheDir(), previousDir).exists()) {
                        preferences.setIsTp4Unpacked(false);
                        unpackDemo();
                    } else {
                        // previousDir is left as it was. If this project also fails to process,
                        // dir then equals previousDir and the demo is unpacked, which ends the
                        // rollback chain.
                        preferences.setCurrentTp4Dir(previousDir);
                        loadCurrentTp4();
                    }
                }
            }
        });
        currentTask = processTp4Task;
        currentTask.start();

    }

    /**
     * Runs after a successful processTp4. It clears the previous project directory, caches the
     * project for fast deserialization, and delivers the project whether or not caching succeeds,
     * since the project is already in memory.
     */
    private void serializeProject(final Tp4Project project) {
        cancelTask();
        task = Task.LOADING;
        status = context.getString(R.string.tp4_preparing);

        File currentTp4Dir = new File(context.getExternalCacheDir(), preferences.getCurrentTp4Dir());

        // When current and previous name the same directory, deleting previous would remove the
        // project being cached, so the deletion is skipped.
        if (!preferences.getCurrentTp4Dir().equals(preferences.getPreviousTp4Dir())) {
            File previousTp4Dir = new File(context.getExternalCacheDir(), preferences.getPreviousTp4Dir());
            // The delete task is not stored in currentTask, so cancelTask does not stop it.
            new DeleteDirTask(previousTp4Dir).start();
        }
        SerializeTp4Task serializeTp4Task = new SerializeTp4Task(project, currentTp4Dir);
        serializeTp4Task.addUpdateCallbacks(updateCallBacks);
        serializeTp4Task.addCallback(new ProgressiveTask.Callback<Void>() {
            @Override
            public void onFinish(Void result) {
                Logger.i("SerializeTp4Task finished");
                // Recording the version lets the next loadCurrentTp4 deserialize this cache
                // instead of reprocessing.
                preferences.setTp4SerializeVersion(context.getString(R.string.current_version));
                if (callback != null) {
                    callback.onProjectLoaded(project);
                }
                task = Task.NONE;
            }

            @Override
            public void onFailed(Exception e, String message) {
                Logger.i("SerializeTp4Task failed: %s", message);
                task = Task.NONE;
                // Clearing the version sends the next loadCurrentTp4 to reprocessing, unless
                // current_version is itself empty.
                preferences.setTp4SerializeVersion("");
                if (callback != null) {
                    callback.onProjectLoaded(project);
                }
            }
        });
        currentTask = serializeTp4Task;
        currentTask.start();
    }

    /**
     * Passes true to the running task's cancel and forgets the task; the stage resets only if a
     * task was held.
     */
    public void cancelTask() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
            task = Task.NONE;
        }
    }

    /**
     * Returns the stage enum, not the task object.
     */
    public Task getCurrentTask() {
        return task;
    }
}
