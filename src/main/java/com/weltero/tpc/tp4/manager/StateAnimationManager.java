/*
 * Drives button state animations for ButtonModel objects, keeping one StateAnimator per button in
 * a map keyed by parent and id so repeated lookups reuse the same animator and its repeat
 * bookkeeping. Each StateAnimator owns an ObjectAnimator that writes an int "stateIndex" back into
 * itself, and setStateIndex forwards each value, optionally remapped through a small table, to the
 * model. The public animate method turns a command (from state, to state, duration) plus the
 * button's auto-repeat flag, feedback mode and channel state into an immediate state change, a
 * one-shot sweep, a sweep that springs back after a delay, or an endless repeat. Listeners and
 * delayed runnables on the application handler finish each sweep by restarting it or restoring a
 * stored stop state, and shutDown ends an alternating repeat and drops any channel-supplied
 * timing.
 */
package com.weltero.tpc.tp4.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.Feedback;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * start only sets the running flag; stop cancels every animator without end callbacks and empties
 * the map, so the next getStateAnimator call builds a new animator.
 */
public class StateAnimationManager implements Manager {

    /**
     * Keyed by a long with the model's parent in the upper 32 bits and its id OR-ed into the lower
     * bits.
     */
    private final TreeMap<Long, StateAnimator> stateAnimators = new TreeMap<Long, StateAnimator>();
    /**
     * Only gates stop: calling stop before start, or twice, leaves the map untouched.
     */
    private boolean isRunning;

