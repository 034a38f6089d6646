/*
 * Shows a message that arrives by broadcast: a long toast when the intent's dialog type is TOAST,
 * otherwise a CustomFragment dialog whose arguments come from the intent. The constants are the
 * extra keys senders put on the intent, and the single fragment instance is created on the first
 * dialog message and reused for later ones.
 */
package com.weltero.tpc.receivers.helper;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;
import com.weltero.tpc.view.ToastMaker.ToastType;
import com.weltero.tpc.view.dialogs.CustomDialogType;
import com.weltero.tpc.view.dialogs.CustomFragment;

public class HelperReceiver extends BroadcastReceiver {

    /**
     * Tag under which the dialog fragment is shown.
     */
    public static final String Name = "com.weltero.tpc.helperReceiverName";

    public static final String DialogType = "DialogType";
    public static final String DialogTitle = "DialogTitle";
    public static final String DialogMsg = "DialogMsg";
    public static final String DialogMsgCode = "DialogMsgCode";
    public static final String DialogIcon = "DialogIcon";
    public static final String DialogButtons = "DialogButtons";

    CustomFragment customFragment = null;
    private FragmentManager fragmentManager = null;

    public HelperReceiver(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("HelperReceiver");

        final CustomDialogType customDialogType = CustomDialogType.detachFrom(intent, DialogType);
        if (customDialogType == CustomDialogType.TOAST) {
            // The toast icon type is read from the DialogIcon extra and the text from the
            // DialogMsg extra.
            final ToastType toastType = ToastType.detachFrom(intent, DialogIcon);

            String msg = intent.getStringExtra(DialogMsg);
            Toast toast = ToastMaker.construct(msg, toastType, Toast.LENGTH_LONG);

            toast.show();
        } else {
            if (customFragment == null) {
                Logger.d("HelperReceiver: next new");
                customFragment = new CustomFragment();
            } else {
                Logger.d("HelperReceiver: use old");
            }
            // A fragment that is already resumed is left untouched, so a message arriving while
            // the dialog is up is dropped instead of replacing what it shows.
            if (customFragment.isResumed()) {
                Logger.d("customFragment.isVisible()");
            } else {
                customFragment.setArgumentsFromIntent(intent);
                customFragment.show(fragmentManager, Name);
            }
        }
    }
}
