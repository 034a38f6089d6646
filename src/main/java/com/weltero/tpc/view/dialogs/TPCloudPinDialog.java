/*
 * Shows a non-cancelable dialog that, when its type argument is 3, lets the user enter a TPCloud
 * PIN and send it to VerifyDeviceManager. It then follows the verification with a progress bar, a
 * remaining-time estimate and a tick or cross sign; other types show a plain message with a single
 * Close button. Progress arrives through TasksFragment callbacks that are registered only while
 * the dialog is resumed, and status arrives as Bundles passed to update, which onResume feeds from
 * HelperReceiver1.readBundle(). The Send button's enabled state doubles as the "verification
 * running" flag: sending disables it, and finish, failure, an invalid PIN or an error enable it
 * again.
 */
package com.weltero.tpc.view.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.TasksFragment;
import com.weltero.tpc.receivers.helper.HelperReceiver1;
import com.weltero.tpc.tasks.ProgressiveTask;
import com.weltero.tpc.tp4.manager.VerifyDeviceManager;
import com.weltero.tpc.utils.Logger;

public class TPCloudPinDialog extends DialogFragment implements DialogInterface.OnClickListener, ProgressiveTask.UpdateCallBack {
    /**
     * Bundle keys: Progress is read by update for a percentage, while PIN and DialogType are read
     * from the fragment arguments in onCreateView.
     */
    public static final String Progress = "TPCloudPinDialogProgress";
    public static final String PIN = "PIN";
    public static final String DialogType = "TPCloudPinDialogType";
    public static final int CompleteSettings = 1;
    public static final int CompleteTP4 = 2;
    private static final String TITLE = "TPCloud PIN";
    private static final String CLOSE_BUTTON_TITLE = "Close";
    private static final String SEND_BUTTON_TITLE = "Send";
    /**
     * Status of PIN loading.
     */
    public static final int StatusPinStart = 1;
    /**
     * Status of PIN loading.
     */
    public static final int StatusPinValid = 2;
    /**
     * Status of PIN loading.
     */
    public static final int StatusPinInvalid = 3;
    /**
     * Status of PIN loading.
     */
    public static final int StatusError = 4;
    /**
     * Status of PIN loading.
     */
    public static final int StatusDismiss = 5;

    private int completeTasks = 0;

    public interface DialogListener {
        void onDialogDismissed();
    }

    /**
     * Stays 0 until onCreateView reads the arguments; 3 selects the PIN layout, 5 selects the
     * notification variant of the message layout, and any other value shows a plain message.
     */
    int dialogType = 0;

    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView msgView = null;
    private EditText pinView = null;
    private LinearLayout progressView = null;
    private ProgressBar progressBar = null;
    private TextView progressNumber = null;
    private TextView timeView = null;
    private Button negativeButton = null;
    private Button positiveButton = null;
    private DialogListener dialogListener = null;

    public TPCloudPinDialog() {
    }

    /**
     * Only instances built with this constructor carry a listener; a fragment the system recreates
     * uses the no-argument constructor, so onDismiss then has nobody to notify.
     */
    public TPCloudPinDialog(DialogListener l) {
        dialogListener = l;
    }

