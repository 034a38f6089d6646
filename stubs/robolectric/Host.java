/*
 * The host's part that Robolectric (the app's host here) leaves to its caller: a service that
 * the app binds is created for real and handed to the binding, media players take any sound
 * (as a device's media engine would), and the main looper is turned while the app's background
 * work runs. Used by the tests and by StartApp.
 */
package robolectric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.weltero.tpc.services.TpcontrolService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

public final class Host {
    private Host() {
    }

    /** Unless a test sets a transfer port, the app's transfer servers take free ports. */
    public static void setUp() {
        setUp("0");
    }

    /** Where the transfer port is still the app's default (10700), it becomes the given port. */
    static void setUp(String port) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        if (preferences.getString("tptPort", "10700").equals("10700")) {
            preferences.edit().putString("tptPort", port).commit();
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application app = RuntimeEnvironment.getApplication();
        TpcontrolService service = Robolectric.buildService(TpcontrolService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TpcontrolService.class), service.onBind(null));
    }

    /** Turns the main looper until the condition holds or the time is up; true if it holds. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
