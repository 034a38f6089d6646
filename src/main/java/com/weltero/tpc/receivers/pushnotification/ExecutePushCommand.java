package com.weltero.tpc.receivers.pushnotification;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.web.ServiceHelper;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.dialogs.PushDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Receiver for push commands.
 * <br>Commands are put in a queue and shown one by one in a PushDialog.
 *
 */

public class ExecutePushCommand extends BroadcastReceiver implements PushDialog.PushDialogListener{

	/***
	 * Action of the push command broadcast
	 */
	public static final String NAME = "com.weltero.tpc.action.executePushCommand"; 
	/***
	 * Content bundle of push notification
	 */
	public static final String COMMAND_INFO = "COMMAND_INFO";
	public static final String COMMAND_TIME = "COMMAND_TIME";
	
	public static final String EXTRA_MESSAGE_ID = "M";
		
	/***
	 * Key name for text message
	 */
	public static final String EXTRA_MESSAGE = "mesg";

	/***
	 * Key name for title on Push notification 
	 */
	public static final String EXTRA_TITLE = "button";
	
	/***
	 * Key name for notification sound
	 */
	public static final String EXTRA_SOUND = "sound";
	
	/***
	 * Key name for command type
	 */
	public static final String EXTRA_TYPE = "type";

	/***
	 * Key name for ID of command
	 */
	public static final String EXTRA_COMMAND_CODE = "I";
	
	/***
	 * Key name for NetLinx String
	 */
	public static final String EXTRA_NI_MESSAGE = "C";
	
	/***
	 * Key name for notification icon
	 */
	public static final String EXTRA_ICON = "icon";
	
	public static final String WARN_DIALOG_TITLE = "Warn Message"; 
	public static final String INFO_DIALOG_TITLE = "Info message";
	public static final String TPCLOUD_DIALOG_TITLE = "TPCloud Message";
	public static final String SETTINGS_DIALOG_TITLE = "Settings";

	/***
	 * Static mapped information to command id between string key -> value
	 */
	private static HashMap<String, String> commands = new HashMap<String, String>();
	
	/***
	 * TP4 port
	 */
	private static final short PORT = 1;
	
	private long mLastPushCommandTime = 0;
	
	private ArrayList<Bundle> pushDialogs = new ArrayList<Bundle>();
	
	private FragmentManager fragmentManager = null;
	
	private PushDialog pushDialog = null;
	
	private boolean isDialogShowing = false;

	static{
		try {
			Context c = Application.getContext();
			XmlPullParser xmlParser = c.getResources().getXml(R.xml.pushcommands);
			int commandType = xmlParser.getEventType();
			String currentName = "";
			String currentKey = null;
			while (true) {
				if (commandType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				
				switch (commandType) {
				case XmlPullParser.START_TAG:
					currentName = xmlParser.getName();
					if (currentName.equalsIgnoreCase("key")) {
						currentKey = xmlParser.nextText();
						commands.put(currentKey, null);
					} else if (currentName.equalsIgnoreCase("string")) {
						String value = xmlParser.nextText();
						commands.put(currentKey, value);
					}
				case XmlPullParser.TEXT:
					break;
				}
				commandType = xmlParser.next();
			}
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}
	
	public ExecutePushCommand(FragmentManager fm) {
		this.fragmentManager = fm;
	}

	@Override
	public void onReceive(Context context, Intent i) {
		Logger.i("onReceive"+Thread.currentThread());
		if (i != null) {
			Bundle extras = i.getBundleExtra(ExecutePushCommand.COMMAND_INFO);
			Logger.i("onReceive " + extras);
			addToQueue(extras);
			showDialog();
		}
	}

	private synchronized void addToQueue(Bundle extras){
		if (extras != null) {
			pushDialogs.add(extras);
		} else {
			if(pushDialogs.size() > 0){
				pushDialogs.remove(0);
			}
		}
	}
	
	/**
	 * Shows a dialog-ish message.
	 */
	private void showDialog(){
		Logger.i("showDialog");
		if(pushDialogs.size() >= 1 && !isDialogShowing){
			isDialogShowing = true;
			Bundle pushDialogBundle = pushDialogs.get(0);
			pushDialog = new PushDialog(this);
			pushDialog.setArguments(pushDialogBundle);
			pushDialog.show(fragmentManager, "PushDialog");
		}
	}

	/***
	 * Executes command in push notification without user action.
	 */
	private void sendEvent(String commandKey, String netlinxMessage) {
		if (commandKey != null) {
			String value = commands.get(commandKey);
			if (value != null) {
				Tp4Fragment fragment = (Tp4Fragment)fragmentManager.findFragmentByTag("Tp4Fragment");
				if (fragment != null) {
					fragment.commandExecutor.processCommand(value, PORT);
				}
			}
		}

		if (netlinxMessage != null) {
			Tp4Fragment fragment = (Tp4Fragment)fragmentManager.findFragmentByTag("Tp4Fragment");
			if (fragment != null) {
				fragment.netLinxManager.sendString(PORT, netlinxMessage);
			}
		}
	}
	/***
	 * Reports to the server whether the push message was accepted or declined.
	 * 
	 * @param isDelivered true if the message was accepted
	 */
	private void sendC2dmFeedback(final String messageId, final boolean isDelivered) {
		final String udid = Application.getUdid();
		new Thread(new Runnable() {
			public void run() {
				ServiceHelper.getInstance().sendC2dmFeedback(udid, messageId, isDelivered);
			}
		}).start();
	}
	
	// PushDialog events implementations
	
	@Override
	public void onDialogDismissed() {
		Logger.i("onDialogDismissed");
		addToQueue(null);
		isDialogShowing = false;
		showDialog();
	}

	@Override
	public void onDialogCanceled() {
		Logger.i("onDialogCanceled");
		Bundle pushDialogBundle = pushDialogs.get(0);
		sendC2dmFeedback(pushDialogBundle.getString(EXTRA_MESSAGE_ID), false);
	}
	
	@Override
	public void onButtonClicked(int buttonId) {
		Bundle pushDialogBundle = pushDialogs.get(0);
		String commandCode = pushDialogBundle.getString(EXTRA_COMMAND_CODE);
		String netlinxMessage = pushDialogBundle.getString(EXTRA_NI_MESSAGE);
		
		String messageId = pushDialogBundle.getString(EXTRA_MESSAGE_ID);
		
		switch(buttonId) {
			case R.id.positiveButton:
				sendEvent(commandCode, netlinxMessage);
				sendC2dmFeedback(messageId, true);
				break;
			case R.id.negativeButton:
				sendC2dmFeedback(messageId, false);
				break;
		}
	}

	/**
	 * Shows the queued push messages, or queues the push command of the given intent.
	 */
	public void checkPushCommands(Intent i) {
		if (i == null) {
			showDialog();
		} else {
			Bundle extras = i.getBundleExtra(ExecutePushCommand.COMMAND_INFO);
			if (extras != null) {
				// Skip a push command that was already queued.
				long commandTime = extras.getLong(ExecutePushCommand.COMMAND_TIME);
				if (commandTime != mLastPushCommandTime) {
					addToQueue(extras);
					mLastPushCommandTime = commandTime;
				}
			}
		}
	}
}
