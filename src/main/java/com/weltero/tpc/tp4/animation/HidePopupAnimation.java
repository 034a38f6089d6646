/*
 * Plays a popup's configured hide effect by animating the shared AnimProps (alpha, x or y, and one
 * clip edge) with ObjectAnimators, then asks the PopupManager to hide the popup when they finish.
 * play() builds the animators once through initAnimation and starts them all together; if the
 * effect is unknown or the hide time is not positive, none are built and the popup is hidden at
 * once. reverse() flips the direction: the popup is shown again and, when the animators finish,
 * its timeout is rescheduled instead of hiding it. Only one animator carries this listener, so end
 * and cancel callbacks arrive once per run, and cancelAndHide stops everything and marks the run
 * ended.
 */
package com.weltero.tpc.tp4.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.manager.PopupManager;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.HashSet;

public final class HidePopupAnimation implements PopupAnimation, Animator.AnimatorListener {

    /**
     * Every animator of the current effect shares the same duration and interpolator and runs in
     * parallel; the set's iteration order decides which one receives this class as its listener.
     */
    private final HashSet<ObjectAnimator> animators = new HashSet<>();
    private final PageController popupController;
    private final PopupManager.PopupInfo popupInfo;

    private final PageModel popupModel;
    private final PopupManager popupManager;
    private final AnimProps animProps;

    /**
     * isStarted guards play so initAnimation runs at most once per instance; isReversed means the
     * run is currently heading back toward a visible popup.
     */
    private boolean isEnded, isReversed, isStarted;
    /**
     * Set by onAnimationCancel and cleared by onAnimationStart; Android calls onAnimationEnd after
     * a cancel too, so this flag is what keeps a cancelled run from hiding the popup or scheduling
     * its timeout.
     */
    private boolean isCancelled;

    public HidePopupAnimation(PopupManager.PopupInfo popupInfo, PopupManager popupManager) {
        this.popupManager = popupManager;
        popupController = popupInfo.controller;
        popupModel = popupController.model;
        animProps = popupInfo.animProps;
        this.popupInfo = popupInfo;
    }

