/*
 * Keeps one app-wide wait dialog, shown as a system alert window on the application context, and
 * reference-counts show and hide requests so that nested callers share it. showAlert and hideAlert
 * change a static counter and post the real show or cancel to the application Handler. The dialog
 * appears on the first request and is cancelled only when the count returns to zero. getInstance
 * creates the dialog lazily, while destroy and close reset the count at once.
 */
package com.weltero.tpc.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.utils.Logger;

public class WaitAlert extends Dialog {

    private static WaitAlert instance = null;
    /**
     * Number of showAlert calls not yet matched by a hideAlert; it is shared by all callers
     * because it is static.
     */
    private static int counter = 0;

    public WaitAlert(Context context) {
        super(context);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setContentView(R.layout.waitalert);
    }

    /**
     * Dismisses and drops the shared dialog, so the next getInstance builds a new one with the
     * count at zero.
     */
    public void destroy() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
        counter = 0;
    }

    /**
     * Cancels the dialog at once regardless of the outstanding count, which is then reset.
     */
    public void close() {
        if (isShowing()) {
            instance.cancel();
        }
        counter = 0;
    }

    public synchronized void showAlert() {

        // Every call adds to the count. A repeat call shows the dialog again only if an instance
        // exists but is hidden, e.g. while the first show is still posted.
        if (counter++ > 0) {
            if (instance == null || instance.isShowing()) {
                return;
            }
        }

        Handler h = Application.getHandler();
        // The show is posted to the application Handler, so showAlert can be called from any
        // thread.
        h.post(new Runnable() {
            public void run() {
                try {
                    if (!instance.isShowing()) {
                        instance.show();
                    }
                } catch (RuntimeException ex) {
                    Logger.d(ex.toString());
                }
            }
        });

        // Blocks the caller for 100 ms after posting, giving the posted show a chance to run
        // before the caller continues.
        SystemClock.sleep(100);
    }

    /**
     * Only the call that brings the count to zero hides the dialog; after two showAlert calls, the
     * first hideAlert leaves it visible and the second posts the cancel.
     */
    public synchronized void hideAlert() {
        if (counter > 0) {
            if (--counter == 0) {
                Handler h = Application.getHandler();
                h.post(new Runnable() {
                    public void run() {
                        if (instance != null && instance.isShowing()) {
                            instance.cancel();
                        }
                    }
                });
            }
        }
    }

    /**
     * Lazily creates the dialog under a class lock with the count reset; if construction throws,
     * the exception is swallowed and null is returned.
     */
    public static WaitAlert getInstance() {
        if (instance == null) {
            synchronized (WaitAlert.class) {
                if (instance == null) {
                    counter = 0;
                    try {
                        instance = new WaitAlert(Application.getContext());
                    } catch (Exception e) {
                    }
                }
            }

        }
        return instance;
    }

    /**
     * Returns the current dialog without creating one, or null if none exists.
     */
    public static WaitAlert getInstanceIfExcist() {
        return instance;
    }

}
