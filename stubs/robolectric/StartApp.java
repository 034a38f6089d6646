/*
 * The start command: runs the app in Robolectric (its host here) as Android would, the
 * Application of the manifest and then the launcher activity, and keeps the main looper turning
 * for run.seconds (default 10), so that the other stand-ins in stubs/ can talk to it; with
 * -Dstarts=2 the activity is closed and started again in the same process, as a user's second
 * start, which loads the project from its cache. Settings
 * come from the command line as preference values: -Dpref.<key>=<value> (true/false are stored
 * as booleans, anything else as a string). At the end of each start it writes a PNG of the screen
 * (target/screen.png, or -Dscreen=<file>); the app's log goes to standard output. Not part of the
 * test suite: see the README for the command.
 */
package robolectric;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.weltero.tpc.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h520dp-land-mdpi")
public class StartApp {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = e.getKey().toString();
            if (key.startsWith("pref.")) {
                String value = e.getValue().toString();
                if (value.equals("true") || value.equals("false")) {
                    editor.putBoolean(key.substring(5), Boolean.parseBoolean(value));
                } else {
                    editor.putString(key.substring(5), value);
                }
            }
        }
        editor.commit();
        Host.setUp("10700");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String file = System.getProperty("screen", "target/screen.png");
        for (int start = Integer.getInteger("starts", 1); start > 0; start--) {
            ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class, launcher).setup();
            Host.runUntil(() -> false, Long.getLong("run.seconds", 10) * 1000);
            View root = controller.get().getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (start > 1) {
                controller.pause().stop().destroy();
            }
        }
        System.out.println("Screen written to " + file);
    }
}
