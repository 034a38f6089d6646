/*
 * Routes numbered states to on-screen dialogs. receiveMessage packs a state and key/value pairs
 * into an intent, saves its extras to shared preferences except for resume and toast states, and
 * posts the broadcast to the main handler; onReceive then shows, updates or dismisses a
 * TPCloudPinDialog or a CustomFragment1 according to the state. dialogType, isShowigDialog and
 * isShowigFragment carry the current dialog from one broadcast to the next and are reset by the
 * two dismiss callbacks. A StateResume broadcast replays the last saved message, once per save,
 * through readBundle.
 */
package com.weltero.tpc.receivers.helper;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;
import com.weltero.tpc.view.ToastMaker.ToastType;
import com.weltero.tpc.view.dialogs.CustomDialog;
import com.weltero.tpc.view.dialogs.CustomDialogType;
import com.weltero.tpc.view.dialogs.CustomFragment1;
import com.weltero.tpc.view.dialogs.TPCloudPinDialog;

import java.util.Map;
import java.util.Set;

public class HelperReceiver1 extends BroadcastReceiver implements TPCloudPinDialog.DialogListener, com.weltero.tpc.view.dialogs.CustomFragment1.FragmentListener {

    /**
     * State codes carried in the LState extra; codes above StateInvalid first pass through the
     * dialog-type switch in onReceive.
     */
    public static final int StateUndefined = 0;
    public static final int StateValid = 1;
    public static final int StateInvalid = 2;
    public static final int StateShowPin = 3;
    public static final int StatePinMsg = 4;
    public static final int StateShowCloud = 5;
    public static final int StateMesage = 6;
    public static final int StateResume = 7;
    public static final int StateToast = 8;


    /**
     * Broadcast action used by receiveMessage and also the tag for the fragment dialog; LState
     * doubles as the name of the preferences file that holds the last saved message.
     */
    public static final String Name = "com.weltero.tpc.helperReceiver1Name";
    public static final String LState = "LState";
    public static final String LTPCloudTitle = "LTPCloudMsg";
    public static final String LPin = "LPin";
    /**
     * Key of the read timestamp that readBundle writes into the saved message; zero or absent
     * means the message has not been replayed yet.
     */
    public static final String LTime = "LTime";
    public static final String LResult = "LResult";

    CustomFragment1 fragment = null;
    TPCloudPinDialog tpcloudDialog = null;
    private FragmentManager fragmentManager = null;
    private boolean isShowigDialog = false;
    private boolean isShowigFragment = false;
    /**
     * State of the dialog being handled; it is only set while it is StateUndefined, so a later
     * dialog state cannot change it until onDialogDismissed resets it.
     */
    private int dialogType = StateUndefined;

