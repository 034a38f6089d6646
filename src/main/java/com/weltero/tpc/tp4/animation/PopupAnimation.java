package com.weltero.tpc.tp4.animation;

/**
 * Lifecycle of one popup transition: play() starts it, reverse() flips its direction, and
 * cancelAndHide() ends it early. Once isEnded() is true, willPopupBeVisible() tells which way it
 * finished.
 */
public interface PopupAnimation {

    /**
     * Cancel any remaining animations, end the animation, and ensure the popup
     * will be hidden or be hidden.
     */
    void cancelAndHide();

    /**
     * Test if the animation has ended. There is no result returned from this
     * interface so the visibility must be tested after this returns
     * {@code true} to determine if the popup was invoked as present or hidden.
     *
     * @return {@code true} if the animation has ended and its results can be
     * tested
     */
    boolean isEnded();

    /**
     * Test if the animation has started in order to avoid calling the
     * terminating functions when they aren't necessary.
     *
     * @return {@code true} if the animation has started
     */
    boolean isStarted();

    /**
     * Start the animation and reset the popup property values.
     */
    void play();

    /**
     * Reverse the animation direction for presenting hiding and hiding
     * presenting.
     */
    void reverse();

    /**
     * Test if the popup will be rendered visibly once the animation is
     * completed, including visible if it's still hidden currently and set to be
     * visible in the future.
     *
     * @return {@code true} if the popup will animate to visible
     */
    boolean willPopupBeVisible();
}
