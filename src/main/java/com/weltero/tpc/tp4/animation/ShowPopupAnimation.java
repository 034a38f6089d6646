/*
 * Drives a popup's show transition. play() builds one or two ObjectAnimators on the shared
 * AnimProps from the model's show effect and show time, asks PopupManager to show the popup, and
 * starts them. Slide effects move the popup in from a boundary while an update listener adjusts
 * one clip side, so the part beyond that boundary stays hidden. When a run ends uncancelled, the
 * manager either schedules the popup's timeout or, after reverse(), hides it. cancelAndHide()
 * stops the animators and clears the flags so play() can run again.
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

/**
 * Acts as its own listener on one of the animators, so the callbacks below decide what the manager
 * does when a run finishes.
 */
public final class ShowPopupAnimation implements PopupAnimation, Animator.AnimatorListener {

    /**
     * Rebuilt by each initAnimation(). It stays empty when the show time is not positive or the
     * effect has no case below, and play() and reverse() then treat the transition as instant.
     */
    private final HashSet<ObjectAnimator> animators = new HashSet<>();
    private final PopupManager popupManager;
    private final PopupManager.PopupInfo popupInfo;
    private final PageController popupController;
    private final PageModel popupModel;
    private final AnimProps animProps;

    /**
     * Toggled by reverse(); true means the current run heads back to hidden and its end hides the
     * popup.
     */
    private boolean isReversed;
    /**
     * Set by the cancel callback and cleared on each start, so the end callback that follows a
     * cancel only resets the clip.
     */
    private boolean isCancelled;
    private boolean isEnded;
    /**
     * Guards play() against rebuilding or restarting; only cancelAndHide() clears it.
     */
    private boolean isStarted;

    public ShowPopupAnimation(PopupManager.PopupInfo popupInfo, PopupManager popupManager) {
        this.popupManager = popupManager;
        popupController = popupInfo.controller;
        popupModel = popupController.model;
        this.popupInfo = popupInfo;
        animProps = popupInfo.animProps;
    }

