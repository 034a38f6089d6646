/*
 * Reads a justification code and optional x and y offsets from a data command's parameters and
 * hands them to the subclass hook applyJustification, which decides which part of the control they
 * position. handle matches one regular expression, takes the justification from the leading
 * digits, and parses the offsets with parsePotentialInt only when that justification is ABSOLUTE.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base handler for justification data commands. Parses the justification and, for absolute
 * justification, the x and y offsets, and passes them to {@link #applyJustification}.
 */
public abstract class JustificationCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        // Groups are 1 the justification digits, 2 one non-digit separator, 3 a signed x, 4 a
        // space or comma separator, 5 a signed y; for "0,10,20" they are "0", ",", "10", ",",
        // "20".
        Pattern interruptionPattern = Pattern.compile("(\\d+)(\\D)?([+-]?\\s*[a-fA-F0-9]+)?(\\s+|,\\s*)?([+-]?\\s*[a-fA-F0-9]+)?");

        // These defaults are still applied when parameters are empty or do not match: ABSOLUTE at
        // offset 0,0.
        Justification justification = Justification.ABSOLUTE;
        int x=0, y=0;
        if (!TextUtils.isEmpty(parameters)) {
            Matcher matcher = interruptionPattern.matcher(parameters.trim());
            if (matcher.find()) {
                if (matcher.groupCount() > 0) {
                    String justificationString = matcher.group(1);
                    try {
                        if (TextUtils.isEmpty(justificationString)) {
                            justification = Justification.ABSOLUTE;
                        } else {
                            // Integer.decode reads a leading zero as octal, so "010" gives 8 and
                            // "09" throws, leaving ABSOLUTE.
                            justification = Justification.parse(Integer.decode(justificationString));
                        }
                    } catch (NumberFormatException e) {
                        Logger.d(e.toString());
                    }
                }
                // Offsets only count for ABSOLUTE; any other justification is applied with x and y
                // of 0.
                if (justification == Justification.ABSOLUTE) {
                    // x is read only when a separator character follows the justification digits,
                    // and y only when a space or comma follows x.
                    if (matcher.groupCount() > 2 && !TextUtils.isEmpty(matcher.group(2)))
                        x = parsePotentialInt(matcher.group(3), x);
                    if (matcher.groupCount() > 4 && !TextUtils.isEmpty(matcher.group(4)))
                        y = parsePotentialInt(matcher.group(5), y);
                }
            }
        }
        if (justification != null)
            applyJustification(model, justification, x, y);
    }

    /**
     * Reads an optional sign and then a number: all digits are read as decimal, anything else as
     * its leading hex digits, so "-12" gives -12 and "-1A" gives -26; the default, times the sign,
     * comes back when no digits remain or parsing fails.
     */
    private int parsePotentialInt(String source, int defValue) {
        int value = defValue;
        int sign = 1;
        if (!TextUtils.isEmpty(source)) {
            source = source.trim();
            if (source.startsWith("+")) {
                sign = 1;
                source = source.substring(1);
            } else if (source.startsWith("-")) {
                sign = -1;
                source = source.substring(1);
            }
            source = source.trim();
            if (!TextUtils.isEmpty(source)) {
                try {
                    if (TextUtils.isDigitsOnly(source)) {
                        value = Integer.valueOf(source);
                    } else {
                        //Not all digits: read the leading hex digits
                        Pattern validNumber = Pattern.compile("([0-9a-fA-F]+)?.*");
                        Matcher matcher = validNumber.matcher(source);
                        if (matcher.find()
                                && matcher.groupCount() == 1
                                && !TextUtils.isEmpty(matcher.group(1))) {
                            value = Integer.valueOf(matcher.group(1), 16);
                        }
                    }
                } catch (NumberFormatException e) {
                    Logger.w(e.toString());
                }
            }
        }
        return value * sign;
    }

    /**
     * Subclasses route the parsed values to one model setter, such as the icon or bitmap
     * justification.
     */
    abstract protected void applyJustification(BaseModel model, Justification justification, int x, int y);

}
