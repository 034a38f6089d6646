/*
 * Shows the status, licence name and progress of a task held by a TasksFragment found by tag in
 * the same fragment manager. It registers itself for progress updates while resumed and
 * unregisters on pause. On resume it also asks for the current progress and shows the cancel
 * button only when the task is cancellable. The cancel button routes through TasksFragment instead
 * of acting on the task here.
 */
package com.weltero.tpc.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltero.tpc.R;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.tasks.ProgressiveTask;
import com.weltero.tpc.utils.Logger;

/**
 * Fragment that contains progress bar and its description.
 */
public final class ProgressFragment extends Fragment implements ProgressiveTask.UpdateCallBack,
    View.OnClickListener {

  private TextView statusText;
  private TextView licenceName;
  private TextView currentFileName;
  private TextView infoText;
  private Button cancelButton;
  private ProgressBar progressIndicator;

  /**
   * Null when no fragment with the tag "TasksFragment" exists; every use then is skipped with a
   * warning.
   */
  private TasksFragment tasksFragment;

  @Override
  public void onProgressUpdate(int progress, String currentFileName, long elapsedTime) {
    // -1 means unknown progress and switches to an indeterminate bar; other values are percentages
    // against the maximum of 100 set in onCreateView.
    if (progress == -1) {
      progressIndicator.setIndeterminate(true);
    } else {
      progressIndicator.setIndeterminate(false);
      progressIndicator.setProgress(progress);
    }
    this.currentFileName.setText(currentFileName);
  }

  @Override
  public void onFinish() {}

  @Override
  public void onFailed() {}

  @Override
  public void onTaskStart() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tasksFragment = (TasksFragment)
        getFragmentManager().findFragmentByTag("TasksFragment");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View layout = inflater.inflate(R.layout.progress_fragment,
        container, false);

    statusText = (TextView) layout.findViewById(R.id.status_text);
    licenceName = (TextView) layout.findViewById(R.id.licence_name);
    currentFileName = (TextView) layout.findViewById(R.id.current_file);
    infoText = (TextView) layout.findViewById(R.id.info_text);
    cancelButton = (Button) layout.findViewById(R.id.cancel);
    progressIndicator = (ProgressBar) layout.findViewById(R.id.indicator);

    cancelButton.setOnClickListener(this);
    progressIndicator.setMax(100);
    return layout;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    tasksFragment = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistering on pause matches the registration in onResume, so updates only reach a visible
    // fragment.
    if (tasksFragment != null) tasksFragment.removeProgressCallback(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (tasksFragment != null) {
      tasksFragment.addProgressCallback(this);
      // Right after registering, asks the task fragment for the current progress so the view can
      // be filled in.
      tasksFragment.requestProgress();
      statusText.setText(tasksFragment.getStatus());
      cancelButton.setVisibility(tasksFragment.isTaskCancellable()
          ? View.VISIBLE : View.GONE);
    } else {
      Logger.w("Tasks fragment is not found in host Activity");
    }
    licenceName.setText(Bar.getName());
    /*
     * Display remaining trial days
     */
    if (Bar.getState() == 6231512) {
      infoText.setText(getString(R.string.trial_days_remains, Bar.getDayOff()));
    }
  }

  @Override
  public void onClick(View v) {
    if (tasksFragment != null) {
      // Cancelling marks the task as no longer cancellable and then calls loadCurrentTp4.
      tasksFragment.setTaskCancellable(false);
      tasksFragment.loadCurrentTp4();
    } else {
      Logger.w("Tasks fragment is not found in host Activity");
    }
  }
}
