/*
 * Keeps one shared LevelInfo per port code, created on first lookup and dropped on stop, and
 * animates each level toward a target value. Callers either set values directly, give an absolute
 * target with range and up and down times, which plays as one ValueAnimator run timed by distance,
 * or start relative stepping, which chains one short run per step. Each change reaches the
 * registered LevelChangeListeners and, when the port code has a nonzero port and code,
 * NetLinxManager.sendLevel. Values from setValueFromMaster and resets go only to listeners.
 */
package com.weltero.tpc.tp4.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

import com.weltero.tpc.Application;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.LevelHelper;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.HashSet;
import java.util.TreeMap;

public final class LevelManager implements Manager, PortCodeConstants {
    /**
     * Cache keyed by port code; being a TreeMap with natural ordering, a null key throws
     * NullPointerException.
     */
    private final TreeMap<Integer, LevelInfo> levels = new TreeMap<>();
    private final NetLinxManager netLinxManager;
    private boolean isRunning;

    public LevelManager(final NetLinxManager netLinxManager) {
        this.netLinxManager = netLinxManager;
    }

    @Override
    public void start(final Context context) {
        // The context is not used; start only enables the clearing done by stop.
        isRunning = true;
    }

    @Override
    public void stop() {
        if(isRunning) {
            isRunning = false;
            // After this, lookups build new LevelInfo objects starting at 0, while callers that
            // kept old instances still hold the dropped ones.
            levels.clear();
        }
    }

    public LevelInfo getAuxLevelInfo(final ButtonModel buttonModel) {
        // Without an aux level the result is a fresh LevelInfo that is not cached, so it shares no
        // value or listeners with other callers.
        return buttonModel.hasAuxLevel() ? getLevelInfo(buttonModel.getAuxLevelPortCode()) : new LevelInfo(buttonModel.getAuxLevelPortCode());
    }

    /**
     * Repeated calls with the same port code return the same instance, so listeners and animation
     * state are shared per port code.
     */
    public LevelInfo getLevelInfo(final Integer portCode) {
        LevelInfo levelInfo = levels.get(portCode);

        if(null == levelInfo) {
            levelInfo = new LevelInfo(portCode);
            levels.put(portCode, levelInfo);
        }

        return levelInfo;
    }

    public LevelInfo getLevelInfo(final ButtonModel buttonModel) {
        // Same as the aux variant: a button without a level gets an uncached, private LevelInfo.
        return buttonModel.hasLevel() ? getLevelInfo(buttonModel.getLevelPortCode()) : new LevelInfo(buttonModel.getLevelPortCode());
    }

    public void resetNlManagedValues() {
        for(final Integer portCode : levels.keySet()) {
            final short port = ModelsHelper.getPort(portCode);
            final short code = ModelsHelper.getCode(portCode);

            // Entries whose port or code is zero are left untouched.
            if(0 == port || 0 == code) {
                continue;
            }

            final LevelInfo levelInfo = levels.get(portCode);

            if(null != levelInfo) {
                // Sets the value to 0 and notifies listeners, with nothing sent to NetLinxManager.
                levelInfo.resetValue();
            }
        }
    }

    public interface LevelChangeListener {
        public void onLevelChange(final Integer portCode, final int level);
    }

    public class LevelInfo {
        private final static int DIRECTION_STATIC = 0;
        private final static int DIRECTION_INCREASING = 1;
        private final static int DIRECTION_DECREASING = -1;
        private boolean isNoSetupPort = false;
        private final Integer portCode;
        /**
         * Current level as reported to listeners; targetValue is the end point of the running
         * animation or step.
         */
        private int value;
        private int targetValue;
        private int upTime;
        private int downTime;
        private int rangeLow;
        private int rangeHigh;
        /**
         * A nonzero stepTime and stepValue mark stepping mode; absolute animation clears both.
         */
        private int stepTime;
        private int stepValue;
        private final HashSet<LevelChangeListener> listeners = new HashSet<LevelChangeListener>();
        private final ValueAnimator animator = new ValueAnimator();
        /**
         * Sign of targetValue minus value, chosen when an animation starts; it selects upTime or
         * downTime for the duration.
         */
        private int direction = DIRECTION_STATIC;

        private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();

