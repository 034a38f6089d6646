/*
 * Sets the text of buttons and pages across several address codes. The payload part before a '-'
 * holds digits, '.' and '&', and CommandHelper.getRange turns it into address codes. The part
 * after the '-' is the text. Leading zeros are stripped from the address part first. Execute
 * writes the same text into every button and page model filed under each port and address key.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TEXTCommandHandler implements CommandHandler {

    /**
     * find() searches, so a command prefix is skipped: "TEXT5-Hi" gives group 1 "5" and group 2
     * "Hi"; the text may itself contain '-'.
     */
    private static Pattern TEXT_COMMAND_PATTERN = Pattern.compile("([\\.&0-9]+)-(.*)");

    private short addressPort;
    private Collection<Short> addressRange;
    private String text;

    @Override
    public void parse(final String entryPayload, final short addressPort, final Tp4Fragment tp4Fragment) {
        this.addressPort = addressPort;
        // Reset so a payload that fails to match leaves no addresses and execute does nothing.
        addressRange = null;
        text = null;
        if(entryPayload != null){
            final Matcher matcher = TEXT_COMMAND_PATTERN.matcher(entryPayload);
            if(matcher.find() && matcher.groupCount() == 2){
                String commaSeparatedAddresses = matcher.group(1);
                // Strips leading zeros: "005" becomes "5"; a lone "0" is kept, and "000" has no
                // other character so stays unchanged.
                if(commaSeparatedAddresses.length() > 1
                        && commaSeparatedAddresses.startsWith("0")){

                    for(int i = 1; i < commaSeparatedAddresses.length(); ++i){
                        if(commaSeparatedAddresses.charAt(i) != '0'){
                            commaSeparatedAddresses = commaSeparatedAddresses.substring(i);
                            break;
                        }
                    }
                }
                // The range parser receives the cleaned address text and yields the codes to
                // update.
                addressRange = CommandHelper.getRange(commaSeparatedAddresses);
                text = matcher.group(2);
                if(text != null){
                    // '|' marks a line break
                    text = text.replaceAll("\\|", "\n");
                    text = text.replaceAll("\r", "");
                }
            }
        }
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        if(addressRange != null){
            for(final short addressCode:addressRange){
                // Each address combines with the same port into the key used for both the button
                // and page maps.
                final int portCode = ModelsHelper.createPortCode(addressPort, addressCode);
                final ArrayList<ButtonModel> buttonModels = tp4Fragment.tp4Project.buttonModels.get(portCode);
                if(buttonModels != null){
                    for(final ButtonModel buttonModel:buttonModels){
                        buttonModel.setText(text);
                    }
                }
                final ArrayList<PageModel> pageModels = tp4Fragment.tp4Project.pageModels.get(portCode);
                if(pageModels != null){
                    for(final PageModel pageModel:pageModels){
                        pageModel.setText(text);
                    }
                }
            }
        }
    }

}
