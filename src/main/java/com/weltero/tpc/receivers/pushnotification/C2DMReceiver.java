package com.weltero.tpc.receivers.pushnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.utils.Logger;

/**
 * Base class for C2DM applications - it handles the device side messages (registration,
 * receive message), and abstracts all aspects related with registration with C2DM service.
 *
 * When registration fails because the service is not available, a retry is scheduled
 * with AlarmManager after a backoff time. This receiver listens to the retry intents
 * and re-registers to c2dm. The backoff is doubled after each scheduled retry.
 *
 * To use:
 * <ul>
 * <li>call C2DMReceiver.registerInC2dm() on app startup
 * <li>add a class derived from C2DMReceiver to receive the messages and status.
 * </ul>
 */
public abstract class C2DMReceiver extends BroadcastReceiver {
	// Actions ( Intents ) sent from the C2DM service to the application.
	public static final String ACTION_MESSAGE_RECEIVED =
		    "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION =
		    "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RETRY =
		    "com.google.android.c2dm.intent.RETRY";
	public static final String ACTION_HAS_REG_ID =
		    "com.google.android.c2dm.intent.HAS_REG_ID";
	
	// Action sent from the application to the C2DM service.
	public static final String ACTION_REGISTER =
		    "com.google.android.c2dm.intent.REGISTER";
	public static final String ACTION_UNREGISTER =
		    "com.google.android.c2dm.intent.UNREGISTER";
	
	/**
     * Extra holding the PendingIntent that identifies the application.
     */
    private static final String EXTRA_C2DM_APP_NAME = "app";
    /**
     * Extra holding the sender id.
     */
    private static final String EXTRA_C2DM_SENDER_ID = "sender";
	
	/** Register intent error: account missing
	 */
	public static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	
	/** Register intent error
	 */
	public static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	
	/** Register intent error
	 */
	public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
	
	/** Register intent error
	 */
	public static final String ERR_INVALID_SENDER = "INVALID_SENDER";
	
	/** Register intent error
	 */
	public static final String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
	
	/** Register intent error
	 */
	public static final String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS";
	
	/** Register intent error
	 */
	public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	/** Registration intent was successful and contains "registration_id" extra,
	 * or an "unregistered" extra.
	 */
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	
	/** Registration intent result contains this extra if there was an error.
	 */
	public static final String EXTRA_ERROR = "error";

	/** Registration intent result contains this extra if the device is no longer
	 * registered with C2DM.
	 */
	public static final String EXTRA_UNREGISTERED = "unregistered";
	
	public static final String PREF_REG_ID = "pref_reg_id";
	public static final String PREF_REG_KEY = "pref_reg_key";
	public static final String PREF_BACKOFF = "pref_backoff";

	/** Default time for backoff */
	protected static final long DEFAULT_BACKOFF = 3000;

	private static final String GSF_PACKAGE = "com.google.android.gsf";

	public static final String C2DM_PREFERENCE = "com.weltero.tpc.c2dm.PREFS";
	private static SharedPreferences prefs;
	
	/**
	 * Initiate a registration request. The result will be received with one of
	 * the handleRegistration() callback methods.
	 */
	public static void registerInC2dm() {
		Logger.d("Sending C2DM intent");
		final Context context = Application.getContext();
		prefs = context.getSharedPreferences(C2DM_PREFERENCE, 0);
		final Intent c2dmRegistrationIntent = new Intent(ACTION_REGISTER).setPackage(GSF_PACKAGE);
		PendingIntent app = PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		c2dmRegistrationIntent.putExtra(EXTRA_C2DM_APP_NAME, app);
		c2dmRegistrationIntent.putExtra(EXTRA_C2DM_SENDER_ID, context.getString(R.string.c2dm_sender_id));
		context.startService(c2dmRegistrationIntent);
	}
	