    /**
     * Applies a status Bundle to the current layout: for the PIN type it either auto-sends a
     * delivered PIN or shows progress and status, and for the other types it only replaces the
     * message and title texts.
     */
    public void update(Bundle b) {
        if (b != null) {
            String title = b.getString("DialogTitle");
            String msg = b.getString("DialogMsg");
            int code = b.getInt("DialogMsgCode");

            // Keeps the shared preference flag in step with whether a PIN dialog is on screen;
            // onDismiss clears it again.
            Application.getPrefs().setPinDialogVisible(dialogType == 3);

            switch (dialogType) {
                case 3:
                    String pin = b.getString("LPin");
                    if (pin != null) {
                        // A delivered PIN is ignored while Send is disabled, so the same Bundle
                        // read again on a later resume cannot start a second verification.
                        if (!isProcessRunning()) {
                            setPin(pin);
                        }
                    } else {
                        int progress = b.getInt(Progress);
                        // A missing progress value reads as 0 and is skipped, so a status-only
                        // Bundle does not reset the bar.
                        if (progress != 0) setProgress(progress);
                        if (msg != null) {
                            setStatus(msg, code);
                        } else {
                            // With no message but a positive code, setStatus still runs so the
                            // code alone can set the sign, re-enable Send or dismiss the dialog.
                            if (code > 0)
                                setStatus(msg, code);
                        }
                    }
                    break;
                default:
                    if (msg != null && msgView != null)
                        msgView.setText(msg);
                    if (title != null && titleView != null)
                        titleView.setText(title);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means progress callbacks reach only a
        // visible dialog; requestProgress asks the fragment to report the current state so the bar
        // is not stale after a resume.
        if (tasksFragment != null) {
            tasksFragment.addProgressCallback(this);
            tasksFragment.requestProgress(); // Report progress.
        } else {
            Logger.w("Tasks fragment is not found in host Activity");
        }
        // Runs after the callback is registered, so a Bundle that auto-sends a PIN can already
        // receive progress.
        update(HelperReceiver1.readBundle());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i("onPause");
        if (tasksFragment != null) {
            tasksFragment.removeProgressCallback(this);
        }
    }

    private TasksFragment tasksFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("onCreate");
        setStyle(STYLE_NO_TITLE, R.style.CustomFragment);
        setCancelable(false);
        // Looked up by tag in the same FragmentManager; if the host has no such fragment this
        // stays null and onResume only logs a warning.
        tasksFragment = (TasksFragment) getFragmentManager().findFragmentByTag("TasksFragment");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView");
        String pinCode = null;

        Bundle b = getArguments();
        if (b != null) {
            // A PIN passed in the arguments is prefilled into the field; onActivityCreated may
            // then send it automatically.
            pinCode = b.getString(PIN);
            dialogType = b.getInt(DialogType);
        }
        Logger.d("savedInstanceState=" + savedInstanceState + "dialogType=" + dialogType + ",pin=" + pinCode);

        View v = inflater.inflate(R.layout.custom_dialog_layout, container, false);
        LinearLayout contentLayout = (LinearLayout) v.findViewById(R.id.contentLayout);

        Application.getPrefs().setPinDialogVisible(dialogType == 3);

        switch (dialogType) {
            case 3:
                // In the PIN layout the positive button is labelled Close and the negative one
                // Send; both forward their view id to onClick as the "which" value.
                inflater.inflate(R.layout.tpcloud_pin, contentLayout);
                ((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.icon_tpcloud_message);

                titleView = (TextView) v.findViewById(R.id.titleText);
                titleView.setText(TITLE);

                msgView = (TextView) v.findViewById(R.id.status);
                pinView = (EditText) v.findViewById(R.id.pinCode);
                if (pinView != null)
                    pinView.setText(pinCode);
                progressView = (LinearLayout) v.findViewById(R.id.progressContainer);
                // The progress row stays hidden until the first setProgress call.
                hideShowProgressView(false);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
                progressNumber = (TextView) v.findViewById(R.id.progressNumber);
                timeView = (TextView) v.findViewById(R.id.elapsed_time_for_pin);

                TextView tt = (TextView) v.findViewById(R.id.textContent);
                if (tt != null) {
                    tt.setMovementMethod(new ScrollingMovementMethod());
                }

                positiveButton = (Button) v.findViewById(R.id.positiveButton);
                if (positiveButton != null) {
                    positiveButton.setText(CLOSE_BUTTON_TITLE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes the view id rather than a DialogInterface button constant,
                            // which is why onClick switches on R.id values.
                            TPCloudPinDialog.this.onClick(null, v.getId());
                        }
                    });
                }

                negativeButton = getNegativeButton(v);
                negativeButton.setText(SEND_BUTTON_TITLE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TPCloudPinDialog.this.onClick(null, v.getId());
                    }
                });
                break;
            default:
                // The message layout hides the negative button and gives the positive one full
                // weight in a centred container, leaving a single Close button.
                inflater.inflate(R.layout.custom_dialog_content_type1, contentLayout);

                msgView = (TextView) v.findViewById(R.id.textContent);
                if (msgView != null) {
                    msgView.setMovementMethod(new ScrollingMovementMethod());
                }

