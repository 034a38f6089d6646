/*
 * Hosts one content container that switches between a progress, an error and a project fragment as
 * TasksFragment reports progress, failure or a loaded Tp4Project. The choice is kept in viewState
 * and errorInfo, saved to the instance state so onCreate can rebuild the same view. The
 * settings-changed and TP4-download receivers live from onCreate to onDestroy. The helper and push
 * receivers are registered in onResume and removed in onPause. When the enableTPClock preference
 * is on, hardware keys are swallowed, settings and a double back go through a LockoutDialog, and a
 * one-second repeating alarm to OnAlarmReceiver runs while the activity is not resumed.
 */
package com.weltero.tpc.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.ErrorFragment;
import com.weltero.tpc.fragments.ProgressFragment;
import com.weltero.tpc.fragments.TasksFragment;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;
import com.weltero.tpc.preference.TPCloudXMLParser;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.prefs.TP4FileOptions;
import com.weltero.tpc.receivers.OnAlarmReceiver;
import com.weltero.tpc.receivers.helper.HelperReceiver;
import com.weltero.tpc.receivers.helper.HelperReceiver1;
import com.weltero.tpc.receivers.pushnotification.C2DMHandlerUI;
import com.weltero.tpc.receivers.pushnotification.ExecutePushCommand;
import com.weltero.tpc.tasks.DeleteDirTask;
import com.weltero.tpc.tp4.manager.VerifyDeviceManager;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.resource.FileManager;
import com.weltero.tpc.utils.ActivityUtils;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;
import com.weltero.tpc.view.dialogs.LockoutDialog;
import com.weltero.tpc.view.profiles.ProfilesFragment;
import com.weltero.tpc.view.stt.SttView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class MainActivity extends Activity implements TasksFragment.Callback,
		Tp4Fragment.FunctionsCallback {
	/**
	 * Request code for OldSettingsActivity; onActivityResult acts only on this code.
	 */
	private static final int PREFERENCES_RESULT_ID = 1;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in initState.
	 */
	private static final String VIEW_STATE = "ViewState";
	private static final String VIEW_STATE_ERROR_TEXT = "ViewStateErrorText";

	/**
	 * Byte extra read by applyLicenceSettings; the value 2 posts the TPCloud notification, and a
	 * missing extra counts as 0.
	 */
	public static final String EXTRA_SHOW_DIALOG_BYTE = "ShowDialog";
	public static final String ACTION_SETTINGS_CHANGED =
			"com.weltero.tpc.action.CHANGE_SETTINGS";
	public static final String ACTION_PROFILE_CHANGED =
			"com.weltero.tpc.action.CHANGE_PROFILE";
	/**
	 * Registered through registerOwnReceiver, so from Android 13 only this app's broadcasts reach
	 * it.
	 */
	public static final String ACTION_DOWNLOAD_TP4 =
			"com.weltero.tpc.action.DOWNLOAD_TP4";

	/**
	 * Shared application handler; the delayed action-bar hide and the settings broadcast are
	 * posted on it.
	 */
	private final Handler handler = Application.getHandler();
	private FragmentManager fragmentManager;
	private TasksFragment tasksFragment;
	private Tp4Fragment tp4Fragment;
	private ProfilesFragment profilesFragment;
	private String errorInfo;
	private ActionBar actionBar;
	private Window window;
	private Preferences preferences;
	private SttView sttView;
	private ExecutePushCommand pushReceiver = null;
	private C2DMHandlerUI c2dmhandlerUI = null;
	private HelperReceiver helperReceiver = null;
	private HelperReceiver1 helperReceiver1 = null;

	/**
	 * Delay in milliseconds before the first top-activity alarm, and the repeat period after it.
	 */
	public static final int FIRST_RUN = 500;
	public static final int INTERVAL = 1000;
	AlarmManager alarmManager;
	Intent onAlarmReceiverIntent;
	PendingIntent pendingIntent;

	/**
	 * Holds one of the three VIEW_STATE_* values below; initFragments switches on it to pick the
	 * fragment to restore.
	 */
	private int viewState;
	private static final int VIEW_STATE_ERROR = 0;
	private static final int VIEW_STATE_PROGRESS = 1;
	private static final int VIEW_STATE_TP4 = 2;

	/**
	 * Created in initLayout; it hides the action bar and dims the system bars, and is posted again
	 * after each menu or back press.
	 */
	private Runnable hideActionBarAction;

	private static final int ACTION_BAR_HIDE_TIMEOUT = 6 * 1000;

	/**
	 * Can be called from any thread: the broadcast is sent from the handler's thread. It carries
	 * no extras, so applyLicenceSettings reads showDialog as 0.
	 */
	public static void receiveSettingsChangedMessage() {
		Application.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Application.getContext()
						.sendBroadcast(new Intent(ACTION_SETTINGS_CHANGED));
			}
		});
	}

	/**
	 * Besides showing the progress view, the TPCloud parser is moved to its final stage through
	 * clearProject.
	 */
	@Override
	public void onProjectProgress() {
		Logger.i("Show tp4 progress");
		viewState = VIEW_STATE_PROGRESS;

		if (profilesFragment != null) {
			profilesFragment.setProjectLoaded(false);
		}

		setCurrentFragment(new ProgressFragment(), null);
		clearProject();
	}
	@Override
	public void onProjectLoaded(final Tp4Project project) {
		Logger.i("Tp4 is loaded");
		viewState = VIEW_STATE_TP4;

		// The fragment is added under the tag "Tp4Fragment" so initFragments can find it again
		// after the activity is recreated.
		tp4Fragment = new Tp4Fragment(project);
		if (profilesFragment != null) {
			profilesFragment.clear();
			profilesFragment.setProjectLoaded(true);
		}
		// The listener added here is removed in onDestroy.
		tp4Fragment.netLinxManager.addConnectionListener(profilesFragment);
		setCurrentFragment(tp4Fragment, "Tp4Fragment");
	}
	@Override
	public void onProjectLoadFail(final String reason) {
		Logger.i("Tp4 is not loaded");
		// errorInfo is kept so a recreated activity can show the same ErrorFragment text.
		viewState = VIEW_STATE_ERROR;
		errorInfo = reason;
		setCurrentFragment(new ErrorFragment(reason), null);
	}

	/**
	 * Any touch clears only the low-profile bit and keeps the other system UI flags;
	 * hideActionBarAction sets the bit again.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View decorView = window.getDecorView();
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
				& ~View.SYSTEM_UI_FLAG_LOW_PROFILE);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Starts at creation time, so a back press within one second of creation already counts as the
	 * second tap.
	 */
	private long lastBackPressTime = System.currentTimeMillis();
	private boolean isOnDestroyIsCalled = false;
	/**
	 * Static flags shared by all instances: showCLA is set on focus loss, pause and first destroy,
	 * and is cleared in onResume only when enableTPClock is on; fromQuit is set by quit and reset
	 * by onAttachedToWindow or onPause.
	 */
	public static boolean showCLA = true;
	private static boolean fromQuit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (tp4Fragment != null) {
			tp4Fragment.energyManager.wakeUp();
		}

		// With enableTPClock on, the listed keys are consumed, back continues, and every other
		// key, menu included, returns false. So the action-bar code below runs only for back in
		// that mode.
		if (Application.getPrefs().enableTPClock()) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_CALL:
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_SEARCH:
					// disable:
					return true;
				case KeyEvent.KEYCODE_BACK:
					break;
				default:
					return false;
			}
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				long backPressTime = System.currentTimeMillis();
				// Double tap: a first press at t=5000 stores the time and shows the toast; a press
				// at t=5600 gives 600 < 1000 and locks or quits. The stored time is not updated on
				// that second press.
				if ((backPressTime - lastBackPressTime) < 1000) {
					if (Application.getPrefs().enableTPClock()) {
						if (tp4Fragment != null) {
							// An existing LockoutDialog found by its tag is shown again instead of
							// a new one.
							LockoutDialog lock = (LockoutDialog) tp4Fragment
									.getFragmentManager()
									.findFragmentByTag("LockoutDialog");
							if (lock == null) {
								lock = new LockoutDialog(false);
							}
							lock.show(tp4Fragment.getFragmentManager(),
									"LockoutDialog");
						}
					} else {
						// quit
						quit();
					}
				} else {
					lastBackPressTime = backPressTime;
					ToastMaker.construct(R.string.toast_double_tap_2_quit,
							ToastMaker.ToastType.INFORMATION,
							ToastMaker.ToastDuration.SHORT).show();
				}
			}
			// fall through: back also shows the action bar
			case KeyEvent.KEYCODE_MENU: {
				// If the bar is already showing, the pending hide is removed so the timeout starts
				// again; otherwise the bar is shown.
				if (actionBar.isShowing()) {
					handler.removeCallbacks(hideActionBarAction);
				} else {
					actionBar.show();
				}
			}
			// Both back and menu reach this line and return true, so super never sees them.
			handler.postDelayed(hideActionBarAction,
					ACTION_BAR_HIDE_TIMEOUT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tp4Fragment != null) {
			tp4Fragment.energyManager.wakeUp();
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Order matters: preferences must be set before setUdid and adjustScreenMode, initState must
	 * run before initFragments reads viewState, and initLayout's setContentView must run before
	 * initFragments looks up R.id.profiles and fills main_container.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.screen_background);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		preferences = Application.getPrefs();

		fragmentManager = getFragmentManager();

		helperReceiver = new HelperReceiver(getFragmentManager());
		helperReceiver1 = new HelperReceiver1(getFragmentManager());
		pushReceiver = new ExecutePushCommand(getFragmentManager());
		c2dmhandlerUI = new C2DMHandlerUI();
		// The settings receiver is registered without the not-exported flag, unlike the download
		// receiver below.
		registerReceiver(receiverChangeSettings, new IntentFilter(
				ACTION_SETTINGS_CHANGED));
		registerOwnReceiver(receiverDownloadTP4, new IntentFilter(
				ACTION_DOWNLOAD_TP4));
		initState(savedInstanceState);
		initLayout();
		initFragments(savedInstanceState == null);
		setUdid();
		adjustScreenMode();

		// Only on a fresh start, not on recreation, the dynamic images directory is deleted by a
		// background task.
		if (savedInstanceState == null) {
			new DeleteDirTask(FileManager.getInstance().getDynamicImagesDir())
					.start();
		}

		if (preferences.enableTPClock()) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	/**
	 * With enableTPClock on, the alarm is cancelled and scheduled again so only one schedule is
	 * active; otherwise any running alarm is cancelled.
	 */
	@Override
	public void onAttachedToWindow() {
		if (Application.getPrefs().enableTPClock()) {
			startCheckingTopActivity(false);
			// start new one
			startCheckingTopActivity(true);

			if (fromQuit) {
				fromQuit = false;
			}
		} else {
			startCheckingTopActivity(false);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			showCLA = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The intent, PendingIntent and AlarmManager are created once and reused, so cancel matches
	 * the same PendingIntent that was scheduled. Cancelling does nothing if no alarm was ever
	 * started here.
	 */
	private synchronized void startCheckingTopActivity(boolean f) {
		if (f) {
			if (onAlarmReceiverIntent == null) {
				onAlarmReceiverIntent = new Intent(this, OnAlarmReceiver.class);
			}
			if (pendingIntent == null) {
				pendingIntent = PendingIntent.getBroadcast(this, 0,
						onAlarmReceiverIntent, PendingIntent.FLAG_IMMUTABLE);
			}
			if (alarmManager == null) {
				alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			}
			// The first alarm fires 500 ms after now on the elapsed-realtime clock, wakes the
			// device, then repeats every 1000 ms.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + FIRST_RUN, INTERVAL,
					pendingIntent);
		} else if (alarmManager != null && pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
	}

	public void setUdid() {
		String id = Application.getUdid();
		// String.getBytes() encodes with the platform default charset.
		AnswerSearchV1.setUdid(id.getBytes());
		AnswerSearchV1.setDeviceType(Application.smartTab().type);
		AnswerSearchV1.setDeviceID(preferences.getCurrentProfile().deviceId);
		// Failures of Bar.barStart are ignored here; onResume instead falls back to
		// Bar.paletteDefined(true).
		try {
			Bar.barStart();
		} catch (Exception e) {
		}
	}

	private static final String TPCLOUD_CHANNEL_ID = "tpcloud";

	/**
	 * Any exception, including one from the profile update, is logged at debug level, and the rest
	 * of the steps are skipped.
	 */
	public void makeNotificationTPCloud(Intent inputIntent) {
		try {
			// Confirm Ip as not Connected
			profilesFragment.clearNotConnectedConfirm();
			profilesFragment.update();

			Context context = getApplicationContext();
			String tickerText = getString(R.string.app_name_hwa);

			int icon = R.drawable.icon;
			CharSequence contentTitle = getString(
					R.string.tpcloud_notification_title);
			CharSequence contentText = inputIntent.getStringExtra(
					TPCloudXMLParser.INTENT_KEY_TPCLOUD_TEXT);

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			Notification notifyDetails = ActivityUtils.notificationBuilder(context, TPCLOUD_CHANNEL_ID,
					contentTitle, NotificationManager.IMPORTANCE_DEFAULT).setSmallIcon(icon)
					.setTicker(tickerText).setWhen(System.currentTimeMillis())
					.setContentTitle(contentTitle).setContentText(contentText).build();

			// Assigning defaults replaces whatever defaults the builder set with lights only.
			notifyDetails.defaults = Notification.DEFAULT_LIGHTS;

			// Auto-cancel removes the notification when it is tapped; the tap brings an existing
			// MainActivity to the front instead of starting a new one.
			notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent notifyIntent = new Intent(context, MainActivity.class);
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notifyIntent, PendingIntent.FLAG_IMMUTABLE);
			notifyDetails.contentIntent = contentIntent;

			// The fixed id 1 makes each TPCloud notification replace the previous one.
			mNotificationManager.notify(1, notifyDetails);

			// Show Dialog on Screen

			HelperReceiver1.receiveMessage(
					5,
					"DialogTitle",
					inputIntent
							.getStringExtra(TPCloudXMLParser.INTENT_KEY_TPCLOUD_TITLE),
					"DialogMsg",
					inputIntent
							.getStringExtra(TPCloudXMLParser.INTENT_KEY_TPCLOUD_TEXT));
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}

	private void applyLicenceSettings(Intent intent) {
		// Returning before the flags are cleared leaves them pending for the next settings
		// broadcast.
		if (Application.getPrefs().isPinDialogVisible()) {
			return;
		}

		byte showDialog = intent == null ? (byte) 0 : intent.getByteExtra(
				EXTRA_SHOW_DIALOG_BYTE, (byte) 0);

		boolean updateTPCloud = preferences.getTPCloudUpdate();
		boolean verifyDevice = preferences.getVerifyDevice();
		boolean pinVerification = preferences.getPin();
		// The three flags are read and then cleared, so each request is handled once.
		preferences.clearPinVerifyAndCloudUpdate();

		// PIN check wins over TPCloud update, which wins over device verification
		if (pinVerification) {
			verifyDevice = false;
			updateTPCloud = false;
		} else if (updateTPCloud) {
			verifyDevice = false;
		}

		// The notification is independent of the flags above and can be shown together with any of
		// them.
		if (showDialog == 2) {
			// Alert notification for TPCloud:
			makeNotificationTPCloud(intent);
		}

		if (pinVerification) {
			HelperReceiver1.receiveMessage(3);
		} else if (updateTPCloud) {
			VerifyDeviceManager.getInstance().verifyDevice("TPCloud");
		} else if (verifyDevice) {
			VerifyDeviceManager.getInstance().verifyDevice();
		}
	}
	/**
	 * The order is licence checks, then TP4 file options and profiles, then the keep-screen-on
	 * flag.
	 */
	private BroadcastReceiver receiverChangeSettings = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			applyLicenceSettings(intent);
			applyTP4Settings();
			adjustScreenMode();
		}
	};
	private BroadcastReceiver receiverDownloadTP4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each parameter is copied from a string extra of the same name; a missing extra
			// becomes a pair with a null value.
			tasksFragment.unpackFrom(
					intent.getStringExtra(TPCloudXMLParser.INTENT_KEY_URL),
					Arrays.asList(
							(NameValuePair) new BasicNameValuePair("udid",
									intent.getStringExtra("udid")),
							(NameValuePair) new BasicNameValuePair(
									"transactionId", intent
											.getStringExtra("transactionId")),
							(NameValuePair) new BasicNameValuePair("fileId",
									intent.getStringExtra("fileId")),
							(NameValuePair) new BasicNameValuePair(
									"revisionId", intent
											.getStringExtra("revisionId")),
							(NameValuePair) new BasicNameValuePair("checksum",
									intent.getStringExtra("checksum"))));
		}
	};

	private void adjustScreenMode() {
		// Auto-lock on lets the screen time out; off keeps it on while this window is visible.
		if (preferences.isAutoLock()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	private void applyTP4Settings() {
		TP4FileOptions tp4FileOptions = preferences.getTP4FileOptions();
		// The option is reset to NONE before acting, so a requested reload or demo unpack happens
		// once per setting.
		preferences.setTP4FileOptions(TP4FileOptions.NONE);

		if (preferences.getRestoreAllSettings()) {
			preferences.restoreAllSettings();
			profilesFragment.showForce();
		} else {
			preferences.fillProfiles();
		}

		// NONE and any other value do nothing here.
		switch (tp4FileOptions) {
			case CLEAR_USER_PAGES:
				tasksFragment.unpackDemo();
				break;
			case REPROCESS_TP4:
				tasksFragment.loadCurrentTp4();
				break;
		}
	}
	private void initState(Bundle savedInstanceState) {
		// Without a saved bundle, or without the key, the progress view is restored.
		viewState = savedInstanceState != null ? savedInstanceState.getInt(
				VIEW_STATE, VIEW_STATE_PROGRESS) : VIEW_STATE_PROGRESS;
		errorInfo = savedInstanceState == null ? null : savedInstanceState
				.getString(VIEW_STATE_ERROR_TEXT);
	}
	private void initLayout() {
		window = getWindow();

		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		sttView = (SttView) findViewById(R.id.stt_view);

		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		hideActionBarAction = new Runnable() {
			@Override
			public void run() {
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LOW_PROFILE);
				actionBar.hide();
			}
		};
		// Posted right away, so the bar starts hidden once the handler runs.
		handler.post(hideActionBarAction);
	}
	private void initFragments(boolean firstRun) {
		profilesFragment = (ProfilesFragment) fragmentManager
				.findFragmentById(R.id.profiles);

		if (firstRun) {
			// TasksFragment has no container view; it is added only on the first run and found
			// again by tag after recreation.
			tasksFragment = new TasksFragment();
			fragmentManager.beginTransaction()
					.add(tasksFragment, "TasksFragment").commit();
		} else {
			tasksFragment = (TasksFragment) fragmentManager
					.findFragmentByTag("TasksFragment");
			Logger.i("TasksFragment already loaded");
		}

		switch (viewState) {
			case VIEW_STATE_ERROR:
				setCurrentFragment(new ErrorFragment(errorInfo), null);
				break;
			case VIEW_STATE_PROGRESS:
				setCurrentFragment(new ProgressFragment(), null);
				break;
			case VIEW_STATE_TP4:
				tp4Fragment = (Tp4Fragment) fragmentManager
						.findFragmentByTag("Tp4Fragment");
				// If the saved state says TP4 but the fragment is gone, only an error is logged
				// and the container is left as it is.
				if (tp4Fragment != null) {
					setCurrentFragment(tp4Fragment, "Tp4Fragment");
				} else {
					Logger.e("Unable to get tp4 fragment");
				}
				break;
		}

		// Re-adds the connection listener for a fragment restored after recreation.
		if ((tp4Fragment != null) && (profilesFragment != null)) {
			tp4Fragment.netLinxManager.addConnectionListener(profilesFragment);
		}
	}
	private void setCurrentFragment(Fragment fragment, String tag) {
		fragmentManager
				.beginTransaction()
				.replace(R.id.main_container, fragment, tag)
				.commitAllowingStateLoss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	public void goToSettings() {
		// The result returns to onActivityResult with PREFERENCES_RESULT_ID.
		startActivityForResult(
				new Intent(this, OldSettingsActivity.class),
				PREFERENCES_RESULT_ID);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.item_preferences: {
				if (Application.getPrefs().enableTPClock()) {
					if (tp4Fragment != null) {
						LockoutDialog lock = (LockoutDialog) tp4Fragment
								.getFragmentManager()
								.findFragmentByTag("LockoutDialog");
						Logger.i("lock=%s", lock);
						if (lock == null) {
							lock = new LockoutDialog();
						}
						lock.show(tp4Fragment.getFragmentManager(),
								"LockoutDialog");
					}
				} else {
					goToSettings();
				}
				break;
			}
			case R.id.item_hprof: {
				// dump the heap into the external cache dir
				new Thread(new Runnable() {
					@Override
					public void run() {
						File dump = new File(getExternalCacheDir(), System.currentTimeMillis() + ".hprof");
						try {
							Debug.dumpHprofData(dump.getAbsolutePath());
							Application.getHandler().post(new Runnable() {
								@Override
								public void run() {
				ToastMaker.construct("Dump finished", ToastMaker.ToastType.INFORMATION,0).show();
								}
							});
						} catch (IOException e) {
							Logger.w(e);
							Application.getHandler().post(new Runnable() {
								@Override
								public void run() {
				ToastMaker.construct("Dump failed", ToastMaker.ToastType.INFORMATION,0).show();
								}
							});
						}
					}
				}).start();
				break;
			}
			case R.id.item_quit: {
				// This item only hides the action bar at once and drops the pending hide; it does
				// not call quit().
				handler.removeCallbacks(hideActionBarAction);
				hideActionBarAction.run();
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void quit() {
		// fromQuit is set before finishing so the window and pause paths can see the quit.
		fromQuit = true;

		startCheckingTopActivity(false);
		finish();
		Application.quit();
	}

	/**
	 * Registers a receiver for broadcasts that only this app sends; from Android 13 other apps
	 * can't reach it.
	 */
	private void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the activity is in the foreground, the top-activity alarm is stopped.
		startCheckingTopActivity(false);

		if (showCLA) {
			if (preferences.enableTPClock()) {
				showCLA = false;
			}

		}

		// Priority 2 places this filter ahead of lower-priority receivers for ordered C2DM
		// broadcasts.
		IntentFilter ifPush = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
		ifPush.setPriority(2);

		// These four receivers must stay paired with the unregister calls in onPause;
		// unregistering one that is not registered throws IllegalArgumentException.
		registerReceiver(helperReceiver, new IntentFilter(
				"com.weltero.tpc.helperReceiverName"));
		registerReceiver(helperReceiver1, new IntentFilter(
				"com.weltero.tpc.helperReceiver1Name"));
		registerOwnReceiver(pushReceiver, new IntentFilter(
				"com.weltero.tpc.action.executePushCommand"));
		registerReceiver(c2dmhandlerUI, ifPush);
		// A null intent asks the push receiver to check for pending commands without a new intent.
		pushReceiver.checkPushCommands(null);
		HelperReceiver1.receiveMessage(7);

		try {
			Bar.barStart();
		} catch (Exception e) {
			Bar.paletteDefined(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		showCLA = true;

		// Restarting the alarm on pause keeps the checks running while another activity is on top,
		// in enableTPClock mode only.
		if (Application.getPrefs().enableTPClock()) {
			startCheckingTopActivity(false);
			// start new one
			startCheckingTopActivity(true);
			if (fromQuit) {
				fromQuit = false;
			}
		} else {
			startCheckingTopActivity(false);
		}

		unregisterReceiver(helperReceiver);
		unregisterReceiver(helperReceiver1);
		unregisterReceiver(pushReceiver);
		unregisterReceiver(c2dmhandlerUI);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return from settings is treated alike. The options are
		// not reset here; applyTP4Settings consumes them when the posted broadcast arrives.
		switch (requestCode) {
			case PREFERENCES_RESULT_ID: {
				TP4FileOptions tp4FileOptions = preferences.getTP4FileOptions();
				switch (tp4FileOptions) {
					case CLEAR_USER_PAGES:
					case REPROCESS_TP4:
						profilesFragment.startNewTP4();
						break;
				}

				receiveSettingsChangedMessage();
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Logger.i("onNewIntent" + intent);
		if (pushReceiver != null) {
			// pushReceiver is created in onCreate; the null check covers a call before that.
			pushReceiver.checkPushCommands(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back by initState when the activity is recreated.
		outState.putInt(VIEW_STATE, viewState);
		outState.putString(VIEW_STATE_ERROR_TEXT, errorInfo);
	}

	@Override
	protected void onDestroy() {
		Logger.i("onDestroy");
		super.onDestroy();
		// The flag is per instance, so showCLA is reset only on the first onDestroy of this
		// object.
		if(!isOnDestroyIsCalled){
			isOnDestroyIsCalled = true;
			showCLA = true;
		}
		sttView.destroy();
		// Unregisters the two receivers registered in onCreate.
		unregisterReceiver(receiverChangeSettings);
		unregisterReceiver(receiverDownloadTP4);

		if (tp4Fragment != null && (profilesFragment != null)) {
			tp4Fragment.netLinxManager
					.removeConnectionListener(profilesFragment);
		}
	}


	private void clearProject() {
		try {
			// getInstance(false) may return null, in which case nothing is done; exceptions are
			// only logged.
			TPCloudXMLParser tpCloudXmlParser = TPCloudXMLParser
					.getInstance(false);
			if (tpCloudXmlParser != null) {
				tpCloudXmlParser
						.tpcloudStartStage(TPCloudXMLParser.TPCloudStage.FinalStage);
			}
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}
	/**
	 * Speech-to-text callbacks from Tp4Fragment are handed straight to the SttView from the
	 * layout.
	 */
	@Override
	public void onStartStt(NetLinxManager netLinxManager) {
		sttView.show(netLinxManager);
	}
	@Override
	public void onStopStt(NetLinxManager netLinxManager) {
		sttView.stopListening();
	}
	@Override
	public void onCancelStt(NetLinxManager netLinxManager) {
		sttView.cancel();
	}
}