    private void initAnimation() {
        animators.clear();
        final Tp4Project tp4Project = popupController.tp4Fragment.tp4Project;

        final int duration = popupModel.getShowTime();
        final int width = popupModel.getWidth();
        final int height = popupModel.getHeight();
        final float modelX = popupModel.getX();
        final float modelY = popupModel.getY();

        final float dragPosX = animProps.dragPosition.x;
        final float dragPosY = animProps.dragPosition.y;

        // dX/dY is the offset from the model position to the drag position, so x and y below equal
        // the drag position and the show location moves by the same amount. Example: model x 100
        // and drag x 130 give dX 30 and x 130, and a show location of 40 becomes 70.
        final float dX = dragPosX - modelX;
        final float dY = dragPosY - modelY;

        final float x = modelX + dX;
        final float y = modelY + dY;

        // The show location is capped at the screen size before the shift, so the slide boundary
        // never starts beyond the screen edge plus the drag offset.
        final float locX = Math.min(popupModel.getShowLocX(), tp4Project.screenWidth) + dX;
        final float locY = Math.min(popupModel.getShowLocY(), tp4Project.screenHeight) + dY;

        // Defaults to the final position, which is the start pose for effects that do not slide.
        float startX = x;
        float startY = y;

        if (duration > 0) {
            switch (popupModel.getShowEffect()) {
                case FADE: {
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 0.f, 1.f));
                    break;
                }

                case SLIDE_LEFT: {
                    // The popup starts one width left of whichever lies further left, the show
                    // location or its final x, so its right edge begins on that boundary. Example:
                    // x 100, locX 40 and width 50 give startX -10.
                    if (locX <= x) {
                        startX = locX - width;
                    } else {
                        startX = x - width;
                    }
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animProps,
                            "x", startX, x);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final Float xProperty = (Float) valueAnimator.getAnimatedValue();
                            // Everything left of the boundary is clipped. In the example, at x -10
                            // the clip is 50, fully hidden, and from x 40 onward it is 0.
                            final float innerLocX = locX <= x ? locX : x;
                            animProps.setClipLeft(Math.max(Math.round(innerLocX
                                    - xProperty), 0));
                        }
                    });
                    // Set before the run starts so the popup is already fully hidden when it is
                    // first shown, before any update arrives.
                    animProps.setClipLeft(Math.max(Math.round((locX > x ? x : locX)
                            - startX), 0));
                    animators.add(alphaAnimator);
                    break;
                }

                case SLIDE_RIGHT: {
                    // Mirror of the left slide: the popup's left edge starts on whichever lies
                    // further right, the show location or the popup's final right edge.
                    if (locX >= x + width) {
                        startX = locX;
                    } else {
                        startX = x + width;
                    }
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animProps,
                            "x", startX, x);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final Float xProperty = (Float) valueAnimator.getAnimatedValue();
                            final float innerLocX = locX >= x + width ? locX : x + width;
                            // The right clip is the visible width measured from the popup's left
                            // edge, capped at its width. Example: x 100, width 50 and locX 120
                            // give a start of 150 and a clip of 0, and at x 100 the clip is
                            // min(20, 50) = 20.
                            animProps.setClipRight(Math.min(Math.round(innerLocX
                                    - xProperty), width));
                        }
                    });
                    // The starting clip is 0, so nothing is visible until the popup moves left of
                    // the boundary.
                    animProps.setClipRight(Math.min(Math.round((locX < x + width ? x + width : locX)
                            - startX), width));
                    animators.add(alphaAnimator);
                    break;
                }

                case SLIDE_TOP: {
                    // Vertical form of the left slide: the popup starts one height above the
                    // higher of the show location and its final y, with the top clip hiding what
                    // lies above.
                    if (locY <= y) {
                        startY = locY - height;
                    } else {
                        startY = y - height;
                    }
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animProps,
                            "y", startY, y);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final Float yProperty = (Float) valueAnimator.getAnimatedValue();
                            final float innerLocY = locY <= y ? locY : y;
                            animProps.setClipTop(Math.max(Math.round(innerLocY
                                    - yProperty), 0));
                        }
                    });
                    animProps.setClipTop(Math.max(Math.round((locY > y ? y : locY)
                            - startY), 0));
                    animators.add(alphaAnimator);
                    break;
                }

                case SLIDE_BOTTOM: {
                    // Vertical form of the right slide: the top edge starts on the lower of the
                    // show location and the final bottom edge, and the bottom clip is capped at
                    // the height.
                    if (locY >= y + height) {
                        startY = locY;
                    } else {
                        startY = y + height;
                    }
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animProps,
                            "y", startY, y);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final Float yProperty = (Float) valueAnimator.getAnimatedValue();
                            final float innerLocY = locY >= y + height ? locY : y + height;
                            animProps.setClipBottom(Math.min(Math.round(innerLocY
                                    - yProperty), height));
                        }
                    });
                    final float bottomLoc = (locY < y + height ? y + height : locY);
                    animProps.setClipBottom(Math.min(Math.round(bottomLoc - startY), height));
                    animators.add(alphaAnimator);
                    break;
                }

                // Same slide and clip as SLIDE_LEFT, plus an alpha animator from 0 to 1 over the
                // same duration.
                case SLIDE_LEFT_FADE: {
                    if (locX <= x) {
                        startX = locX - width;
                    } else {
                        startX = x - width;
                    }
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animProps,
                            "x", startX, x);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final Float xProperty = (Float) valueAnimator.getAnimatedValue();
                            final float innerLocX = locX <= x ? locX : x;
                            animProps.setClipLeft(Math.max(Math.round(innerLocX
                                    - xProperty), 0));
                        }
                    });
                    animProps.setClipLeft(Math.max(Math.round((locX > x ? x : locX)
                            - startX), 0));
                    animators.add(alphaAnimator);
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 0.f, 1.f));
                    break;
                }

                // Same slide and clip as SLIDE_RIGHT, plus an alpha animator from 0 to 1.
                case SLIDE_RIGHT_FADE: {
                    if (locX >= x + width) {
                        startX = locX;
                    } else {
                        startX = x + width;
                    }
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animProps,
                            "x", startX, x);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final Float xProperty = (Float) valueAnimator.getAnimatedValue();
                            final float innerLocX = locX >= x + width ? locX : x + width;
                            animProps.setClipRight(Math.min(Math.round(innerLocX
                                    - xProperty), width));
                        }
                    });
                    animProps.setClipRight(Math.min(Math.round((locX < x + width ? x + width : locX)
                            - startX), width));
                    animators.add(alphaAnimator);
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 0.f, 1.f));
                    break;
                }

                // Same slide and clip as SLIDE_TOP, plus an alpha animator from 0 to 1.
                case SLIDE_TOP_FADE: {
                    if (locY <= y) {
                        startY = locY - height;
                    } else {
                        startY = y - height;
                    }
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animProps,
                            "y", startY, y);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final Float yProperty = (Float) valueAnimator.getAnimatedValue();
                            final float innerLocY = locY <= y ? locY : y;
                            animProps.setClipTop(Math.max(Math.round(innerLocY
                                    - yProperty), 0));
                        }
                    });
                    animProps.setClipTop(Math.max(Math.round((locY > y ? y : locY)
                            - startY), 0));
                    animators.add(alphaAnimator);
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 0.f, 1.f));
                    break;
                }

                // Same slide and clip as SLIDE_BOTTOM, plus an alpha animator from 0 to 1.
                case SLIDE_BOTTOM_FADE: {
                    if (locY >= y + height) {
                        startY = locY;
                    } else {
                        startY = y + height;
                    }
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animProps,
                            "y", startY, y);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final Float yProperty = (Float) valueAnimator.getAnimatedValue();
                            final float innerLocY = locY >= y + height ? locY : y + height;
                            animProps.setClipBottom(Math.min(Math.round(innerLocY
                                    - yProperty), height));
                        }
                    });
                    animProps.setClipBottom(Math.min(Math.round((locY < y + height ? y + height : locY)
                            - startY), height));
                    animators.add(alphaAnimator);
                    animators.add(ObjectAnimator.ofFloat(animProps, "alpha", 0.f, 1.f));
                    break;
                }
            }
        }

        if (!animators.isEmpty()) {
            boolean isListenerSetup = false;
            // All animators share the interpolator and duration and are started together, so they
            // finish together. Only the first one iterated gets this listener, so the lifecycle
            // callbacks fire once per run rather than once per animator.
            for (ObjectAnimator animator : animators) {
                animator.setInterpolator(ModelsHelper.INTERPOLATOR);
                animator.setDuration(duration);
                if (!isListenerSetup) {
                    isListenerSetup = true;
                    animator.addListener(this);
                }
            }
        }

        // reset state
        animProps.setAlpha(1.f);
        // Places the popup at its slide start before it is shown. Alpha is set to 1 just above so
        // effects without a fade stay opaque.
        animProps.setX(startX);
        animProps.setY(startY);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Cleared on every start, including the restart that reverse() triggers, so a cancel from
        // an earlier run does not block this run's end handling.
        isCancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Runs on every end, cancelled or not, so no partial slide clip outlives the run.
        animProps.setClipRect(0, 0, popupModel.getWidth(), popupModel.getHeight());
        // Android delivers the end callback after a cancel too; the flag keeps a cancelled run
        // from hiding the popup or scheduling its timeout.
        if (!isCancelled) {
            isEnded = true;
            if (isReversed) {
                popupManager.hideImmediatelyPopupOnPage(popupController, popupInfo.parentPageId);
            } else {
                popupManager.scheduleTimeout(popupInfo);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        isCancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void reverse() {
        // Each call flips direction, so two calls return to showing.
        isReversed = !isReversed;

        if (isReversed) {
            // Heading to hidden drops the pending timeout so it cannot fire during the reverse
            // run. Heading back to visible shows the popup again, because an earlier reversed run
            // may have ended by hiding it.
            popupManager.cancelTimeout(popupInfo);
        } else {
            popupManager.showImmediatelyPopupOnPage(popupController, popupInfo.parentPageId);
        }

        for (ObjectAnimator animator : animators) {
            // ObjectAnimator.reverse() turns a running animator around from its current value, or
            // plays a finished one from end to start. Either way a start callback follows.
            animator.reverse();
        }

        // With nothing to animate no end callback will come, so the hide or timeout happens here.
        if (animators.isEmpty()) {
            if (isReversed) {
                popupManager.hideImmediatelyPopupOnPage(popupController, popupInfo.parentPageId);
            } else {
                popupManager.scheduleTimeout(popupInfo);
            }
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
            // initAnimation() runs before the popup is shown, so it appears in its start pose with
            // the slide clip already applied.
            popupController.playStartSound();
            popupManager.showImmediatelyPopupOnPage(popupController, popupInfo.parentPageId);

            if (animators.isEmpty()) {
                // With nothing to animate no end callback comes, so the run counts as ended and
                // the timeout is scheduled at once.
                isEnded = true;
                popupManager.scheduleTimeout(popupInfo);
            } else {
                for (ObjectAnimator animator : animators) {
                    animator.start();
                }
            }
        }
    }

    @Override
    public boolean willPopupBeVisible() {
        // True while the popup is showing or heading to shown, false once reverse() has sent it
        // toward hidden.
        return !isReversed;
    }

    @Override
    public void cancelAndHide() {
        // Cancelling fires the cancel callback before the end callback, so onAnimationEnd only
        // resets the clip. The flags are then cleared so the next play() rebuilds the animators
        // from the model.
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
        isEnded = false;
        isStarted = false;
        isReversed = false;
        // Also drops any timeout scheduled by an earlier finished run.
        popupManager.cancelTimeout(popupInfo);
    }

}
