/*
 * Sets a bitmap name on the control or on the listed states, and marks the bitmap dynamic when the
 * project's resource map holds a non-null entry under that name.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class PDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        boolean isDynamicBitmap = false;
        // Null or empty names skip the resource lookup and are stored as not dynamic.
        if (!TextUtils.isEmpty(data)) {
            if (tp4Fragment.tp4Project.resources.get(data) != null) {
                //This is a dynamic bitmap
                isDynamicBitmap = true;
            }
        }

        // State 0 means the whole control; otherwise each state number n maps to getState(n - 1).
        if (states.contains((short)0)) {
            target.setBitmapName(data);
            target.setBitmapDynamic(isDynamicBitmap);
        } else {
            for (Short index : states) {
                StateModel state = target.getState(index - 1);
                if (state != null) {
                    state.setBitmapDynamic(isDynamicBitmap);
                    state.setBitmapName(data);
                }
            }
        }
    }
}
