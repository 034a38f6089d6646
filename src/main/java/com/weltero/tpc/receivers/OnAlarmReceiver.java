/*
 * On each broadcast, finds which package owns the top running task and, if it is not this app,
 * brings MainActivity back to the front, at most once per five seconds. The static
 * checkAndroidPackage flag links two calls: a relaunch sets it, and the next call that finds this
 * app on top clears it and starts ClearDisableActivity.
 */
package com.weltero.tpc.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.lockout.ClearDisableActivity;

import java.util.List;

public class OnAlarmReceiver extends BroadcastReceiver {

    public static boolean checkAndroidPackage = false;

    /**
     * Time of the last relaunch; it starts at class load, so nothing is relaunched within five
     * seconds of that.
     */
    private static long startDate = System.currentTimeMillis();

    private Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        whatIsCurrentActivity();
    }

    public String whatIsCurrentActivity() {
        String result = "no info";
        Context context = appContext;
        ActivityManager am = (ActivityManager) appContext.getSystemService(appContext.ACTIVITY_SERVICE);
        // Only the topmost task is requested; with an empty or null list the result stays "no
        // info", which never equals the package name and so counts as another package.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && !taskInfo.isEmpty()) {
            result = taskInfo.get(0).topActivity.getPackageName();
        }
        boolean wasTPCPackage = result.equals(appContext.getPackageName());
        if (wasTPCPackage && checkAndroidPackage) {
            checkAndroidPackage = false;
            Intent clearActivity = new Intent(appContext, ClearDisableActivity.class);
            clearActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(new Intent(clearActivity));
        } else if (!wasTPCPackage) {
            if (System.currentTimeMillis() - startDate > 5000) {
                startDate = System.currentTimeMillis();
                checkAndroidPackage = true;
                MainActivity.showCLA = false;
                Intent alwaysOnTopActivity = new Intent(appContext, MainActivity.class);
                alwaysOnTopActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alwaysOnTopActivity.addCategory(Intent.CATEGORY_HOME);
                appContext.startActivity(alwaysOnTopActivity);
                MainActivity.showCLA = true;
            }
        }

        return result;
    }
}