    /**
     * Builds the animators for the model's hide effect, starting from the current drag position.
     */
    private void initAnimation() {
        Tp4Project tp4Project = popupController.tp4Fragment.tp4Project;
        int duration = popupModel.getHideTime();
        int width = popupModel.getWidth();
        int height = popupModel.getHeight();
        float modelX = popupModel.getX();
        float modelY = popupModel.getY();
        float dragPosX = animProps.dragPosition.x;
        float dragPosY = animProps.dragPosition.y;

        // The delta is how far the popup was dragged away from its model position; both the start
        // point and the hide location shift by it so the effect runs relative to where the user
        // released it.
        float deltaX = dragPosX - modelX;
        float deltaY = dragPosY - modelY;
        // The compound assignment makes x equal to the drag position, e.g. model x 100, drag x 130
        // gives deltaX 30 and x 130.
        float x = modelX += deltaX;
        float y = modelY += deltaY;
        // The hide location is capped at the screen size before the drag shift, e.g. hideLocX
        // 2000, screen width 1080, deltaX 30 gives 1110.
        float hideLocX = Math.min((float) popupModel.getHideLocX(), (float) tp4Project.screenWidth) + deltaX;
        float hideLocY = Math.min((float) popupModel.getHideLocY(), (float) tp4Project.screenHeight) + deltaY;

        // A hide time of 0 or less builds no animators, which makes play hide the popup
        // immediately.
        if (duration > 0) {
            switch (popupModel.getHideEffect()) {
                case FADE:
                    // Fade out
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 1.0f, 0.0f));
                    break;
                case SLIDE_LEFT:
                    // Slide out to left
                    ObjectAnimator lA1 = ObjectAnimator.ofFloat(animProps, "x", x, hideLocX <= x ? hideLocX - width : x - width);
                    lA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float val = (Float) valueAnimator.getAnimatedValue();
                            float f = hideLocX <= x ? hideLocX : x;
                            // The left clip is how far the popup's left edge has passed the
                            // boundary f, in popup-local pixels and never negative, e.g. f 50 and
                            // value -50 clip the first 100 pixels.
                            animProps.setClipLeft(Math.max(Math.round(f - val.floatValue()), 0));
                        }

                    });
                    // f never exceeds x, so this always sets the left clip to 0 before the first
                    // frame.
                    animProps.setClipLeft(Math.max(Math.round((hideLocX <= x ? hideLocX : x) - x), 0));
                    animators.add(lA1);
                    break;
                case SLIDE_RIGHT:
                    // Slide out to right
                    ObjectAnimator rA1 = ObjectAnimator.ofFloat(animProps, "x", x, hideLocX >= width + x ? hideLocX : width + x);
                    rA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float val = (Float) valueAnimator.getAnimatedValue();
                            float f = hideLocX >= x + width ? hideLocX : x + width;
                            // The right clip is the boundary minus the current left edge, capped
                            // at width, e.g. f 400 and value 300 leave 100 pixels visible.
                            animProps.setClipRight(Math.min(Math.round(f - val.floatValue()), width));
                        }

                    });
                    // f is at least x + width here, so the initial right clip is the full width.
                    animProps.setClipRight(Math.min(Math.round((hideLocX >= width + x ? hideLocX : width + x) - x), width));
                    animators.add(rA1);
                    break;
                case SLIDE_TOP:
                    // Slide out to top
                    ObjectAnimator tA1 = ObjectAnimator.ofFloat(animProps, "y", y, hideLocY <= y ? hideLocY - height : y - height);
                    tA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float val = (Float) valueAnimator.getAnimatedValue();
                            float f = hideLocY <= y ? hideLocY : y;
                            animProps.setClipTop(Math.max(Math.round(f - val.floatValue()), 0));
                        }

                    });
                    animProps.setClipTop(Math.max(Math.round((hideLocY <= y ? hideLocY : y) - y), 0));
                    animators.add(tA1);
                    break;
                case SLIDE_BOTTOM:
                    // Slide out to bottom
                    ObjectAnimator bA1 = ObjectAnimator.ofFloat(animProps, "y", y, hideLocY >= height + y ? hideLocY : height + y);
                    bA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float val = (Float) valueAnimator.getAnimatedValue();
                            float f = hideLocY >= y + height ? hideLocY : y + height;
                            animProps.setClipBottom(Math.min(Math.round(f - val.floatValue()), height));
                        }

                    });
                    animProps.setClipBottom(Math.min(Math.round((hideLocY >= height + y ? hideLocY : height + y) - y), height));
                    animators.add(bA1);
                    break;
                case SLIDE_LEFT_FADE:
                    // Slide out to left and fade
                    ObjectAnimator lfA1 = ObjectAnimator.ofFloat(animProps, "x", x, hideLocX <= x ? hideLocX - width : x - width);
                    lfA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float val = (Float) valueAnimator.getAnimatedValue();
                            float f = hideLocX <= x ? hideLocX : x;
                            animProps.setClipLeft(Math.max(Math.round(f - val.floatValue()), 0));
                        }

                    });
                    animProps.setClipLeft(Math.max(Math.round((hideLocX <= x ? hideLocX : x) - x), 0));
                    animators.add(lfA1);
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 1.0f, 0.0f));
                    break;
                case SLIDE_RIGHT_FADE:
                    // Slide out to right and fade
                    ObjectAnimator rfA1 = ObjectAnimator.ofFloat(animProps, "x", x, hideLocX >= width + x ? hideLocX : width + x);
                    rfA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float val = (Float) valueAnimator.getAnimatedValue();
                            float f = hideLocX >= x + width ? hideLocX : x + width;
                            animProps.setClipRight(Math.min(Math.round(f - val.floatValue()), width));
                        }

                    });
                    animProps.setClipRight(Math.min(Math.round((hideLocX >= width + x ? hideLocX : width + x) - x), width));
                    animators.add(rfA1);
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 1.0f, 0.0f));
                    break;
                case SLIDE_TOP_FADE:
                    // Slide out to top and fade
                    ObjectAnimator tfA1 = ObjectAnimator.ofFloat(animProps, "y", y, hideLocY <= y ? hideLocY - height : y - height);
                    tfA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float val = (Float) valueAnimator.getAnimatedValue();
                            float f = hideLocY <= y ? hideLocY : y;
                            animProps.setClipTop(Math.max(Math.round(f - val.floatValue()), 0));
                        }

                    });
                    animProps.setClipTop(Math.max(Math.round((hideLocY <= y ? hideLocY : y) - y), 0));
                    animators.add(tfA1);
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 1.0f, 0.0f));
                    break;
                case SLIDE_BOTTOM_FADE:
                    // Slide out to bottom and fade
                    ObjectAnimator bfA1 = ObjectAnimator.ofFloat(animProps, "y", y, hideLocY >= height + y ? hideLocY : height + y);
                    bfA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float val = (Float) valueAnimator.getAnimatedValue();
                            float f = hideLocY >= y + height ? hideLocY : y + height;
                            animProps.setClipBottom(Math.min(Math.round(f - val.floatValue()), height));
                        }

                    });
                    animProps.setClipBottom(Math.min(Math.round((hideLocY >= height + y ? hideLocY : height + y) - y), height));
                    animators.add(bfA1);
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 1.0f, 0.0f));
                    break;
                // An unrecognised effect leaves the set empty, so play hides the popup without
                // animating.
                default:
                    // Do Nothing
                    break;
            }
        }

        if (!animators.isEmpty()) {
            boolean isListenerSetup = false;
            for (ObjectAnimator a : animators) {
                a.setInterpolator(ModelsHelper.INTERPOLATOR);
                a.setDuration(duration);
                if (!isListenerSetup) {
                    isListenerSetup = true;
                    // Only the first animator gets the listener, so end and cancel are handled
                    // once per run rather than once per animator.
                    a.addListener(this);
                }
            }
        }
        // These values must be reset
        animProps.setAlpha(1.0f);
        // x and y are the drag-adjusted start, so the popup sits at its released position until
        // the first frame; the setters only notify listeners when a value changes.
        animProps.setX(x);
        animProps.setY(y);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        isCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // reset the animation properties
        animProps.setClipRect(0, 0, popupModel.getWidth(), popupModel.getHeight());
        if (!isCancelled) {
            isEnded = true;
            if (isReversed) {
                // A reversed run ends with the popup visible, so its timeout is scheduled again
                // instead of hiding it.
                popupManager.scheduleTimeout(popupInfo);
            } else {
                popupManager.hideImmediatelyPopupOnPage(popupController, popupInfo.parentPageId);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Cleared here so a run restarted after a cancel is not treated as cancelled when it ends.
        isCancelled = false;
    }

    @Override
    public void reverse() {
        // Repeated calls alternate direction; turning back toward visible shows the popup at once
        // so it stays drawn while sliding back, and turning toward hiding cancels the pending
        // timeout. Before play the set is empty and only the flag and popup state change.
        isReversed = !isReversed;
        if (isReversed) {
            popupManager.showImmediatelyPopupOnPage(popupController, popupInfo.parentPageId);
        } else {
            popupManager.cancelTimeout(popupInfo);
        }
        for (ObjectAnimator a : animators) {
            // ObjectAnimator.reverse plays from the current fraction back toward the start values,
            // so a reversal mid-slide returns smoothly.
            a.reverse();
        }
    }

    @Override
    public boolean isEnded() {
        return isEnded;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void play() {
        if (!isStarted) {
            isStarted = true;
            initAnimation();
            // With no animators there is no end callback, so the run is marked ended and the popup
            // hidden here.
            if (animators.isEmpty()) {
                isEnded = true;
                popupManager.hideImmediatelyPopupOnPage(popupController, popupInfo.parentPageId);
            } else {
                for (ObjectAnimator a : animators) {
                    a.start();
                }
            }
        }
    }

    @Override
    public boolean willPopupBeVisible() {
        // Visible after the run only when it has been reversed an odd number of times.
        return isReversed;
    }

    @Override
    public void cancelAndHide() {
        for (ObjectAnimator a : animators) {
            // Each cancel fires onAnimationCancel and then onAnimationEnd, which restores the clip
            // but skips hiding because isCancelled is set.
            a.cancel();
        }
        isEnded = true;
        isReversed = false;
        // Marking started keeps a later play from rebuilding and restarting the animation.
        isStarted = true;
        popupManager.cancelTimeout(popupInfo);
    }
}
