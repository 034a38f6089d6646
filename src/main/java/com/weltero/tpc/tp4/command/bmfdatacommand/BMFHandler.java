/*
 * Contract for one BMF data command: apply the cleaned value to the model for the given states.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;

import java.util.Collection;

public interface BMFHandler
{
    void handle(final BaseModel baseModel, final Collection<Short> states, final String value, final Tp4Fragment tp4Fragment);
}
