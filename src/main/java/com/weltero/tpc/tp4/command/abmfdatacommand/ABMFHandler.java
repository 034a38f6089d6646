/*
 * Contract for one data sub-command: it applies its parameter text, with the command prefix
 * already removed, to a single model element.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;

public interface ABMFHandler {
    void handle(BaseModel element, String parameters, Tp4Fragment fragment);
}