                negativeButton = (Button) v.findViewById(R.id.negativeButton);
                positiveButton = (Button) v.findViewById(R.id.positiveButton);
                LinearLayout buttonContainer = (LinearLayout) v.findViewById(R.id.buttonContainer);
                if (negativeButton != null && positiveButton != null && buttonContainer != null) {
                    negativeButton.setVisibility(View.GONE);
                    buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
                    positiveButton.setLayoutParams(lp);
                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            TPCloudPinDialog.this.onClick(null, v.getId());
                        }
                    });
                }

                titleView = (TextView) v.findViewById(R.id.titleText);
                iconView = (ImageView) v.findViewById(R.id.icon);
                // dialogType 5, the same value as StatusDismiss, shows the notification title,
                // icon and "initiating" text instead of the app name.
                if (dialogType == StatusDismiss) {
                    titleView.setText(R.string.tpcloud_notification_title);
                    iconView.setImageResource(R.drawable.icon_tpcloud_message);
                    msgView.setText(R.string.tpcloud_initiating);
                } else {
                    titleView.setText(R.string.app_name);
                }
                break;
        }

        return v;
    }

    /**
     * Close dismisses the dialog for every type; Send acts only for the PIN type and only when the
     * field is non-empty.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case R.id.positiveButton:
                dismiss();
                break;
            case R.id.negativeButton:
                switch (dialogType) {
                    case 3:
                        String pinCode = getPinCode();
                        if (pinCode != null && pinCode.length() >= 1) {
                            hideKeyboard();
                            // Verification is started first, and then the UI is reset:
                            // setProgress(0) makes the progress row visible at 0%, the old sign is
                            // cleared, and disabling Send marks the process as running.
                            VerifyDeviceManager.getInstance().verifyDevice("TPCloud", pinCode);
                            clearStatus();
                            setProgress(0);
                            clearSign();
                            enableSendButton(false);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Auto-sends an argument PIN only when it is longer than one character; a single-character
        // PIN is shown but must be sent by hand.
        String pinCode = getPinCode();
        if (pinCode != null && pinCode.length() > 1)
            startProcess();
    }

    public void hideKeyboard() {
        if (pinView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(pinView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Besides enabling or disabling Send, each call hides the remaining-time text; the parameter
     * is the new enabled state.
     */
    public void enableSendButton(boolean seal) {
        Button b = getNegativeButton(null);
        if (b != null) {
            setElapsedTime(null);
            b.setEnabled(seal);
        }
    }

    public void clearSign() {
        ImageView sign = getSign();
        if (sign != null) sign.setVisibility(View.GONE);
    }

    /**
     * Hides the progress row and empties the status text, returning the area to its pre-send look.
     */
    private void clearStatus() {
        hideShowProgressView(false);
        TextView stat = getStatusTextView();
        if (stat != null) stat.setText("");
    }

    private Button getNegativeButton(View view) {
        if (view == null) {
            view = getView();
        }
        return (view == null ? null : (Button) view.findViewById(R.id.negativeButton));
    }

    private TextView getStatusTextView() {
        return (TextView) getView().findViewById(R.id.status);
    }

    public String getStatus() {
        String status = "";
        TextView tt = getStatusTextView();
        if (tt != null) status = tt.getText().toString();
        return status;
    }

    /**
     * A non-null msg is shown first, then the code decides the rest: 1 replaces the text with the
     * "processing" string, 2 shows a tick and returns, 3 shows a cross, re-enables Send and
     * returns, 4 re-enables Send and turns the text red, and 5 dismisses. Any other code,
     * including 0, just linkifies the text and makes it green.
     */
    public void setStatus(String msg, int code) {
        Logger.i("setStatus=" + msg + ",status=" + code);
        if (msgView != null) {
            if (msg != null) msgView.setText(msg);
            boolean success = true;
            switch (code) {
                case StatusPinStart:
                    msgView.setText(R.string.processing_pin);
                    break;
                case StatusPinValid:
                    // Returning early leaves the text colour and links as they were.
                    setSign(code == StatusPinValid);
                    return;
                case StatusPinInvalid:
                    // The comparison is false in this case, so an invalid PIN always shows the
                    // cross.
                    setSign(code == StatusPinValid);
                    enableSendButton(true);
                    return;
                case StatusError:
                    success = false;
                    enableSendButton(true);
                    break;
                case StatusDismiss:
                    // Execution continues after dismiss, so the text is still linkified and
                    // coloured green.
                    dismiss();
                    break;
            }

            // Web URLs in the message become clickable, which needs LinkMovementMethod in place of
            // the scrolling method.
            Linkify.addLinks(msgView, Linkify.WEB_URLS);
            msgView.setMovementMethod(LinkMovementMethod.getInstance());
            if (success) {
                msgView.setTextColor(Color.GREEN);
            } else {
                msgView.setTextColor(Color.RED);
                hideShowProgressView(false);
            }
        }
    }

    /**
     * Makes the progress row visible on every call, including 0%, and writes the same value to the
     * bar and to the percentage label.
     */
    public void setProgress(int progress) {
        if (progressBar != null && progressNumber != null) {
            hideShowProgressView(true);
            progressBar.setProgress(progress);
            progressNumber.setText(String.valueOf(progress) + "%");
        }
    }

    private void hideShowProgressView(boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setSign(boolean valid) {
        ImageView sign = getSign();
        if (sign != null) {
            if (valid) {
                sign.setVisibility(View.VISIBLE);
                sign.setImageResource(R.drawable.tick);
            } else {
                sign.setVisibility(View.VISIBLE);
                sign.setImageResource(R.drawable.cross);
            }
        }
    }

    private ImageView getSign() {
        return (ImageView) getView().findViewById(R.id.sign);
    }

    private String getPinCode() {
        String pin = "";
        if (pinView != null) {
            pin = pinView.getText().toString();
        }
        return pin;
    }

    /**
     * Running means the Send button is disabled; with no view or no button this reports false.
     */
    public boolean isProcessRunning() {
        boolean running = false;
        Button b = getNegativeButton(null);
        if (b != null) running = !b.isEnabled();
        return running;
    }

    public void setPin(String pinCode) {
        if (pinView != null) {
            pinView.setText(pinCode);
            startProcess();
            hideKeyboard();
        }
    }

    /**
     * Sends by simulating a tap on Send, so automatic sends follow the same path as the user,
     * including the empty-PIN check.
     */
    private void startProcess() {
        Button b = getNegativeButton(null);
        if (b != null) {
            b.performClick();
        }
    }

    public void setElapsedTime(String time) {
        if (timeView != null) {
            if (time == null) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(time);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.d("onDismiss");
        super.onDismiss(dialog);
        Application.getPrefs().setPinDialogVisible(false);
        if (pinView != null) {
            pinView.setText(null);
        }
        if (dialogListener != null) {
            dialogListener.onDialogDismissed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("onCancel");
        super.onCancel(dialog);
    }

    /**
     * Estimates the remaining time by assuming progress grows linearly with elapsed time. For
     * example, 50% after 40000 ms gives 40*100/50-40 = 40 "second(s)", and 25% after 30000 ms
     * gives 120-30 = 90 s, which is shown as 1 "minute(s)" because of integer division. A result
     * of 0 returns null, which hides the time view.
     */
    private String timeString(int progress, long mSec) {
        String timeLeft = null;
        int sec = (int) (mSec / 1000);
        // Treats 0% as 1% to avoid dividing by zero; the estimate is then 99 times the elapsed
        // seconds.
        if (progress == 0) progress = 1;
        int leftSec = (sec * 100) / progress - sec;
        if (leftSec < 0)
            leftSec = 0;
        if (leftSec <= 60) {
            if (leftSec > 0)
                timeLeft = String.format("Remaining time: %d second(s)", leftSec);
        } else {
            int minutesLeft = leftSec / 60;
            timeLeft = String.format("Remaining time: %d minute(s)", minutesLeft);
        }
        return timeLeft;
    }

    /**
     * Shows the final outcome once a verification ends: hides the time estimate, builds the
     * message from the saved result flags, and leaves Send enabled again for another attempt.
     */
    private void pinFinished(boolean noError) {
        setElapsedTime(null);

        int result = Application.getPrefs().readSaveTPCloudResult(0);
        Logger.i("flags=" + result);
        String msg = null;
        // Bit 1 adds the "new settings applied" line and bit 2 adds the "TP4 updated" line; a
        // value of 3 shows both, separated by a newline, and 0 leaves msg null, so the previous
        // status text remains.
        if ((result & 1) == 1) {
            msg = getString(R.string.new_settings_applied);
        }
        if ((result & 2) == 2) {
            if (msg != null) msg += "\n";
            else msg = "";
            msg += getString(R.string.tpcloud_tp4_updated);
        }
        Logger.i("flags s=" + msg);
        if (noError) setProgress(100);
        // Code 0 matches no case in setStatus and yields green text, while StatusError turns the
        // text red and hides the progress row.
        setStatus(msg, noError ? 0 : StatusError);
        enableSendButton(true);
    }

    public void onProgressUpdate(int percentage, String message, long elapsedTime) {
        // Only the PIN layout has a progress bar, and a percentage of -1 is ignored.
        if (dialogType == 3 && percentage != -1) {
            setProgress(percentage);
            setElapsedTime(timeString(percentage, elapsedTime));
        }
    }

    public void onTaskStart() {
    }

    public void onFinish() {
        Logger.d("onFinish " + this.tasksFragment.getCurrentTask());
        // A finish counts as success only when the fragment's current task is LOADING, so the end
        // of other tasks leaves the dialog unchanged.
        if (dialogType == 3) {
            if (this.tasksFragment != null) {
                TasksFragment.Task currentTask = this.tasksFragment.getCurrentTask();
                if (currentTask == TasksFragment.Task.LOADING) {
                    pinFinished(true);
                }
            }
        }
    }

    /**
     * Any task failure ends a PIN verification with the error status.
     */
    public void onFailed() {
        Logger.d("onFailed");
        if (dialogType == 3) {
            pinFinished(false);
        }
    }
}