                // Only in absolute mode is the value clamped at the target, so an overshoot from
                // interpolation never reaches listeners. Stepping instead relies on normalizeLevel
                // to hold the value inside the range.
                if(0 == stepValue) {
                    if(DIRECTION_INCREASING == direction && value >= targetValue) {
                        value = targetValue;
                    } else if(DIRECTION_DECREASING == direction && value <= targetValue) {
                        value = targetValue;
                    }

                    if(value == targetValue) {
                        // cancel runs onAnimationEnd at once, before setValue below, so that
                        // listener may post a retry; by the time it runs the value equals the
                        // target and animate does nothing.
                        animator.cancel();
                    }
                }

                LevelInfo.this.setValue(LevelHelper.normalizeLevel(value, rangeLow, rangeHigh));
            }
        };

        private Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Covers a run that ended short of a target that moved while it played. Example:
                // running 0→100 and animateTo sets 150 in the same direction, so the run ends at
                // 100 and continues to 150. The restart is posted to the application handler
                // rather than started inside the end callback.
                if(value != targetValue) {
                    Application.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            animate(getAbsoluteAnimDuration());
                        }
                    });
                }
            }
        };

        private Animator.AnimatorListener relativeListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Each finished step posts the next one, so stepping goes on until the listeners
                // are removed or stepTime or stepValue becomes 0.
                Application.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        animateWithStep();
                    }
                });
            }
        };

        public LevelInfo(final Integer portCode) {
            this.portCode = portCode;
            // True only when both port and code are positive; it gates every sendLevel call.
            isNoSetupPort = ModelsHelper.getPort(portCode) > 0 && ModelsHelper.getCode(portCode) > 0;
            animator.setInterpolator(ModelsHelper.INTERPOLATOR);
            animator.addUpdateListener(updateListener);
            animator.addListener(animatorListener);
            // With only one value given, the animator starts from the current value, which is 0
            // here.
            animator.setIntValues(value);
        }

        public void addLevelChangeListener(final LevelChangeListener listener) {
            if(null != listener) {
                listeners.add(listener);
            }
        }

        private void fireLevelChangeEvent() {
            for(final LevelChangeListener levelChangeListener : listeners) {
                levelChangeListener.onLevelChange(portCode, value);
            }
        }

        public void removeLevelChangeListener(final LevelChangeListener listener) {
            if(null != listener) {
                listeners.remove(listener);
            }
        }

        public int getValue() {
            return value;
        }

        public void resetValue() {
            if(0 != value) {
                value = 0;
                fireLevelChangeEvent();
            }
        }

        /**
         * Updates and notifies listeners, but never calls sendLevel.
         */
        public void setValueFromMaster(final int newValue) {
            if(value != newValue) {
                value = newValue;
                fireLevelChangeEvent();
            }
        }

        /**
         * Same as setValue but without the resend at a range bound.
         */
        public void setFinalValue(final int newVal) {
            if(value != newVal) {
                value = newVal;

                if(isNoSetupPort) {
                    netLinxManager.sendLevel(portCode, newVal);
                }

                fireLevelChangeEvent();
            }
        }

        public void setValue(final int newValue) {
            if(value != newValue) {
                value = newValue;

                if(isNoSetupPort) {
                    netLinxManager.sendLevel(portCode, newValue);
                }

                fireLevelChangeEvent();
            } else if(isNoSetupPort && 0 < stepTime && 0 < stepValue) {
                // Stepping keeps reporting the level once it sits at a range bound
                if(newValue == rangeHigh || newValue == rangeLow) {
                    netLinxManager.sendLevel(portCode, newValue);
                }
            }
        }

        public void animateTo(final int newRangeLow, final int newRangeHigh, final int newUpTime, final int newDownTime, final int newTargetValue) {
            // A repeated call with the same target is ignored, even if the range or times differ.
            if(targetValue != newTargetValue) {
                boolean hasChanges = false;

                if(rangeLow != newRangeLow) {
                    rangeLow = newRangeLow;
                    // Narrowing the range clamps the current value into it without notifying
                    // listeners.
                    if(rangeLow > value) {
                        value = rangeLow;
                    }
                    hasChanges = true;
                }

                if(rangeHigh != newRangeHigh) {
                    rangeHigh = newRangeHigh;
                    if(rangeHigh < value) {
                        value = rangeHigh;
                    }
                    hasChanges = true;
                }

                if(upTime != newUpTime) {
                    upTime = newUpTime;
                    hasChanges = true;
                }

                if(downTime != newDownTime) {
                    downTime = newDownTime;
                    hasChanges = true;
                }

                final boolean wasStepping = 0 < stepTime && 0 != stepValue;
                stepTime = 0;
                stepValue = 0;
                targetValue = newTargetValue;
                final int tempDelta = targetValue - value;
                final int direction = Integer.signum(tempDelta);

                // If a run is going the same way with unchanged timing, it is left alone: a nearer
                // target is caught by the update listener and a farther one by the end listener.
                if(!animator.isRunning()) {
                    this.direction = direction;
                    animate(getAbsoluteAnimDuration());
                } else if(this.direction != direction || hasChanges || wasStepping) {
                    this.direction = direction;
                    animator.cancel();
                    animate(getAbsoluteAnimDuration());
                }
            }
        }

        private int getAbsoluteAnimDuration() {
            final int delta = rangeHigh - rangeLow;
            int result = 0;

            if(0 != delta) {
                switch (direction) {
                    case DIRECTION_DECREASING:
                        // Duration scales the full-range time by the fraction still to travel.
                        // Example: range 0..255, upTime 2000, value 0, target 128 gives
                        // 2000*128/255 = 1003 ms. The long cast keeps the product from overflowing
                        // int.
                        result = (int) (downTime * Math.abs(targetValue - (long) value) / delta);
                        break;
                    case DIRECTION_INCREASING:
                        result = (int) (upTime * Math.abs(targetValue - (long) value) / delta);
                        break;
                    default:
                        break;
                }
            }

            return result;
        }

        public void stopAnimation() {
            direction = DIRECTION_STATIC;
            // End listeners are removed before cancel, so cancelling does not post a restart or a
            // next step.
            animator.removeAllListeners();
            animator.cancel();
        }

        public void stopStepAnimation() {
            direction = DIRECTION_STATIC;
            stepValue = 0;
            stepTime = 0;
            // The running step is not cancelled; it plays to its end, but with no end listener no
            // further step follows.
            animator.removeAllListeners();
        }

        private void animate(final int animationDuration) {
            if(value != targetValue) {
                // A zero duration, such as an empty range or no direction, jumps straight to the
                // target through setValue.
                if(0 < animationDuration) {
                    animator.removeAllListeners();
                    animator.cancel();
                    animator.addListener(animatorListener);
                    animator.setIntValues(value, targetValue);
                    animator.setDuration(animationDuration);
                    animator.start();
                } else {
                    setValue(targetValue);
                }
            }
        }

        private void animateWithStep() {
            if(stepTime > 0 && stepValue != 0) {
                // Each step aims one stepValue past the current value; update values are
                // normalized, so a step beyond a bound settles at that bound.
                targetValue = value + stepValue;
                animator.removeAllListeners();
                animator.cancel();
                animator.addListener(relativeListener);
                animator.setIntValues(value, targetValue);
                animator.setDuration(stepTime);
                animator.start();
            }
        }

        public void animateWithStepping(final int newRangeLow, final int newRangeHigh, final int delta, final int timestep) {
            direction = Integer.signum(delta);
            rangeHigh = newRangeHigh;
            rangeLow = newRangeLow;
            stepValue = delta;
            stepTime = timestep;
            // The current value is clamped into the new range before stepping starts.
            value = LevelHelper.normalizeLevel(value, rangeLow, rangeHigh);

            // With no timestep, or when the range holds fewer than two steps, one step is applied
            // at once. Example: range 0..255 with delta 200 gives 255/200 = 1, so the value jumps
            // by 200, clamped to the range.
            if(0 == timestep || 0 != delta && Math.abs((rangeHigh - rangeLow) / delta) < 2) {
                setValue(LevelHelper.normalizeLevel(value + delta, rangeLow, rangeHigh));
            }

            if(0 < timestep) {
                switch (direction) {
                    case DIRECTION_INCREASING:
                    case DIRECTION_DECREASING:
                        animateWithStep();
                        break;
                    case DIRECTION_STATIC:
                        // A zero delta with a timestep only pins the target to the current value,
                        // with no animation started.
                        targetValue = value;
                        break;
                    default:
                        break;
                }
            }
        }

        public void shiftToRoundValue() {
            targetValue = Math.round(value);
            setValue(targetValue);
        }
    }
}
