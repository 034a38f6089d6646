/*
 * Adds level readouts and state sound playback to the basic touch Controller contract.
 */
package com.weltero.tpc.tp4.controller;

public interface ButtonController extends Controller {
    public int getAuxLevelValue();

    public int getLevelValue();

    public void playStateSound();
}
