/*
 * Page transition kinds with no fields or methods, identified only by name and declaration order,
 * with NONE last.
 */
package com.weltero.tpc.tp4.model.enums;

public enum PageAnimation {
    SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN,
    BOUNCE_LEFT, BOUNCE_RIGHT, BOUNCE_UP, BOUNCE_DOWN,
    BLACK_GLASS_LEFT, BLACK_GLASS_RIGHT, FADE,

    DOOR_FADE_LEFT, DOOR_FADE_RIGHT, DOOR_FADE_UP, DOOR_FADE_DOWN,
    CURL_LOWER_LEFT, CURL_LOWER_RIGHT, CURL_UPPER_LEFT, CURL_UPPER_RIGHT,
    CENTER_DOOR_FADE_LEFT, CENTER_DOOR_FADE_RIGHT,
    CENTER_DOOR_FADE_UP, CENTER_DOOR_FADE_DOWN,
    NONE
}
