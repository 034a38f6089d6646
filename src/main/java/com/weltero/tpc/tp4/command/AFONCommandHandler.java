/*
 * Sets a font index on every button and page model at one port and address code. parse reads the
 * address from the fifth character and the font index from the sixth, each masked to 0 to 255.
 * Commands shorter than six characters leave addressCode null, so execute does nothing.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;

public final class AFONCommandHandler implements CommandHandler {
    private short addressPort;
    /**
     * Boxed so that null can mark a command too short to parse.
     */
    private Short addressCode;
    private int fontIndex;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        this.addressPort = addressPort;
        addressCode = null;
        if (fullCommand != null && fullCommand.length() >= 6) {
            addressCode = (short) (fullCommand.charAt(4) & 0xFF);
            fontIndex = fullCommand.charAt(5) & 0xFF;
        }
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        if (addressCode == null)
            return;

        Integer addressKey = ModelsHelper.createPortCode(addressPort, addressCode);
        ArrayList<ButtonModel> buttonModels = fragment.tp4Project.buttonModels.get(addressKey);
        if (buttonModels != null)
            for (ButtonModel buttonModel : buttonModels)
                buttonModel.setFontIndex(fontIndex);

        ArrayList<PageModel> pageModels = fragment.tp4Project.pageModels.get(addressKey);
        if (pageModels != null)
            for (PageModel pageModel : pageModels)
                pageModel.setFontIndex(fontIndex);
    }
}
