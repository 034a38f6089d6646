/*
 * With the lock enabled, starts MainActivity, pauses it and then fires its scheduled alarm by
 * hand. While no task of the app is reported, the alarm relaunches MainActivity. Once a task with
 * MainActivity on top is reported, the alarm starts ClearDisableActivity, which must finish on its
 * own.
 */
package com.weltero.tpc.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.lockout.ClearDisableActivity;
import com.weltero.tpc.fragments.Tp4Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

import robolectric.Host;

@RunWith(RobolectricTestRunner.class)
public class OnAlarmReceiverTest {

    /** Sends the alarm as the AlarmManager does each second. */
    private static boolean tick(PendingIntent alarm) {
        // Returns true so the call can lead a && condition, firing the alarm once on each poll.
        try {
            alarm.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    @Test
    public void whilePausedTheAlarmBringsMainActivityBackAndClearDisableActivityFinishes() {
        Context app = RuntimeEnvironment.getApplication();
        // The lock key is set before Host.setUp and the activity start, so that the alarm is
        // scheduled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_TPC_lock), true).commit();
        Host.setUp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.runUntil(() -> main.get().getFragmentManager().findFragmentById(R.id.main_container) instanceof Tp4Fragment, 30000);
        main.pause();
        // The PendingIntent of the next alarm, taken from the AlarmManager shadow instead of
        // waiting for it to fire.
        PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation;

        // No task of this app is reported (an empty list), so another app is in front. The
        // receiver relaunches at most once per 5 s.
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Ticking on each poll for up to 10 s lets the 5 s relaunch limit pass.
        assertTrue(Host.runUntil(() -> tick(alarm) && shadowApp.peekNextStartedActivity() != null, 10000));
        Intent front = shadowApp.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());

        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.topActivity = new ComponentName(app, MainActivity.class);
        // The task list now has MainActivity on top, so the app counts as in front for the next
        // ticks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(ours));
        assertTrue(Host.runUntil(() -> tick(alarm) && shadowApp.peekNextStartedActivity() != null, 3000));
        Intent clear = shadowApp.getNextStartedActivity();
        assertEquals(ClearDisableActivity.class.getName(), clear.getComponent().getClassName());
        // Built with the intent the receiver started, so the activity sees exactly what the alarm
        // sent.
        ClearDisableActivity activity = Robolectric.buildActivity(ClearDisableActivity.class, clear).setup().get();
        assertTrue(Host.runUntil(activity::isFinishing, 3000));
    }
}