    public HelperReceiver1(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public int getDialogType() {
        return dialogType;
    }

    /**
     * vars must alternate key and value, and an odd count throws on the missing value; keys go
     * through toString, and only String and Integer values are added, others being skipped. E.g.
     * receiveMessage(StatePinMsg, LPin, "1234") yields LState=4 and LPin="1234".
     */
    public static void receiveMessage(final int state, Object... vars) {
        Logger.i("receiveMessage Thread.currentThread()=" + Thread.currentThread() + "state=" + state);
        final Intent intent = new Intent();
        intent.setAction(Name);

        intent.putExtra(LState, state);

        for (int i = 0; i < vars.length; i += 2) {
            if (vars[i + 1] instanceof String) {
                intent.putExtra(vars[i].toString(), vars[i + 1].toString());
            } else if (vars[i + 1] instanceof Integer) {
                intent.putExtra(vars[i].toString(), (Integer) vars[i + 1]);
            }
        }

        // Resume and toast messages are not saved, so the last saved dialog message survives them
        // and a later resume can still replay it.
        if (state != StateResume && state != StateToast) {
            saveBundle(intent.getExtras());
        }

        // The send is posted to the application handler, so it runs on that handler's thread after
        // this call returns, which lets any thread call receiveMessage.
        Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Application.getContext().sendBroadcast(intent);
            }
        });

    }

    /**
     * Replaces the whole saved message: each existing key is removed and committed first, then
     * each String, Integer, Long or Boolean extra is written, other types being dropped. Because
     * the old LTime entry is removed, readBundle will replay the new message once unless the
     * extras themselves carry LTime.
     */
    private static void saveBundle(Bundle b) {

        SharedPreferences settings = Application.getContext().getSharedPreferences(LState, Application.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Map<String, ?> map = settings.getAll();
        Logger.i("saveBundle map=" + map);
        if (map != null && !map.isEmpty()) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.commit();
        }

        if (b != null) {
            Set<String> keys = b.keySet();
            for (String key : keys) {
                Object o = b.get(key);
                Logger.i("saveBundle key=" + key + ",o=" + o);
                if (o instanceof String) {
                    editor.putString(key, (String) o);
                } else if (o instanceof Integer) {
                    editor.putInt(key, ((Integer) o).intValue());
                } else if (o instanceof Long) {
                    editor.putLong(key, ((Long) o).longValue());
                } else if (o instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) o).booleanValue());
                }
            }
            editor.commit();
        }
    }

    private static boolean equalsBundles(Bundle b1, Bundle b2) {
        boolean result = true;
        if (b1 == null && b2 == null) {
            result = true;
        } else if (b1 == null && b2 != null) {
            result = false;
        } else if (b1 != null && b2 == null) {
            result = false;
        } else {
            Set<String> k1 = b1.keySet();
            Set<String> k2 = b2.keySet();
            if (k1.containsAll(k2)) {
                for (String s : k1) {
                    if (!b1.get(s).equals(b2.get(s))) {
                        result = false;
                        break;
                    }
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns the saved message as a bundle only when one exists and its LTime is zero or absent,
     * then stamps LTime with the current time so that later calls return null until saveBundle
     * writes again. The bundle is built before the stamp, so it never holds the new time.
     */
    public static Bundle readBundle() {
        Bundle b = null;
        SharedPreferences settings = Application.getContext().getSharedPreferences(LState, Application.getContext().MODE_PRIVATE);
        Map<String, ?> map = settings.getAll();
        Logger.i("map=" + map);
        if (map != null && !map.isEmpty()) {
            long ls = settings.getLong(LTime, 0);
            if (ls == 0) {
                b = new Bundle();
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    Object o = map.get(key);
                    if (o instanceof Integer) {
                        b.putInt(key, ((Integer) o).intValue());
                    } else if (o instanceof String) {
                        b.putString(key, (String) o);
                    } else if (o instanceof Long) {
                        b.putLong(key, ((Long) o).longValue());
                    } else if (o instanceof Boolean) {
                        b.putBoolean(key, ((Boolean) o).booleanValue());
                    }
                }
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong(LTime, System.currentTimeMillis());
                editor.commit();
            }
        }
        return b;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.i("HelperReceiver1 Thread.currentThread()=" + Thread.currentThread() + "intent.getIntExtra(LState, 0)=" + intent.getIntExtra(LState, 0));
        // Both dialogs are created on the first broadcast and kept, because the showing flags and
        // later updates refer to these same instances.
        if (fragment == null) {
            fragment = new CustomFragment1(this);
        } else {
            Logger.d("HelperReceiver1: use old");
        }

        if (tpcloudDialog == null) {
            tpcloudDialog = new TPCloudPinDialog(this);
        }

        int state = intent.getIntExtra(LState, 0);
        // A resume merges the saved extras into this intent and takes over the saved state, so a
        // saved StateShowPin message is handled just like a fresh one; with no unread saved
        // message the broadcast is ignored.
        if(state == StateResume) {
            Bundle b = readBundle();
            if(b == null) {
                return;
            }
            intent.putExtras(b);
            state = intent.getIntExtra(LState, 0);
            Logger.i("intent.putExtras()=" + intent.getExtras());
        }

        // This first pass only records dialogType for dialog states and shows toasts, which return
        // before the second switch; StatePinMsg passes through without changing anything.
        if (state > StateInvalid) {
            switch (state) {
                case StateShowCloud:
                case StateShowPin:
                    if (dialogType == StateUndefined) {
                        dialogType = state;
                    }
                    break;
                case StateMesage:
                    if (dialogType == StateUndefined) {
                        dialogType = state;
                    }
                    break;
                case StateToast:
                    String iconCode = intent.getStringExtra(HelperReceiver.DialogIcon);
                    String msg = intent.getStringExtra(HelperReceiver.DialogMsg);
                    // The DialogIcon extra must be the name of a ToastType constant, since valueOf
                    // is used; the text comes from DialogMsg.
                    Toast toast = ToastMaker.construct(msg, ToastType.valueOf(iconCode), Toast.LENGTH_LONG);
                    toast.show();
                    return;
            }
        }

        switch (state) {
            case StateUndefined:
                break;
            case StateValid:
                // Closes the fragment dialog only if it is on screen; isShowigFragment is cleared
                // later by onFragmentDismissed.
                if (fragment.isResumed()) {
                    fragment.dismiss();
                }
                break;
            case StateInvalid:
                Bundle b = null;
                // Skipped while a PIN dialog is the current dialog; otherwise checkDialogs
                // supplies title and message ids, and null means there is nothing to show, so a
                // visible fragment is dismissed.
                if (dialogType != StateShowPin) {
                    b = checkDialogs();
                    if (b != null) {
                        if (fragmentManager != null) {
                            // If the fragment tagged "Tp4Fragment" exists, its netLinxManager
                            // re-applies settings before the message appears.
                            Tp4Fragment tp4Fragment = (Tp4Fragment) fragmentManager.findFragmentByTag("Tp4Fragment");
                            if (tp4Fragment != null) {
                                tp4Fragment.netLinxManager.applySettings();
                            }

                            // While the fragment is marked as showing, a resumed fragment gets the
                            // new title and message in place; otherwise any existing arguments are
                            // extended rather than replaced before show is called.
                            if (isShowigFragment) {
                                if (fragment.isResumed()) {
                                    Logger.d("customFragment1.isVisible()");
                                    fragment.resetArguments(b);
                                }
                            } else {
                                isShowigFragment = true;
                                Bundle b1 = fragment.getArguments();
                                if (b1 != null) {
                                    b1.putAll(b);
                                } else {
                                    fragment.setArguments(b);
                                }
                                fragment.show(fragmentManager, Name);
                            }
                        }
                    } else {
                        if (fragment.isResumed()) {
                            fragment.dismiss();
                        }
                    }
                }
                break;
            case StateShowPin:
                if (fragment.isResumed()) {
                    fragment.dismiss();
                }
                // The first PIN state opens the dialog with TPCloudPinDialogType set to
                // dialogType; while that dialog is showing, later states only pass the intent's
                // extras to it through update, and only if it is resumed.
                if (isShowigDialog) {
                    if (tpcloudDialog.isResumed()) {
                        b = readBundle();
                        tpcloudDialog.update(intent.getExtras());
                    }
                } else {
                    isShowigDialog = true;
                    b = new Bundle();
                    b.putInt("TPCloudPinDialogType", dialogType);
                    Bundle b1 = tpcloudDialog.getArguments();
                    if (b1 != null) {
                        b1.putAll(b);
                    } else {
                        tpcloudDialog.setArguments(b);
                    }
                    tpcloudDialog.show(fragmentManager, LPin);
                }
                break;
            case StatePinMsg:
                // A PIN message only updates a dialog that is already showing and resumed; it
                // never opens one.
                if (isShowigDialog) {
                    if (tpcloudDialog.isResumed()) {
                        b = readBundle();
                        tpcloudDialog.update(intent.getExtras());
                    }
                }
                break;
            case StateShowCloud:
                if (isShowigDialog) {
                    if (tpcloudDialog.isResumed()) {
                        b = readBundle();
                        tpcloudDialog.update(intent.getExtras());
                    }
                } else {
                    isShowigDialog = true;
                    b = new Bundle();
                    b.putInt("TPCloudPinDialogType", dialogType);
                    Bundle b1 = tpcloudDialog.getArguments();
                    if (b1 != null) {
                        b1.putAll(b);
                    } else {
                        tpcloudDialog.setArguments(b);
                    }
                    // Same path as the PIN case; only the show tag differs.
                    tpcloudDialog.show(fragmentManager, LTPCloudTitle);
                }
                break;
            case StateResume:
            // Any state not listed, such as a code above StateToast, opens or updates the dialog
            // in the same way with its own tag; for such codes dialogType stays as it was.
            default:
                if (isShowigDialog) {
                    if (tpcloudDialog.isResumed()) {
                        b = readBundle();
                        tpcloudDialog.update(intent.getExtras());
                    }
                } else {
                    isShowigDialog = true;
                    b = new Bundle();
                    b.putInt("TPCloudPinDialogType", dialogType);
                    Bundle b1 = tpcloudDialog.getArguments();
                    if (b1 != null) {
                        b1.putAll(b);
                    } else {
                        tpcloudDialog.setArguments(b);
                    }
                    tpcloudDialog.show(fragmentManager, LTime);
                }
                break;
        }
    }

    /**
     * Turns the value of Bar.getDays() into string resource ids: zero or more gives null. Values
     * below -1000 are turned into a code by adding 1000 and negating, e.g. -1512 gives 512; 512,
     * 529 and 511 each have their own texts, and other codes get a default pair. Values from -1000
     * to -1 share one title and message.
     */
    public Bundle checkDialogs() {
        Logger.d("checkDialogs");

        Bundle b = null;

        int i = Bar.getDays();
        Logger.d("Offline Mode i=" + i);
        if (i < 0) {
            b = new Bundle();

            if (i < -1000) {
                i = (i + 1000) * -1;
                switch (i) {
                    case 512:
                        b.putInt(HelperReceiver.DialogTitle, R.string.s1);
                        b.putInt(HelperReceiver.DialogMsg, R.string.s10);
                        break;
                    case 529:
                        b.putInt(HelperReceiver.DialogTitle, R.string.s1);
                        b.putInt(HelperReceiver.DialogMsg, R.string.s12);
                        break;
                    case 511:
                        b.putInt(HelperReceiver.DialogTitle, R.string.s3);
                        b.putInt(HelperReceiver.DialogMsg, R.string.s2);
                        break;
                    default:
                        b.putInt(HelperReceiver.DialogTitle, R.string.s1);
                        b.putInt(HelperReceiver.DialogMsg, R.string.s8);
                        break;
                }
            } else {
                b.putInt(HelperReceiver.DialogTitle, R.string.s1);
                b.putInt(HelperReceiver.DialogMsg, R.string.s2);
            }
        }

        return b;
    }

    private void showAlert(int resId) {
        final String errorMsg = Application.getContext().getResources().getString(resId);

        Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final CustomDialog customDialog = new CustomDialog(Application.getContext(), true, CustomDialogType.DEFAULT);

                customDialog.setContentText(errorMsg);

                customDialog.setTitle("Alert");
                customDialog.setIcon(ToastType.WARNING);

                Button positiveButton = customDialog.getPositiveButton();

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.cancel();
                    }
                });

                customDialog.show();
            }
        });
    }

    /**
     * Called when the TPCloudPinDialog is dismissed; clearing both lets the next PIN or cloud
     * state open the dialog again and set dialogType anew.
     */
    @Override
    public void onDialogDismissed() {
        isShowigDialog = false;
        dialogType = StateUndefined;
    }

    /**
     * Called when the CustomFragment1 is dismissed, so the next invalid state shows the fragment
     * again instead of only updating its arguments.
     */
    @Override
    public void onFragmentDismissed() {
        isShowigFragment = false;
    }
}
