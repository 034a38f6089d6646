/*
 * Switches the panel between sleeping and awake while the manager is running. Sleeping sets the
 * brightness to 0, hides the fragment's layout and sends the project's sleep string on port 1.
 * Waking restores the brightness, shows the layout and sends the wake-up string. start wakes the
 * panel, and the isRunning and isSleeping flags make repeated calls to sleep or wakeUp do nothing.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.tp4.model.Tp4Project;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EnergyManager implements Manager {

    /**
     * Atomic so that only one caller of start or stop wins the transition.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private final Tp4Project tp4Project;
    private final BrightnessManager brightnessManager;
    private final NetLinxManager netLinxManager;
    private final Tp4Fragment tp4Fragment;
    /**
     * Begins true so the wakeUp triggered by start does its full work.
     */
    private boolean isSleeping = true;
    
    public EnergyManager(Tp4Fragment tp4Fragment) {
        tp4Project = tp4Fragment.tp4Project;
        brightnessManager = tp4Fragment.brightnessManager;
        netLinxManager = tp4Fragment.netLinxManager;
        this.tp4Fragment = tp4Fragment;
    }
    
    @Override
    public void start(Context context) {
        // The flag is set before wakeUp because wakeUp checks it and does nothing while not
        // running.
        if (isRunning.compareAndSet(false, true)) {
            wakeUp();
        }
    }

    @Override
    public void stop() {
        // Only the call that flips the flag from true to false goes on to the sleep call.
        if (isRunning.compareAndSet(true, false)) {
            sleep();
        }
    }

    public void sleep() {
        // Acts only when running and awake, so a second sleep call is a no-op.
        if (isRunning.get() && !isSleeping) {
            isSleeping = true;
            brightnessManager.setBrightness(0);
            // The layout is read at call time and may be null, in which case only the brightness
            // changes and the string is sent.
            FrameLayout layout = tp4Fragment.layout;
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }

            // Nothing is sent when the project defines no sleep string.
            if (!TextUtils.isEmpty(tp4Project.sleepString)) {
                netLinxManager.sendString((short) 1, tp4Project.sleepString);
            }
        }
    }

    public void wakeUp() {
        // Acts only when running and asleep, so a second wakeUp call is a no-op.
        if (isRunning.get() && isSleeping) {
            isSleeping = false;
            brightnessManager.restoreBrightness();
            FrameLayout layout = tp4Fragment.layout;
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }

            // Nothing is sent when the project defines no wake-up string.
            if (!TextUtils.isEmpty(tp4Project.wakeupString)) {
                netLinxManager.sendString((short) 1, tp4Project.wakeupString);
            }
        }
    }

}
