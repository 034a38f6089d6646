/*
 * Keeps one lazily created instance that lets only one VerifyDevice task run at a time. inProgress
 * is set before execute and cleared when the task's onPostExecute calls onResult. Calls made
 * meanwhile are dropped, not queued.
 */
package com.weltero.tpc.tp4.manager;

import com.weltero.tpc.utils.Logger;

public class VerifyDeviceManager implements OnResultListener {
    private static boolean inProgress;

    private VerifyDeviceManager() {
    }

    private static final class InstanceHolder {
        private static final VerifyDeviceManager instance = new VerifyDeviceManager();
    }

    public static VerifyDeviceManager getInstance() {
        return InstanceHolder.instance;
    }

    public void verifyDevice(Object... params) {
        Logger.i("verifyDevice " + params);
        if (!inProgress) {
            inProgress = true;
            new VerifyDevice(InstanceHolder.instance).execute(params);
        }
    }

    @Override
    public void onResult() {
        inProgress = false;
    }
}
