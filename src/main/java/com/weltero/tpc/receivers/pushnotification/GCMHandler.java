/*
 * Turns each push message into a status bar notification and keeps the server's copy of the push
 * token current. The message's text, title and sound name fill the notification, and tapping it
 * opens MainActivity with the full extras for ExecutePushCommand to read. After registration, the
 * saved regId+udid+devId key is compared with a freshly built one, and the token is sent on a
 * background thread only when they differ. setPushKey stores the key that this check compares
 * against.
 */
package com.weltero.tpc.receivers.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.net.web.ServiceHelper;
import com.weltero.tpc.utils.ActivityUtils;
import com.weltero.tpc.utils.Logger;

import java.util.Set;

/**
 * Receives C2DM messages and displays them as a status bar notification.
 */
public final class GCMHandler extends C2DMReceiver {
	private static int notifMessageId = 0;
	private static final String PUSH_CHANNEL_ID = "push_messages";

	@Override
	public void onMessageReceived(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		extras.putLong(ExecutePushCommand.COMMAND_TIME, System.currentTimeMillis());
		Logger.d("Push message received { ");
		Set<String> keyset = extras.keySet();
		for(String key : keyset){
			Logger.d("key: "+key+", value: "+extras.get(key));
		}
		Logger.d("Push message received } ");
		String message = extras.getString(ExecutePushCommand.EXTRA_MESSAGE);
		String button = extras.getString(ExecutePushCommand.EXTRA_TITLE);
		String sound = extras.getString(ExecutePushCommand.EXTRA_SOUND);

		String messageId = extras.getString(ExecutePushCommand.EXTRA_MESSAGE_ID);

		NotificationManager notifMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification n = ActivityUtils.notificationBuilder(context, PUSH_CHANNEL_ID, "Push messages",
				NotificationManager.IMPORTANCE_DEFAULT).setSmallIcon(R.drawable.icon).setTicker(message)
				.setWhen(System.currentTimeMillis()).setContentTitle(button).setContentText(message).build();


		try {
			if (sound != null) {
				Resources r = Application.getContext().getResources();
				String key = sound;
				// Raw resource names carry no extension, so a sound of "chime.mp3" is looked up as
				// "chime".
				if (key.contains(".")) {
					key = key.substring(0, key.lastIndexOf("."));
				}

				int resID = r.getIdentifier(key, "raw", "com.weltero.tpc");
				// getIdentifier returns 0 when no raw resource has that name, so an unknown sound
				// falls back to the system default sound.
				if (resID != 0) {
					String uri = "android.resource://com.weltero.tpc/raw/" + key;
					n.sound = Uri.parse(uri);
				} else {
					n.defaults |= Notification.DEFAULT_SOUND;
				}
			} else {
				n.defaults |= Notification.DEFAULT_SOUND;
			}
		} catch (Exception e) {
			n.defaults |= Notification.DEFAULT_SOUND;
			Logger.d(e.toString());
		}

		// This replaces the flags as a whole, so the notification clears itself when tapped and
		// asks for the LED.
		n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;



		Intent notificationIntent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Each message gets its own action, so its intent never compares equal to an earlier one.
		// Without that, getActivity with request code 0 would hand back an older pending intent
		// that still carries old extras.
		notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));

		notificationIntent.putExtra(ExecutePushCommand.COMMAND_INFO, extras).
						   putExtra(ExecutePushCommand.EXTRA_MESSAGE_ID, messageId);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		n.contentIntent = contentIntent;

		// The counter rises with each message, so every notification gets its own slot instead of
		// replacing the previous one. Being static, it starts again at 0 in a new process.
		notifMgr.notify(notifMessageId, n);
		notifMessageId++;
	}

	@Override
	public void onError(Context context, String errorId) {
		Logger.w("Error:" + errorId);
	}

	public static String getPushRegistrationId(){
		return getRegistrationId();
	}

	public static void setPushKey(String regId, String udId, String clientId){
		String key = regId  + udId + clientId;
		setRegistredKey(key);
	}

	@Override
	public void onRegistered(Context context, String regId) {
		Logger.i("onRegistered");
		registerOnTPC();
	}

	/**
	 * create and return combined regId+udid+devId key
	 */
	private static String createRegistredKey() {
		return getRegistrationId() + Application.getUdid() + Application.getDevId();
	}

	/**
	 * check if regId, udid or devId has changed since the saved key
	 */
	private static boolean parametersChanged() {
		// The default is "changed", so a missing saved key forces a send. The created key comes
		// from string concatenation and is never null; a null regId just shows up as "null" inside
		// it.
		boolean parametersChanged = true;

		String keySaved = getRegistredKey();
		String keyCreated = createRegistredKey();
		if(keyCreated != null && keySaved != null){
			parametersChanged = ! keyCreated.equals(keySaved);
		}

		return parametersChanged;
	}

	/**
	 * Sends the push token to the server if the registration parameters changed.
	 */
	public static void registerOnTPC() {
		Logger.i("Sending regId to server");
		// check if need to register on the tp cloud server

		if (parametersChanged()) {
			new Thread(new Runnable() {
				public void run() {
					ServiceHelper serviceHelper = ServiceHelper.getInstance();
					// send regId to Server
					serviceHelper.sendC2dmToken();
				}
			}).start();
		}

	}

	@Override
	public void onUnregistered(Context context) {
	}
}
