/*
 * Keeps a foreground Android service alive that owns one TpTransfer for its whole lifetime.
 * onCreate builds the transfer, posts an ongoing low-importance notification and listens for the
 * settings-change broadcast, which makes the transfer reload its settings. Bound clients receive a
 * TpcontrolServiceBinder and call startTpTransfer with a TasksFragment to begin communication.
 * Unbinding or destroying the service stops that communication again, and onDestroy also drops the
 * receiver.
 */
package com.weltero.tpc.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.fragments.TasksFragment;
import com.weltero.tpc.net.tptransfer.TpTransfer;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.utils.ActivityUtils;

public final class TpcontrolService extends Service {
    private Preferences preferences;
    private TpTransfer tpTransfer;

    /**
     * Handles the CHANGE_SETTINGS broadcast registered in onCreate; it relies on tpTransfer being
     * set, which holds because the transfer is created before registration.
     */
    private BroadcastReceiver settingsChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tpTransfer.applySettings();
        }
    };

    /**
     * Notification id passed to startForeground; Android rejects an id of zero, so this must stay
     * non-zero.
     */
    private static final int FOREGROUND_ID = 1;
    private static final String FOREGROUND_CHANNEL_ID = "transfer";


    @Override
    public void onCreate() {
        preferences = Application.getPrefs();
        tpTransfer = new TpTransfer();

        makeForeground();

        registerReceiver(settingsChange,
                new IntentFilter("com.weltero.tpc.action.CHANGE_SETTINGS"));

    }

    private void makeForeground() {
        final Intent notificationIntent = new Intent(this, MainActivity.class);
        // Newer Android releases require an explicit mutability flag on PendingIntents; tapping
        // the notification opens MainActivity.
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification =
                ActivityUtils.notificationBuilder(this, FOREGROUND_CHANNEL_ID, "TPControl",
                        NotificationManager.IMPORTANCE_LOW)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("TPControl")
                        .setContentText("is running...")
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .getNotification();
        startForeground(FOREGROUND_ID, notification);
    }

    @Override public void onDestroy() {
        tpTransfer.stopCommunication();
        unregisterReceiver(settingsChange);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder wrapping this same service, through which clients reach
        // startTpTransfer.
        return new TpcontrolServiceBinder(this);
    }

    /**
     * Runs once all clients have unbound; returning the default false means onRebind is not called
     * for later binds.
     */
    @Override public boolean onUnbind(Intent intent) {
        tpTransfer.stopCommunication();
        return super.onUnbind(intent);
    }

    /**
     * Entry point for bound clients: the fragment is handed to TpTransfer, which starts
     * communicating with it.
     */
    public void startTpTransfer(TasksFragment tasksFragment) {
        tpTransfer.startCommunication(tasksFragment);
    }
}
