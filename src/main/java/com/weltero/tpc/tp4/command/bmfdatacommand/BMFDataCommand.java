/*
 * Matches a BMF data string to the handler whose command name prefixes it, cleans the rest of the
 * string into a parameter, and passes that on with the target model, state numbers and fragment.
 * Each constant holds one handler instance that is reused for every call.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;

import java.util.Collection;

public enum BMFDataCommand
{
	/**
	 * Constants are tried in declaration order and the first prefix match wins, so two-letter
	 * names must stay ahead of one-letter ones: "CF12" must reach CF, not C with "F12".
	 */
	CB("CB", new CBDataCommandHandler()),
	CF("CF", new CFDataCommandHandler()),
	CT("CT", new CTDataCommandHandler()),
	DO("DO", new DODataCommandHandler()),
	EC("EC", new ECDataCommandHandler()),
	EF("EF", new EFDataCommandHandler()),
	EN("EN", new ENDataCommandHandler()),
	GC("GC", new GCDataCommandHandler()),
	GD("GD", new GDDataCommandHandler()),
	GG("GG", new GGDataCommandHandler()),
	GH("GH", new GHDataCommandHandler()),
	GI("GI", new GIDataCommandHandler()),
	GL("GL", new GLDataCommandHandler()),
	GN("GN", new GNDataCommandHandler()),
	GU("GU", new GUDataCommandHandler()),
	JB("JB", new JBDataCommandHandler()),
	JI("JI", new JIDataCommandHandler()),
	JT("JT", new JTDataCommandHandler()),
	MI("MI", new MIDataCommandHandler()),
	ML("ML", new MLDataCommandHandler()),
	MK("MK", new MKDataCommandHandler()),
	OP("OP", new OPDataCommandHandler()),
	OT("OT", new OTDataCommandHandler()),
	SF("SF", new SFDataCommandHandler()),
	SM("SM", new SMDataCommandHandler()),
	SO("SO", new SODataCommandHandler()),
	SW("SW", new SWDataCommandHandler()),
	UN("UN", new UNDataCommandHandler()),
	WW("WW", new WWDataCommandHandler()),
	B("B", new BDataCommandHandler()),
	F("F", new FDataCommandHandler()),
	P("P", new PDataCommandHandler()),
	I("I", new IDataCommandHandler()),
	J("J", new JDataCommandHandler()),
	R("R", new RDataCommandHandler()),
	T("T", new TDataCommandHandler()),
	C("C", new CDataCommandHandler()),
	;
	
    private final String commandName;

    private final BMFHandler handler;

    private BMFDataCommand(final String commandName, final BMFHandler handler)
    {
        this.commandName = commandName;
        this.handler = handler;
    }

    public static void execute(final String bmfString, final BaseModel baseModel, final Collection<Short> stateNumbers, final Tp4Fragment tp4Fragment)
    {
        for (final BMFDataCommand command : BMFDataCommand.values())
        {
            if (bmfString.startsWith(command.commandName))
            {
                // The parameter is everything after the name, e.g. "B 3" gives " 3".
                String parameter = bmfString.substring(command.commandName.length());

                // Commas are kept for J-prefixed commands, R and T, and removed for all others:
                // "CT1,2" yields "12".
                if (!(command.commandName.startsWith("J") || (R == command) || (T == command)))
                {
                    parameter = parameter.replaceAll(",", "");
                }
                
                if (T != command)
                {
                    // Only spaces are trimmed, at both ends; T keeps its parameter's spaces.
                    parameter = parameter.replaceAll("^ +| +$", "");
                }
                
                command.handler.handle(baseModel, stateNumbers, parameter, tp4Fragment);
                // At most one handler runs; a string that matches no name is ignored.
                break;
            }
        }
    }
}
