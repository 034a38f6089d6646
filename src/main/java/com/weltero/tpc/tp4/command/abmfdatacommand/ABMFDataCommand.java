package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;

/**
 * Each constant pairs a command prefix with the handler that receives the text after that prefix.
 */
public enum ABMFDataCommand {
    JB("JB", new JBDataCommandHandler()),

    JI("JI", new JIDataCommandHandler()),

    /**
     * JT and J share one handler class, but each constant holds its own instance.
     */
    JT("JT", new JDataCommandHandler()),

    /**
     * Fill Color
     * [ASCII Color Number 0-255]
     */
    C1("C1", new C1DataCommandHandler()),

    /**
     * Fill Color
     * [ASCII Color Number 0-255]
     */
    C2("C2", new C2DataCommandHandler()),

    /**
     * Border Color
     * [ASCII Color Number 0-255]
     */
    C3("C3", new C3DataCommandHandler()),

    /**
     * Border Color
     * [ASCII Color Number 0-255]
     */
    C4("C4", new C4DataCommandHandler()),

    /**
     * Text Color
     * [ASCII Color Number 0-255]
     */
    C5("C5", new C5DataCommandHandler()),

    /**
     * Text Color
     * [ASCII Color Number 0-255]
     */
    C6("C6", new C6DataCommandHandler()),

    /**
     * Enable Command
     * [0-9 or ASCII Character Number 0-FFFF]
     */
    EN("EN", new ENDataCommandHandler()),

    /**
     * Slider or Cursor Color
     */
    GC("GC", new GCDataCommandHandler()),

    /**
     * Range Down Time
     * [1-65535]
     */
    GD("GD", new GDDataCommandHandler()),

    /**
     * High Range
     * [-999999999 to 999999999]
     */
    GH("GH", new GHDataCommandHandler()),

    /**
     * Invert Ranges
     * [0-3]
     */
    GI("GI", new GIDataCommandHandler()),

    /**
     * Low Range
     * [-999999999 to 999999999]
     */
    GL("GL", new GLDataCommandHandler()),

    /**
     * Slider or Cursor Graphic Name
     */
    GN("GN", new GNDataCommandHandler()),

    GU("GU", new GUDataCommandHandler()),

    OT("OT", new OTDataCommandHandler()),

    SF("SF", new SFDataCommandHandler()),

    SO("SO", new SODataCommandHandler()),

    SW("SW", new SWDataCommandHandler()),

    WW("WW", new WWDataCommandHandler()),

    /**
     * Border style
     * [ASCII Character Number or Character 1-FF or Border Name]
     */
    B("B", new BDataCommandHandler()),

    /**
     * Font index
     */
    F("F", new FDataCommandHandler()),

    T("T", new TDataCommandHandler()),

    P("P", new PDataCommandHandler()),

    I("I", new IDataCommandHandler()),

    R("R", new RDataCommandHandler()),

    /**
     * J must stay after JB, JI and JT. execute takes the first prefix that matches, so "JT2" would
     * otherwise go to J with "T2".
     */
    J("J", new JDataCommandHandler());


    private final String commandName;
    private final ABMFHandler handler;

    private ABMFDataCommand(String commandName, ABMFHandler handler) {
        this.commandName = commandName;
        this.handler = handler;
    }

    /**
     * The first constant in declaration order whose name starts commandText wins. Text matching no
     * prefix is ignored.
     */
    public static void execute(String commandText, BaseModel element, Tp4Fragment fragment) {
        for (ABMFDataCommand command : values()) {
            if (commandText.startsWith(command.commandName)) {
                // The remainder is passed as-is, untrimmed and possibly empty; "C1A" passes "A".
                String parameterValue = commandText.substring(command.commandName.length());
                command.handler.handle(element, parameterValue, fragment);
                break;
            }
        }
    }
}
