/*
 * Lifecycle contract for managers: start with a context, then stop.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;

public interface Manager {
    void start(final Context context);

    void stop();
}
