/*
 * Callback with no arguments, called to signal that a result is ready.
 */
package com.weltero.tpc.tp4.manager;

public interface OnResultListener {
    public void onResult();
}
