/*
 * Sets the text of buttons and pages addressed by one character. The character right after the
 * command name is the address code, and everything after it is the text. Execute combines port and
 * address into one key and writes the same text into every button and page model filed under it in
 * the project maps.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;

public final class TCommandHandler implements CommandHandler {

    /**
     * Count of leading characters taken by the command name; the address character is read at this
     * index and the text starts one later.
     */
    private int nameLength = 2;

    /**
     * Creates a new instance of <tt>TCommandHandler</tt>.
     *
     * @param nameLength Length of command name
     */
    public TCommandHandler(final int nameLength) {
        this.nameLength = nameLength;
    }

    private short addressPort;
    private Short addressCode;
    private String text;

    @Override
    public void parse(final String entryPayload, final short addressPort, final Tp4Fragment tp4Fragment) {
        this.addressPort = addressPort;
        addressCode = null;
        text = null;
        if(entryPayload != null){
            // The address is the code point at nameLength: with nameLength 2, "ABxhello" gives the
            // code of 'x' and text "hello".
            addressCode = (short)entryPayload.codePointAt(nameLength);
            text = entryPayload.substring(nameLength + 1);
            if(text != null){
                // '|' marks a line break
                text = text.replaceAll("\\|", "\n");
                // Carriage returns are dropped so line breaks are only '\n'.
                text = text.replaceAll("\r", "");
            }
        }
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        // addressCode is null only when the payload was null.
        if(addressCode != null){
            // One key built from port and address indexes both the button map and the page map.
            final int portCode = ModelsHelper.createPortCode(addressPort, addressCode);
            final ArrayList<ButtonModel> buttonModels = tp4Fragment.tp4Project.buttonModels.get(portCode);
            if(buttonModels != null){
                for(final ButtonModel buttonModel:buttonModels){
                    buttonModel.setText(text);
                }
            }
            // Pages under the same key get the text too, so one address can update both kinds of
            // model.
            final ArrayList<PageModel> pageModels = tp4Fragment.tp4Project.pageModels.get(portCode);
            if(pageModels != null){
                for(final PageModel pageModel:pageModels){
                    pageModel.setText(text);
                }
            }
        }
    }

}
