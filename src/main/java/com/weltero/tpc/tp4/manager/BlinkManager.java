package com.weltero.tpc.tp4.manager;

import android.content.Context;

import com.weltero.tpc.tp4.controller.GeneralButtonController;
import com.weltero.tpc.tp4.model.Tp4Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BlinkManager class
 */

public final class BlinkManager implements Manager {

    /**
     * List of managed buttons
     */
    private final List<GeneralButtonController> managedButtons = Collections.synchronizedList(new ArrayList<GeneralButtonController>());

    /**
     * List of blinking buttons
     */
    private final List<GeneralButtonController> blinkingButtons = Collections.synchronizedList(new ArrayList<GeneralButtonController>());

    /**
     * Blink value
     */
    private final AtomicBoolean channelValue = new AtomicBoolean(false);

    /**
     * Scheduled future, animation of blinking
     */
    private ScheduledFuture<?> scheduledFuture = null;

    /**
     * Runnable is action that will be executed by the thread
     */
    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            // Each tick copies managedButtons into blinkingButtons, so an attach or detach during
            // the tick does not change the list being iterated.
            blinkingButtons.clear();
            blinkingButtons.addAll(managedButtons);
            // All buttons receive the same value on a tick. The value starts at false, so the very
            // first tick sends true.
            final boolean nextChannelValue = !channelValue.get();
            channelValue.set(nextChannelValue);
            for (int i = 0; i < blinkingButtons.size(); i++) {
                final GeneralButtonController generalButtonController = blinkingButtons.get(i);
                generalButtonController.executeBlink(nextChannelValue);
            }
        }
    };

    /**
     * isRunning boolean variable, for managers that are running on the
     * resumed or stopped application state.
     */
    private boolean isRunning = false;

    /**
     * ScheduledThreadPoolExecutor object is used for scheduled tasks
     */
    private final ScheduledThreadPoolExecutor executor;

    /**
     * Integer value that represents the blink rate between two consecutive toggling channels.
     */
    private final int period;

    /**
     * Creates a new instance of {@code BlinkManager}
     *
     * @param tp4Project TP4 project data
     * @param executor   ScheduledThreadPoolExecutor object
     */

    public BlinkManager(Tp4Project tp4Project, ScheduledThreadPoolExecutor executor) {
        this.executor = executor;
        //convert blink rate to milliseconds
        period = tp4Project.feedbackBlinkRate * 100;
    }

    /**
     * Enables BlinkManager on application start.
     */
    @Override
    public void start(Context context) {
        isRunning = true;
    }

    /**
     * Stops the animation and clears all objects from the container.
     */
    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
            stopAnimation();
            // Stopping cancels the task before dropping the buttons, so a restart begins with an
            // empty list.
            managedButtons.clear();
        }
    }

    /**
     * Adds the button to the collection list.
     *
     * @param controller controller of the button
     */

    public void attach(GeneralButtonController controller) {
        if (!managedButtons.contains(controller)) {
            managedButtons.add(controller);
            startAnimation();
        }
    }

    /**
     * Check if the animation is already triggered, otherwise it initiates it.
     */

    private void startAnimation() {
        // At most one task is scheduled at a time. Since period is a multiple of 100, a blink rate
        // of 0 or below never schedules blinking. The initial delay of 0 makes the first toggle
        // immediate.
        if (scheduledFuture == null && period > 1) {
            scheduledFuture = executor.scheduleAtFixedRate(animator, 0, period, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Removes the button from the collection list.
     *
     * @param controller controller of the button
     */

    public void detach(GeneralButtonController controller) {
        if (managedButtons.contains(controller)) {
            managedButtons.remove(controller);
            // The task runs only while buttons are attached. The last detach cancels it, and the
            // next attach restarts it.
            if (managedButtons.isEmpty()) {
                stopAnimation();
            }
        }
    }

    /**
     * Stops the animation
     */

    private void stopAnimation() {
        if (scheduledFuture != null) {
            // cancel(false) lets a running tick finish instead of interrupting it inside
            // executeBlink.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

}
