/*
 * Minimal touch contract: a hit test, then press, move and release callbacks with coordinates.
 */
package com.weltero.tpc.tp4.controller;

public interface Controller {
    public boolean isTouchable(float x, float y);
    public void onMove(float x, float y);
    public void onPress(float x, float y);
    public void onRelease(float x, float y);
}
