/*
 * Base class for commands that change every button and page model at one port and address code.
 * parse splits the text after the four-character command name into an address character and a
 * value. execute finds the models by the combined port code and calls performAction on each,
 * buttons first. Subclasses call super.parse first and then read or replace value.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;

public abstract class ACommandHandler implements CommandHandler {
    protected short addressCode;
    protected short addressPort;
    protected String value = null;

    @Override
    public void parse(String fullCommand, short addressPort, final Tp4Fragment fragment) {
        this.addressPort = addressPort;
        String params = fullCommand.substring(4);

        // An empty tail sets the address to -1, which makes execute return early; value is not
        // reset in this branch and keeps what the previous parse left.
        if (TextUtils.isEmpty(params)){
            addressCode = -1;
        } else {
            // The address is the first character's code point, so 'A' gives 65.
            addressCode = (short) params.codePointAt(0);
            if (params.length() > 1)
                value = params.substring(1);
            else value = null;
        }
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        // A missing address or missing value stops here, before any model lookup.
        if (addressCode == -1 || value == null) {
            return;
        }
        Integer addressKey = ModelsHelper.createPortCode(addressPort, addressCode);
        Tp4Project project = fragment.tp4Project;

        ArrayList<ButtonModel> list = project.buttonModels.get(addressKey);
        if (list != null)
            for (ButtonModel model : list)
                performAction(model);

        ArrayList<PageModel> pageModels = project.pageModels.get(addressKey);
        if (pageModels != null)
            for (PageModel pageModel : pageModels)
                performAction(pageModel);
    }

    protected abstract void performAction(BaseModel controller);
}