    @Override
    public void start(Context context) {
        if (!isRunning) {
            isRunning = true;
        }
    }

    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
            for (StateAnimator stateAnimator : stateAnimators.values()) {
                stateAnimator.clearAnimation();
            }
            stateAnimators.clear();
        }
    }

    public StateAnimator getStateAnimator(ButtonModel model) {
        Long key = (((long) model.getParent()) << 32) | model.getId();
        StateAnimator stateAnimator = stateAnimators.get(key);
        // Created lazily on first request; the same instance is returned until stop clears the
        // map.
        if (stateAnimator == null) {
            stateAnimator = new StateAnimator(model);
            stateAnimators.put(key, stateAnimator);
        }
        return stateAnimator;
    }

    /**
     * One ObjectAnimator is reconfigured for every command rather than replaced, so listeners are
     * removed and the animator cancelled before each reuse.
     */
    public static class StateAnimator {

        private final ButtonModel model;
        private final ObjectAnimator animator;
        private final AnimatorListenerAdapter listener;
        private final AnimatorListenerAdapter repeatListener;
        private final Animator.AnimatorListener aniCommandListener;

        public StateAnimator(ButtonModel model) {
            this.model = model;
            // -1 lets the first animated value pass the equality check in setStateIndex, whatever
            // state it is.
            stateIndex = -1;
            animator = new ObjectAnimator();
            // The animator targets this object's "stateIndex" property, so each frame calls
            // setStateIndex(int) with the interpolated value.
            animator.setTarget(this);
            animator.setPropertyName("stateIndex");
            animator.setInterpolator(ModelsHelper.INTERPOLATOR);
            // Used for non-repeating timed sweeps; it only tracks whether a sweep is running.
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isRunning = false;
                }
            };
            // Used for repeating sweeps: after each end it waits repeatStartDelay, then replays
            // the same values or, once stopRepeat has cleared isRepeating, puts repeatStopState on
            // the model.
            repeatListener = new AnimatorListenerAdapter() {
                private Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (isRepeating) {
                            animator.start();
                        } else {
                            isRunning = false;
                            StateAnimator.this.model.setStateIndex(repeatStopState);
                        }
                    }
                };

                @Override
                public void onAnimationStart(Animator animator) {
                    isRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Android's cancel also reports an end to listeners, which is why callers
                    // remove listeners before cancelling when no restart is wanted.
                    Application.getHandler().postDelayed(runnable, repeatStartDelay);
                }
            };
            // For sweeps that spring back: after the end, whether reported by the animator or
            // called directly by animate, it waits repeatStartDelay and sets repeatStopState, read
            // when the runnable runs rather than when it is posted.
            aniCommandListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isRunning = false;
                    Application.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            model.setStateIndex(repeatStopState);
                        }
                    }, repeatStartDelay);
                }
            };
        }

        /**
         * Last value received from the animator, which is an index into states while the remap
         * table is in use, not necessarily the model's state.
         */
        private int stateIndex;

        public void setStateIndex(int stateIndex) {
            // Negative values and repeats of the current value are dropped; callers reset the
            // field to -1 to force the next value through.
            if (stateIndex >= 0 && this.stateIndex != stateIndex) {
                this.stateIndex = stateIndex;
                // With states [5, 2], animator value 0 shows state 5 and 1 shows state 2; with an
                // empty table, or a value beyond its size, the value is passed on unchanged.
                int computedIndex = states.size() > stateIndex ? states.get(stateIndex) : stateIndex;
                model.setStateIndex(computedIndex);
            }
        }

        /**
         * Deferred to the application handler; startState becomes the state restored when a repeat
         * ends.
         */
        private void animate(final int startState, final int endState, final int time, final boolean isRepeating) {
            Application.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    StateAnimator.this.isRepeating = isRepeating;
                    repeatStopState = startState;

                    Logger.d("Btn %s start %s stop %s duration %s", model.getName(), startState, endState, time);

                    animator.cancel();

                    if (time > 0) {
                        animator.setIntValues(startState, endState);
                        animator.setDuration(time);
                        animator.removeAllListeners();
                        // Only one listener is attached at a time, chosen by isRepeating.
                        animator.addListener(isRepeating ? repeatListener : listener);
                        animator.start();
                    } else {
                        // Если нет времени анимации, устанавливаем состояние моментально
                        model.setStateIndex(endState);
                    }
                }
            });
        }


        /**
         * Clears the repeat flag and stop state before cancelling, so a repeat runnable that still
         * fires restores the first state instead of restarting.
         */
        public void disableAnimation() {
            int firstState = model.getFirstStateIndex();
            isRepeating = false;
            repeatStopState = firstState;
            animator.cancel();
            model.setStateIndex(firstState);
        }



        /**
         * Listeners go before cancel so no end callback posts a restart or restore; resetting
         * blinkStartState lets the next down sweep use its own target.
         */
        private void clearAnimation() {
            isRepeating = false;
            isRunning = false;
            blinkStartState = -1;
            animator.removeAllListeners();
            animator.cancel();
        }

        /**
         * With an up time of 1000 ms, 10 states, f = 2 and t = 6, d is 5, the per-state delay is
         * 100 ms and the sweep lasts 500 ms. A channel-supplied duration replaces the model's up
         * time and is marked applied so shutDown can discard it.
         */
        public void animateWithUpTime(int f, int t, boolean isRepeating) {

            int d = Math.abs(t - f) + 1;
            int c = model.getStateCount();
            int t2 = model.getAnimTimeUp();
            if (this.timeForChannelOn > -1) {
                timeForChannelApplied = true;
                t2 = this.timeForChannelOn;
            }

            // One state's share of the time, used as the pause before a repeat restarts or the
            // stop state is restored.
            repeatStartDelay = t2 / c;
            t2 = (t2 * d) / c;
            animate(f, t, t2, isRepeating);
        }

        public void animateWithDownTime(int f, int t, boolean isRepeating) {
            // A positive value set by the blink branch of animate replaces the requested end
            // state; 0 or -1 leaves t unchanged.
            if (blinkStartState > 0) {
                t = blinkStartState;
            }
            int d = Math.abs(t - f) + 1;
            int c = model.getStateCount();
            // Same scaling as the up sweep, always from the model's down time with no channel
            // override.
            int t2 = (model.getAnimTimeDown() * d) / c;
            repeatStartDelay = model.getAnimTimeDown() / c;
            animate(f, t, t2, isRepeating);
        }

        /**
         * Read by repeatListener's runnable after every cycle; stopRepeat and prolongRepeat flip
         * it so the current cycle finishes and the next is skipped or kept.
         */
        private boolean isRepeating;

        public boolean isRunningAnimation() {
            return isRunning;
        }

        /**
         * Set by listeners on start and cleared on end or by explicit resets; animate uses it to
         * decide whether a release cuts short a sweep in progress.
         */
        private boolean isRunning;

        public void stopRepeat() {
            isRepeating = false;
        }

        public void prolongRepeat() {
            isRepeating = true;
        }

        // -1: no timed auto repeat command recorded
        // 0: last timed command ran from a higher to a lower state
        // 1: last timed command ran from a lower (or equal) to a higher state
        private int repeatDirection = -1;
        private int repeatStopState; // state set when the repeat ends
        /**
         * Duration of the last timed auto-repeat command, or -1; with repeatDirection it lets a
         * later untimed command finish or reverse that sweep.
         */
        private int repeatTime = -1;
        private int repeatStartDelay;
        /**
         * Non-empty only during the two-state alternation in animate; shutDown uses its size to
         * detect that mode.
         */
        private final ArrayList<Integer> states = new ArrayList<Integer>();

        /**
         * -1 unset, 0 after an untimed blink command, or the last state index so the next down
         * sweep ends there.
         */
        private int blinkStartState = -1;

        /**
         * Caches the fragment's channel manager, records a channel duration override, then takes
         * one branch: repeat while on, a timed sweep, the end of an earlier timed auto-repeat
         * sweep, or a direct jump to t.
         */
        public void animate(int f, int t, int d, Tp4Fragment fragment) {
            if (channelManager == null && fragment != null)
                channelManager = fragment.channelManager;
            // A timed command on an auto-repeat button whose channel is on makes d the up time for
            // later animateWithUpTime calls until shutDown discards it.
            if ((d > 0) && model.isAutoRepeat() &&
                    model.hasChannel() &&
                    (model.getChannelPort() > 0) &&
                    channelManager.getChannel(model.getChannelPortCode())) {
                this.timeForChannelOn = d;
            }

            blinkStartState = -1;
            states.clear();
            // cleared by every branch that sets the state itself
            boolean jumpToEnd = true;
            model.setWasCommandANI(true);
            boolean repeatWhileOn = false;
            // A timed command records direction and duration so a later untimed command (d <= 0)
            // is read as its release.
            if (model.isAutoRepeat()) {
                if (f > t) {
                    if (d > 0) {
                        repeatDirection = 0;
                        repeatTime = d;
                    }
                } else if (d > 0) {
                    repeatDirection = 1;
                    repeatTime = d;
                }
                // ON repeats unconditionally; CHANNEL, INVERT and BLINK repeat only while the
                // fragment's channel is on.
                switch (model.getFeedback()) {
                    case ON:
                        repeatWhileOn = true;
                        break;
                    case CHANNEL:
                    case INVERT:
                    case BLINK:
                        if (model.hasChannel() &&
                                (model.getChannelPort() > 0) &&
                                fragment.channelManager.getChannel(model.getChannelPortCode()))
                            repeatWhileOn = true;
                        break;
                    default:
                        break;
                }
            }
            if (repeatWhileOn) {
                repeatStopState = f;
                repeatStartDelay = 0;
                // Removing listeners before cancel stops the previous sweep's end callbacks from
                // overriding the new command.
                animator.removeAllListeners();
                animator.cancel();
                if (d > 0) {
                    jumpToEnd = false;
                    // A downward or equal timed command on non-INVERT feedback sweeps up to the
                    // last state once; otherwise f to t repeats.
                    if ((f >= t) && (model.getFeedback() != Feedback.INVERT))
                        animateWithUpTime(f, model.getLastStateIndex(), false);
                    else
                        animateWithUpTime(f, t, true);
                } else if ((f >= t) && (model.getFeedback() != Feedback.INVERT)) {
                    jumpToEnd = false;
                    switch (model.getFeedback()) {
                        case BLINK:
                            blinkStartState = model.getLastStateIndex();
                            break;
                        default:
                            break;
                    }
                    animateWithUpTime(t, model.getLastStateIndex(), false);
                } else {
                    // BLINK resets the flags and leaves the direct jump to t.
                    switch (model.getFeedback()) {
                        case BLINK:
                            isRunning = false;
                            isRepeating = false;
                            blinkStartState = 0;
                            break;
                        default: {
                            // With f = 3 and t = 7, states becomes [3, 7] and the animator runs 0
                            // to 1, showing 3 then 7; with an up time of 800 ms and 4 states each
                            // run lasts 200 ms and repeatListener restarts it after another 200 ms
                            // until stopRepeat.
                            jumpToEnd = false;
                            // alternate between the two states
                            states.add(f);
                            states.add(t);
                            int c = model.getStateCount();
                            int t2 = model.getAnimTimeUp() / c;
                            repeatStartDelay = t2;
                            isRepeating = true;
                            animator.setIntValues(0, 1);
                            animator.setDuration(t2);
                            animator.addListener(repeatListener);
                            animator.start();
                            break;
                        }
                    }
                }
            } else if (d > 0) {
                repeatStopState = f;
                repeatStartDelay = 0;
                animator.removeAllListeners();
                animator.cancel();
                isRepeating = false;
                animator.setIntValues(f, t);
                animator.setDuration(d);
                if (model.isAutoRepeat()) {
                    jumpToEnd = false;
                    // A non-INVERT downward command becomes an upward sweep: f = 3, last state 9,
                    // d = 600 and 10 states give 6 * 600 / 10 = 360 ms, passed to the deferred
                    // overload.
                    if ((f >= t) && (model.getFeedback() != Feedback.INVERT)) {
                        t = model.getLastStateIndex();
                        animate(f, t, (t - f) * d / model.getStateCount(), isRepeating);
                    } else {
                        // Otherwise the sweep springs back: f = 1, t = 4, d = 800 gives a 200 ms
                        // delay before aniCommandListener restores f.
                        repeatStartDelay = d / (Math.abs(t - f) + 1);
                        animator.addListener(aniCommandListener);
                        animator.start();
                    }
                } else {
                    // Buttons without auto-repeat run the sweep and stay on t, with no listener.
                    jumpToEnd = false;
                    animator.start();
                }
            } else if (model.isAutoRepeat() && (repeatDirection != -1) && (repeatTime > 0)) {
                if (repeatDirection == 0) {
                    // Same direction again: except for ON and INVERT, restart from t to the last
                    // state; resetting stateIndex keeps the first value from being dropped.
                    if (f > t) {
                        repeatStopState = f;
                        animator.removeAllListeners();
                        animator.cancel();
                        switch (model.getFeedback()) {
                            case ON:
                            case INVERT:
                                break;
                            default: {
                                jumpToEnd = false;
                                int from = t;
                                t = model.getLastStateIndex();
                                stateIndex = -1;
                                animator.setIntValues(from, t);
                                animator.addListener(aniCommandListener);
                                animator.start();
                                break;
                            }
                        }
                    } else {
                        // Clearing the record makes the next untimed command jump directly.
                        repeatDirection = repeatTime = -1;
                        switch (model.getFeedback()) {
                            case ON:
                            case INVERT:
                                break;
                            default: {
                                repeatStopState = f;
                                jumpToEnd = false;
                                // A running sweep is cut short at t and the spring-back triggered
                                // by calling the end callback directly; an idle animator gets it
                                // only if aniCommandListener is still attached, otherwise f is set
                                // at once.
                                if (isRunning) {
                                    animator.removeAllListeners();
                                    animator.cancel();
                                    model.setStateIndex(t);
                                    repeatStartDelay = (int) animator.getDuration() / model.getStateCount();
                                    aniCommandListener.onAnimationEnd(animator);
                                } else {
                                    ArrayList<Animator.AnimatorListener> listeners = animator.getListeners();
                                    if ((listeners == null) || !listeners.contains(aniCommandListener))
                                        model.setStateIndex(repeatStopState); // return to start state
                                    else
                                        aniCommandListener.onAnimationEnd(animator);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // Acts only while the upward sweep is running; an idle animator falls through
                    // to the direct jump to t.
                    if (f > t) {
                        if (isRunning) {
                            animator.removeAllListeners();
                            animator.cancel();
                            switch (model.getFeedback()) {
                                case ON:
                                    break;
                                // INVERT sets t now and schedules the last state as the one to
                                // restore.
                                case INVERT:
                                    repeatDirection = repeatTime = -1;
                                    jumpToEnd = false;
                                    model.setStateIndex(t);
                                    repeatStopState = model.getLastStateIndex();
                                    repeatStartDelay = (int) animator.getDuration() / model.getStateCount();
                                    aniCommandListener.onAnimationEnd(animator);
                                    break;
                                default: {
                                    jumpToEnd = false;
                                    int from = t;
                                    t = model.getLastStateIndex();
                                    stateIndex = -1;
                                    animator.setIntValues(from, t);
                                    animator.addListener(aniCommandListener);
                                    animator.start();
                                    break;
                                }
                            }
                        }
                    } else {
                        // While running, any feedback but ON sets t and springs back to f after
                        // one state's delay.
                        if (isRunning) {
                            repeatDirection = repeatTime = -1;
                            switch (model.getFeedback()) {
                                case ON:
                                    break;
                                default: {
                                    repeatStopState = f;
                                    jumpToEnd = false;
                                    animator.removeAllListeners();
                                    animator.cancel();
                                    model.setStateIndex(t);
                                    repeatStartDelay = (int) animator.getDuration() / model.getStateCount();
                                    aniCommandListener.onAnimationEnd(animator);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Listeners go before cancel so the jump is not followed by a restart or restore from
            // an interrupted sweep.
            if (jumpToEnd) {
                animator.removeAllListeners();
                animator.cancel();
                model.setStateIndex(t);
            }
        }

        /**
         * Drops the channel duration if the channel is now off, ends an active two-state
         * alternation and, for ON and CHANNEL, replaces it with an up sweep across all states.
         * animateWithUpTime reads the override synchronously, so clearing it in the last block
         * affects only later sweeps.
         */
        public void shutDown() {
            if ((this.timeForChannelOn > -1) &&
                    !channelManager.getChannel(model.getChannelPortCode())) {
                this.timeForChannelApplied = false;
                this.timeForChannelOn = -1;
            }
            if (states.size() != 0) {
                clearAnimation();
                states.clear();
                model.setWasCommandANI(false);
                switch (model.getFeedback()) {
                    case ON:
                    case CHANNEL: {
                        animateWithUpTime(model.getFirstStateIndex(), model.getLastStateIndex(),
                                model.isAutoRepeat());
                        break;
                    }
                    default:
                        break;
                }
            }
            if (this.timeForChannelApplied) {
                this.timeForChannelApplied = false;
                this.timeForChannelOn = -1;
            }

        }

        /**
         * Taken from the first fragment passed to animate and reused by shutDown.
         */
        private ChannelManager channelManager = null;
        private boolean timeForChannelApplied = false;
        /**
         * -1 when unset; otherwise the up time in ms that animateWithUpTime uses instead of the
         * model's.
         */
        private int timeForChannelOn = -1;

    }

}
