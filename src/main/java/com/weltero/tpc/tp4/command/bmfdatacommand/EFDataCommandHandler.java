/*
 * Looks up a text effect by the value string in the project's text-effect palette and assigns it
 * to the model or to the listed states.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.TextEffect;

import java.util.Collection;

public final class EFDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String index, final Tp4Fragment tp4Fragment)
	{
        final TextEffect textEffect = tp4Fragment.tp4Project.textEffectPalette.get(index);

        // An unknown effect leaves the model and all states unchanged.
        if (textEffect != null)
        {
        	if (stateNumbers.contains((short) 0))
        	{
	            baseModel.setTextEffect(textEffect);
        	}
        	else
        	{
                for (final Short stateNumber : stateNumbers)
                {
                    // State number n maps to getState(n - 1), so {2, 3} updates states 1 and 2;
                    // missing states are skipped.
                    final StateModel stateModel = baseModel.getState(stateNumber - 1);
                    
                    if (stateModel != null)
                    {
                        stateModel.setTextEffect(textEffect);
                    }
                }
        	}
        }
	}
}