	/**
     * Unregisters the application from C2DM.
     * If unregistration is successful, calls C2DMReceiver's onUnregistered method with
     * the unregistered extra.
     */
	public static void unregisterInC2dm() {
        final Context context = Application.getContext();
        final Intent c2dmUnregistrationIntent = new Intent(ACTION_UNREGISTER).setPackage(GSF_PACKAGE);
        PendingIntent app = PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        c2dmUnregistrationIntent.putExtra(EXTRA_C2DM_APP_NAME, app);
        context.startService(c2dmUnregistrationIntent);
    }
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger.d("onReceive " + intent);
        if (intent.getAction().equals(ACTION_REGISTRATION)) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals(ACTION_MESSAGE_RECEIVED)) {
			onMessageReceived(context, intent);
		} else if (intent.getAction().equals(ACTION_RETRY)) {
			// the retry may initiate from the wakeup event scheduled AlarmManager which was
			// setted when backoff occur
			registerInC2dm();
		} else if (intent.getAction().equals(ACTION_HAS_REG_ID)) {
			// report the stored registration id
			onRegistered(context, getRegistrationId());
		}
	}
	
	/**
	 * Called on the UI thread !
	 */
	abstract public void onMessageReceived(Context context, Intent intent);

	/**
	 * in case of success, it pass cloud provider's reg "id"
	 * 
	 * Called on the UI thread !
	 */
	abstract public void onRegistered(Context context, String regId);

	/**
	 * Called on the UI thread !
	 */
	abstract public void onUnregistered(Context context);

	/**
	 * Called on the UI thread !
	 * check the error constants on this class
	 */
	abstract public void onError(Context context, String errorId);

	private void handleRegistration(final Context context, Intent intent) {
		String registeredToCloudId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);

		if (error != null) {
			// we have an error, log, handle, and inform UI
			Logger.w("Error: " + error);
			if (ERR_SERVICE_NOT_AVAILABLE.equals(error)) {
				// reset regId
				setRegistrationId(null);

				// get backoff
				long backoff = getBackoff();

				// log
				Logger.d("Scheduling registration retry, backoff = " + backoff);

				// create intent for scheduled retry
				Intent retryIntent = new Intent(ACTION_RETRY);
				PendingIntent retryPIntent = PendingIntent.getBroadcast(context, 0 /* requestCode */, retryIntent, PendingIntent.FLAG_IMMUTABLE);

				// set alarm with backoff
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC, System.currentTimeMillis() + backoff, retryPIntent);
				// next backoff is doubled
				setBackoff(backoff * 2);
			} else if (ERR_ACCOUNT_MISSING.equals(error)) {
				// just log
			} else if (ERR_AUTHENTICATION_FAILED.equals(error)) {
				// just log
			} else if (ERR_TOO_MANY_REGISTRATIONS.equals(error)) {
				Logger.w("C2DM error: Too many registrations");
			} else if (ERR_INVALID_PARAMETERS.equals(error)) {
				Logger.e("C2DM error: invalid parameters");
			} else if (ERR_INVALID_SENDER.equals(error)) {
				Logger.e("C2DM error: invalid sender");
			} else if (ERR_PHONE_REGISTRATION_ERROR.equals(error)) {
				Logger.e("C2DM error: phone registration");
			}
			// Let the subclass handle the error
			onError(context, error);
		} else if (unregistered != null) {
			Logger.i("Unregistered from C2DM");
			onUnregistered(context);
		} else if (registeredToCloudId != null) {
			// we have got a cloud regId, refresh backoff and registration id
			Logger.i("Registered in C2DM with id: " + registeredToCloudId);
			setBackoff(DEFAULT_BACKOFF);
			setRegistrationId(registeredToCloudId);

			// inform UI via callback ... ( the android app / server registration is done after this )
			onRegistered(context, registeredToCloudId);
		}
	}
	
	/**
	 * gets current / default backoff 
	 */
	protected static long getBackoff() {
		return prefs.getLong(PREF_BACKOFF, DEFAULT_BACKOFF);
	}

	/**
	 * stores the backoff used for the next scheduled retry
	 */
	protected static void setBackoff(long backoff) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_BACKOFF, backoff);
		editor.commit();
	}

	/**
	 * Gets the current cloudprovider's push registration id, or null if no id has been given.
	 */
	protected static String getRegistrationId() {
		return prefs.getString(PREF_REG_ID, null);
	}
	
	/**
	 * Gets the current registered key ( regId + udid + devId ).
	 */
	protected static String getRegistredKey() {
		Logger.d("getRegistredKey="+prefs.getString(PREF_REG_KEY, null));
		return prefs.getString(PREF_REG_KEY, null);
	}
	
	/**
	 * Sets the registred key
	 */
	protected static void setRegistredKey(String registredKey) {
		Logger.d("setRegistredKey="+registredKey);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_REG_KEY, registredKey);
		editor.commit();
	}

	/**
	 * Sets the registration id after a successfull cloudprovider registration.
	 */
	protected static void setRegistrationId(String redId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_REG_ID, redId);
		editor.commit();
	}
	
	/**
     * Clears the registration id 
     */
    public static void clearPushRegistrationId() {
            setRegistrationId(null);
    }
}
