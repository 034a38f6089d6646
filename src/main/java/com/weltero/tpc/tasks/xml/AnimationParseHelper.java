/*
 * Turns a page-transition name and numeric direction code from parsed XML into a PageAnimation,
 * with one switch helper per name that takes a direction. parse picks the helper by exact,
 * case-sensitive name and handles null inputs before any helper is reached.
 */
package com.weltero.tpc.tasks.xml;

import com.weltero.tpc.tp4.model.enums.PageAnimation;

/**
 * Maps an animation name and a direction code to a PageAnimation. Unknown names, null inputs (but
 * a fade without a direction) and unsupported directions all give NONE.
 */
public final class AnimationParseHelper {

    /**
     * The first test catches a null value or a null direction before animationValue.equals runs;
     * ("slide", null) and (null, 3) both give NONE, while ("fade", null) passes on and gives FADE.
     */
    public static PageAnimation parse(String animationValue, Integer animationDirection) {
        final PageAnimation pageAnimation;
        // A null direction gives NONE, except for "fade", which takes no direction.
        if ((animationDirection == null && !"fade".equals(animationValue)) || animationValue == null || "none".equals(animationValue)) {
            pageAnimation = PageAnimation.NONE;
        } else if (animationValue.equals("slide")) {
            // The Integer is unboxed to int for each helper call; the first test ensures it is not
            // null on these branches.
            pageAnimation = valueOfSlideAnimation(animationDirection);
        } else if (animationValue.equals("sldBounce")) {
            pageAnimation = valueOfBounceAnimation(animationDirection);
        } else if (animationValue.equals("doorFade")) {
            pageAnimation = valueOfDoorFadeAnimation(animationDirection);
        } else if (animationValue.equals("cntrDrFade")) {
            pageAnimation = valueOfCenterDoorFadeAnimation(animationDirection);
        } else if (animationValue.equals("blkGlass")) {
            pageAnimation = valueOfBlackGlassAnimation(animationDirection);
        } else if (animationValue.equals("fade")) {
            pageAnimation = PageAnimation.FADE;
        } else if (animationValue.equals("pgCurl")) {
            pageAnimation = valueOfCurlAnimation(animationDirection);
        } else {
            pageAnimation = PageAnimation.NONE;
        }
        return pageAnimation;
    }

    /**
     * Codes 2 to 5 give down, up, right and left; 1 and 6 to 8 are marked unsupported and, like
     * every other code, give NONE.
     */
    private static PageAnimation valueOfSlideAnimation(int animationDirection) {
        final PageAnimation pageAnimation;
        switch (animationDirection) {
            case 2:
                pageAnimation = PageAnimation.SLIDE_DOWN;
                break;
            case 3:
                pageAnimation = PageAnimation.SLIDE_UP;
                break;
            case 4:
                pageAnimation = PageAnimation.SLIDE_RIGHT;
                break;
            case 5:
                pageAnimation = PageAnimation.SLIDE_LEFT;
                break;
            case 1: // unsupported
            case 6: // unsupported
            case 7: // unsupported
            case 8: // unsupported
            default:
                pageAnimation = PageAnimation.NONE;
                break;

        }
        return pageAnimation;
    }

    /**
     * Bounce uses the same code order as slide.
     */
    private static PageAnimation valueOfBounceAnimation(int animationDirection) {
        final PageAnimation pageAnimation;
        switch (animationDirection) {
            case 2:
                pageAnimation = PageAnimation.BOUNCE_DOWN;
                break;
            case 3:
                pageAnimation = PageAnimation.BOUNCE_UP;
                break;
            case 4:
                pageAnimation = PageAnimation.BOUNCE_RIGHT;
                break;
            case 5:
                pageAnimation = PageAnimation.BOUNCE_LEFT;
                break;
            case 1: // unsupported
            case 6: // unsupported
            case 7: // unsupported
            case 8: // unsupported
            default:
                pageAnimation = PageAnimation.NONE;
                break;

        }
        return pageAnimation;
    }

    /**
     * Door fade pairs the codes the other way round from slide: 2 is up, 3 down, 4 left, 5 right.
     */
    private static PageAnimation valueOfDoorFadeAnimation(int animationDirection) {
        final PageAnimation pageAnimation;
        switch (animationDirection) {
            case 2:
                pageAnimation = PageAnimation.DOOR_FADE_UP;
                break;
            case 3:
                pageAnimation = PageAnimation.DOOR_FADE_DOWN;
                break;
            case 4:
                pageAnimation = PageAnimation.DOOR_FADE_LEFT;
                break;
            case 5:
                pageAnimation = PageAnimation.DOOR_FADE_RIGHT;
                break;
            case 1: // unsupported
            case 6: // unsupported
            case 7: // unsupported
            case 8: // unsupported
            default:
                pageAnimation = PageAnimation.NONE;
                break;

        }
        return pageAnimation;
    }

    /**
     * Same code order as slide: 2 down, 3 up, 4 right, 5 left.
     */
    private static PageAnimation valueOfCenterDoorFadeAnimation(int animationDirection) {
        final PageAnimation pageAnimation;
        switch (animationDirection) {
            case 2:
                pageAnimation = PageAnimation.CENTER_DOOR_FADE_DOWN;
                break;
            case 3:
                pageAnimation = PageAnimation.CENTER_DOOR_FADE_UP;
                break;
            case 4:
                pageAnimation = PageAnimation.CENTER_DOOR_FADE_RIGHT;
                break;
            case 5:
                pageAnimation = PageAnimation.CENTER_DOOR_FADE_LEFT;
                break;
            case 1: // unsupported
            case 6: // unsupported
            case 7: // unsupported
            case 8: // unsupported
            default:
                pageAnimation = PageAnimation.NONE;
                break;

        }
        return pageAnimation;
    }

    /**
     * Never returns NONE: 4 gives right, and any other code, including 0 or 1, gives left.
     */
    private static PageAnimation valueOfBlackGlassAnimation(int animationDirection) {
        final PageAnimation pageAnimation;
        switch (animationDirection) {
            case 4:
                pageAnimation = PageAnimation.BLACK_GLASS_RIGHT;
                break;
            case 5:
            default:
                pageAnimation = PageAnimation.BLACK_GLASS_LEFT;
                break;

        }
        return pageAnimation;
    }

    /**
     * Curl takes only the corner codes 6 to 9; the side codes 2 to 5 used by the other helpers
     * give NONE here, e.g. ("pgCurl", 2).
     */
    private static PageAnimation valueOfCurlAnimation(int animationDirection) {
        final PageAnimation pageAnimation;
        switch (animationDirection) {
            case 6:
                pageAnimation = PageAnimation.CURL_LOWER_LEFT;
                break;
            case 7:
                pageAnimation = PageAnimation.CURL_LOWER_RIGHT;
                break;
            case 8:
                pageAnimation = PageAnimation.CURL_UPPER_LEFT;
                break;
            case 9:
                pageAnimation = PageAnimation.CURL_UPPER_RIGHT;
                break;
            default:
                pageAnimation = PageAnimation.NONE;
                break;

        }
        return pageAnimation;
    }
}
