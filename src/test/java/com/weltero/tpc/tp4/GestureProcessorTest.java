/*
 * Drives the panel's GestureProcessor on Robolectric, with shake readings from a shadow
 * accelerometer and touch events dispatched to the fragment's layout. The shake test checks that a
 * shake shows the popup Shaken, that a later shake is ignored until a touch reaches the layout,
 * and that the touch lets the next shake through. Real sleeps of over a second keep shakes apart,
 * since shakes closer together count as one. The multi-touch test sends a sequence whose first
 * finger is lifted, and it passes as long as dispatching throws nothing.
 */
package com.weltero.tpc.tp4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.manager.PanelValuesTest;
import com.weltero.tpc.tp4.view.Popup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import robolectric.Host;

@RunWith(RobolectricTestRunner.class)
public class GestureProcessorTest {

    /**
     * Searches the view tree depth first for a Popup whose model has the given name; for a view
     * that is not a ViewGroup the loop ends at once.
     */
    private static boolean shown(View view, String name) {
        if (view instanceof Popup && ((Popup) view).getModel().getName().equals(name)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }

    /** Three strong accelerometer readings with the direction changing, back to back. */
    private static void shake(SensorManager sensors, Sensor accelerometer) {
        for (float x : new float[] {20, -20, 20}) {
            // Each reading is stamped with the current elapsed-realtime clock, so the three arrive
            // within a moment of each other.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, 0, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
        // Idling the main looper runs the work the listener posted, such as showing a popup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShakePressesThePagesShakeButtonAndTheNextShakeWaitsForATouch() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added to the shadow manager before the panel starts, so the fragment finds
        // an accelerometer to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        // Gestures are switched on in the default preferences before startup, and commit writes
        // them at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isGesturesSupported", true).commit();
        Tp4Fragment fragment = PanelValuesTest.startWithPanel();
        assertTrue(shadowOf(sensors).hasListener(fragment.gestureProcessor, accelerometer));

        // External button 39 of page Main shows popup Shaken.
        shake(sensors, accelerometer);
        assertTrue(shown(fragment.getView(), "Shaken"));

        // The next shake, a second later (shakes closer together are one), is cancelled until
        // a touch reaches the gesture processor.
        fragment.popupManager.hidePopup("Shaken");
        // Hiding may not remove the popup at once, so the test waits up to five seconds for it to
        // go.
        assertTrue(Host.runUntil(() -> !shown(fragment.getView(), "Shaken"), 5000));
        Thread.sleep(1100);
        shake(sensors, accelerometer);
        assertFalse(shown(fragment.getView(), "Shaken"));

        long now = SystemClock.uptimeMillis();
        fragment.layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 400, 0));
        // A tap at (400, 400): down, then up 50 ms later with the same down time.
        fragment.layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 400, 400, 0));
        Thread.sleep(1100);
        shake(sensors, accelerometer);
        assertTrue(shown(fragment.getView(), "Shaken"));
    }

    @Test
    public void twoFingersLeftAfterTheFirstIsLiftedAreRead() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isGesturesSupported", true).commit();
        Tp4Fragment fragment = PanelValuesTest.startWithPanel();

        // Fingers 0, 1 and 2 go down, finger 0 is lifted, and fingers 1 and 2 move.
        int[][] ids = {{0}, {0, 1}, {0, 1, 2}, {0, 1, 2}, {1, 2}};
        // The pointer index sits in the action's index bits, so the second and third events put
        // down the pointers at index 1 and index 2.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_MOVE};
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < ids.length; i++) {
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids[i].length];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids[i].length];
            for (int j = 0; j < ids[i].length; j++) {
                properties[j] = new MotionEvent.PointerProperties();
                properties[j].id = ids[i][j];
                coords[j] = new MotionEvent.PointerCoords();
                // Each finger sits on its own x: 200, 300 and 400 for ids 0, 1 and 2.
                coords[j].x = 200 + 100 * ids[i][j];
                coords[j].y = 300;
            }
            // Events are 10 ms apart and marked as touchscreen input. The remaining arguments give
            // zero or one for meta state, button state, x and y precision, device, edge flags and
            // flags.
            fragment.layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, actions[i], ids[i].length,
                    properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }
}
