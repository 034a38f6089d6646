/*
 * Sets a fixed bitmap name on every button and page model registered under one port and address
 * code. parse stores the text after the address character, and execute writes it to each model and
 * clears each model's dynamic-bitmap flag.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;

public final class ABMPCommandHandler implements CommandHandler {
    private short addressCode;
    private short addressPort;
    private String data;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        data = null;
        if (fullCommand != null) {
            this.addressCode = (short) (fullCommand.charAt(4) & 0xFF);
            this.addressPort = addressPort;
            // The 0xFF mask keeps the code in 0 to 255, so only a zero code leaves data null.
            if (this.addressCode > 0 && this.addressCode <= 255)
                data = fullCommand.substring(5);
        }
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        // Null or empty data, such as a command with nothing after the address character, skips
        // all model updates.
        if (!TextUtils.isEmpty(data)) {
            // Port and address code combine into the key that the project's button and page maps
            // are indexed by.
            Integer portCode = ModelsHelper.createPortCode(addressPort, addressCode);

            ArrayList<ButtonModel> buttonModels = fragment.tp4Project.buttonModels.get(portCode);
            if (buttonModels != null)
                for (ButtonModel buttonModel : buttonModels) {
                    buttonModel.setBitmapName(data);
                    buttonModel.setBitmapDynamic(false);
                }

            ArrayList<PageModel> pageModels = fragment.tp4Project.pageModels.get(portCode);
            if (pageModels != null)
                for (PageModel pageModel : pageModels) {
                    pageModel.setBitmapName(data);
                    pageModel.setBitmapDynamic(false);
                }
        }
    }
}
