package com.weltero.tpc.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.weltero.tpc.activities.MainActivity;

public class ActivityUtils {

    /**
     * A notification builder; from Android 8, where a notification without a channel is dropped
     * and startForeground refuses it, the channel is created first and the builder posts to it.
     */
    public static Notification.Builder notificationBuilder(Context context, String channelId,
            CharSequence channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
            return new Notification.Builder(context, channelId);
        }
        return new Notification.Builder(context);
    }

    /**
     * Shows the {@link ActionBar} and hides it again after 6 seconds
     *
     * @param activity the parent activity of ActionBar
     */
    public static void showActionBar(Activity activity) {
        // A null activity or an activity without an action bar is ignored.
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            // Only a hidden bar is shown, so repeated calls while it is visible queue no extra
            // hide tasks. The 6 second timer counts from the first show.
            if (actionBar != null && !actionBar.isShowing()) {
                actionBar.show();
                final ActionBar actionBarL = actionBar;
                final View decorView = activity.getWindow().getDecorView();
                decorView.postDelayed(new Runnable() {
                    public void run() {
                        // The delayed task also puts the system bars back into low-profile mode
                        // when it hides the bar.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        actionBarL.hide();
                    }
                }, 6 * 1000);
            }
        }
    }

    /**
     * Opens the application settings through {@link MainActivity}
     * @param activity the current activity
     */
    public static void showSettings(Activity activity){
        // Null and any activity other than MainActivity are ignored.
        if (activity != null && (activity instanceof MainActivity)){
            ((MainActivity)activity).goToSettings();
        }
    }


}
