package com.weltero.tpc;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.os.Looper;

import com.weltero.tpc.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void showsDemo() throws Exception {
        robolectric.Host.setUp();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        robolectric.Host.runUntil(() -> a.getFragmentManager().findFragmentByTag("Tp4Fragment") != null, 20000);
        Fragment f = a.getFragmentManager().findFragmentByTag("Tp4Fragment");
        assertNotNull(f);
    }
}
