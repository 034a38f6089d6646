/*
 * Relays each push message as an in-app broadcast: the extras get a receipt time and, with the
 * message id copied out, go to the push-command receivers in this package only. Errors are logged,
 * and the registration callbacks do nothing.
 */
package com.weltero.tpc.receivers.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltero.tpc.utils.Logger;

/**
 * Receives C2DM messages and forwards them as an ExecutePushCommand broadcast.
 */
public class C2DMHandlerUI extends C2DMReceiver {
    private static int notifMessageId = 0;

    @Override
    public void onMessageReceived(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        Logger.i("onMessageReceived " + extras.keySet());
        // The time tags each delivery, and ExecutePushCommand.checkPushCommands skips a bundle
        // whose time matches the last one it queued.
        extras.putLong(ExecutePushCommand.COMMAND_TIME, System.currentTimeMillis());
        Intent broadcastIntent = new Intent(ExecutePushCommand.NAME);
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra(ExecutePushCommand.COMMAND_INFO, extras)
                .putExtra(ExecutePushCommand.EXTRA_MESSAGE_ID, extras.getString(ExecutePushCommand.EXTRA_MESSAGE_ID));
        context.sendBroadcast(broadcastIntent);
        // Stop other receivers from handling this message.
        abortBroadcast();
    }

    @Override
    public void onError(Context context, String error) {
        Logger.w("Error:" + error);
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
    }

    @Override
    public void onUnregistered(Context context) {
    }
}
