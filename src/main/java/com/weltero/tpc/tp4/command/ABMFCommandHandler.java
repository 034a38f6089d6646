/*
 * Applies a batch of property subcommands to every button and page model registered under one port
 * and address code. parse takes the address code from the fifth character's low byte and splits
 * the rest at each '%' that is directly followed by a letter. execute looks the models up by the
 * combined port code. It then hands each subcommand, with '%%' reduced to '%', to ABMFDataCommand
 * once per model.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.command.abmfdatacommand.ABMFDataCommand;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;

public class ABMFCommandHandler implements CommandHandler {
    private short addressCode;
    private short addressPort;
    private String[] subcommands = null;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        String dataCommand = null;
        subcommands = null;
        if (fullCommand != null) {
            this.addressCode = (short) (fullCommand.charAt(4) & 0xFF);
            this.addressPort = addressPort;
            // The 0xFF mask keeps the code within 0 to 255, so only a zero code leaves subcommands
            // null and makes execute do nothing; fullCommand must hold at least five characters.
            if (this.addressCode > 0 && this.addressCode <= 255) {
                dataCommand = fullCommand.substring(5);
            }
        }
        if (dataCommand != null && dataCommand.length() > 2) {
            // Example: "%ILabel%FD100" splits into "", "ILabel" and "FD100"; the leading empty
            // part is why execute starts at index 1.
            subcommands = dataCommand.split("%{1}(?=[a-zA-Z])");
        }
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        // first subcommand is I+data in (ASCII)
        // format is %I VALUE(ASCII) % INDEX[F|P](NON_ASCII) VALUE(ASCII)
        //           0  1           2 3                         4
        // %ILabelon%FD100%PE
        if (subcommands != null && subcommands.length > 1) {
            Integer addressKey = ModelsHelper.createPortCode(addressPort, addressCode);

            ArrayList<ButtonModel> buttonModels = fragment.tp4Project.buttonModels.get(addressKey);
            ArrayList<PageModel> pageModels = fragment.tp4Project.pageModels.get(addressKey);

            for (int i = 1; i < subcommands.length; i++) {
                String sub = subcommands[i];
                sub = sub.replaceAll("%%", "%"); // process % symbols
                // Each subcommand is applied to all buttons and then all pages before the next
                // subcommand starts.
                if (buttonModels != null)
                    for (ButtonModel model : buttonModels)
                        ABMFDataCommand.execute(sub, model, fragment);
                if (pageModels != null)
                    for (PageModel model : pageModels)
                        ABMFDataCommand.execute(sub, model, fragment);
            }
        }
    }
}
