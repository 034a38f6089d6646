package com.weltero.tpc.tp4.command;

import android.content.Context;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.manager.Manager;
import com.weltero.tpc.utils.Logger;

/**
 * Hands each command to the handler that owns it: the handler parses the whole string, prefix
 * included, and then executes on the fragment. Every caller runs on the UI thread (master commands
 * are posted there by NetLinxConnection; button presses and push dialogs run there), so handlers
 * run in the caller's thread and post to the UI handler themselves where they need to.
 */
public final class CommandExecutor implements Manager {

    private final Tp4Fragment tp4Fragment;

    public CommandExecutor(final Tp4Fragment tp4Fragment) {
        this.tp4Fragment = tp4Fragment;
    }

    @Override
    public void start(final Context context) {
    }

    @Override
    public void stop() {
    }

    /**
     * Names match in any case, at the start of the command after one leading '^' or '@', so
     * "^TXT-1,0,Hi" and "@PPN-Menu" find TXT and PPN. '?' and '!' are part of the names that use
     * them. An unknown command is ignored, and a command whose parse throws is not executed.
     */
    public void processCommand(final String command, final short port) {
        final int start = command.startsWith("^") || command.startsWith("@") ? 1 : 0;
        for (final Command entry : Command.values()) {
            if (command.regionMatches(true, start, entry.commandName, 0, entry.commandName.length())) {
                try {
                    entry.handler.parse(command, port, tp4Fragment);
                    entry.handler.execute(tp4Fragment);
                } catch (RuntimeException e) {
                    Logger.w(e);
                }
                return;
            }
        }
        Logger.v("Unknown command: " + command);
    }

    /**
     * Order matters where one name starts another: the longer comes first, so "TPCSTT-..." is not
     * taken by TPCS.
     */
    private enum Command {
        // Queries answered with custom events
        QBCB("?BCB", new CEBCBCommandHandler()),
        QBCF("?BCF", new CEBCFCommandHandler()),
        QBCT("?BCT", new CEBCTCommandHandler()),
        QBMP("?BMP", new CEBMPCommandHandler()),
        QBOP("?BOP", new CEBOPCommandHandler()),
        QBRD("?BRD", new CEBRDCommandHandler()),
        // Name, address character, value
        ABEEP("ABEEP", new ABEEPCommandHandler()),
        ADBEEP("ADBEEP", new ADBEEPCommandHandler()),
        ABMF("ABMF", new ABMFCommandHandler()),
        ABMP("ABMP", new ABMPCommandHandler()),
        ABOR("ABOR", new ABORCommandHandler()),
        AENA("AENA", new AENACommandHandler()),
        AFON("AFON", new AFONCommandHandler()),
        AICO("AICO", new AICOCommandHandler()),
        AJUS("AJUS", new AJUSCommandHandler()),
        ASHO("ASHO", new ASHOCommandHandler()),
        APWD("APWD", new APWDCommandHandler()),
        T("!T", new TCommandHandler(2)),
        TEXT("TEXT", new TEXTCommandHandler()),
        // Buttons: codes, states, value
        ANI("ANI", new ANICommandHandler()),
        APF("APF", new APFCommandHandler()),
        BAT("BAT", new BATCommandHandler()),
        BAU("BAU", new BAUCommandHandler()),
        BBR("BBR", new BBRCommandHandler()),
        BCB("BCB", new BCBCommandHandler()),
        BCF("BCF", new BCFCommandHandler()),
        BCT("BCT", new BCTCommandHandler()),
        BDO("BDO", new BDOCommandHandler()),
        BFB("BFB", new BFBCommandHandler()),
        BIM("BIM", new BIMCommandHandler()),
        BMC("BMC", new BMCCommandHandler()),
        BMF("BMF", new BMFCommandHandler()),
        BMI("BMI", new BMICommandHandler()),
        BML("BML", new BMLCommandHandler()),
        BMP("BMP", new BMPCommandHandler()),
        BOP("BOP", new BOPCommandHandler()),
        BOR("BOR", new BORCommandHandler()),
        BPP("BPP", new BPPCommandHandler()),
        BRD("BRD", new BRDCommandHandler()),
        BSF("BSF", new BSFCommandHandler()),
        BSM("BSM", new BSMCommandHandler()),
        BSO("BSO", new BSOCommandHandler()),
        BSP("BSP", new BSPCommandHandler()),
        BWW("BWW", new BWWCommandHandler()),
        DPF("DPF", new DPFCommandHandler()),
        ENA("ENA", new ENACommandHandler()),
        FON("FON", new FONCommandHandler()),
        GDI("GDI", new GDICommandHandler()),
        GIV("GIV", new GIVCommandHandler()),
        GLH("GLH", new GLHCommandHandler()),
        GLL("GLL", new GLLCommandHandler()),
        GRD("GRD", new GRDCommandHandler()),
        GRU("GRU", new GRUCommandHandler()),
        GSC("GSC", new GSCCommandHandler()),
        GSN("GSN", new GSNCommandHandler()),
        ICO("ICO", new ICOCommandHandler()),
        JSB("JSB", new JSBCommandHandler()),
        JSI("JSI", new JSICommandHandler()),
        JST("JST", new JSTCommandHandler()),
        SHO("SHO", new SHOCommandHandler()),
        TEC("TEC", new TECCommandHandler()),
        TEF("TEF", new TEFCommandHandler()),
        TXT("TXT", new TXTCommandHandler()),
        UNI("UNI", new UNICommandHandler()),
        // Dynamic resources
        RAF("RAF", new ResourceCommandHandler(true)),
        RMF("RMF", new ResourceCommandHandler()),
        RFR("RFR", new RFRCommandHandler()),
        RSR("RSR", new RSRCommandHandler()),
        // Pages and popups
        PAGE("PAGE", new PAGECommandHandler()),
        AFP("AFP", new AFPCommandHandler()),
        TPAGEON("TPAGEON", new TPAGEONCommandHandler()),
        TPAGEOFF("TPAGEOFF", new TPAGEOFFCommandHandler()),
        APG("APG", new APGCommandHandler()),
        DPG("DPG", new DPGCommandHandler()),
        PDR("PDR", new PDRCommandHandler()),
        PHE("PHE", new PHECommandHandler()),
        PHP("PHP", new PHPCommandHandler()),
        PHT("PHT", new PHTCommandHandler()),
        PPA("PPA", new PPACommandHandler()),
        PPF("PPF", new PPFCommandHandler()),
        PPG("PPG", new PPGCommandHandler()),
        PPK("PPK", new PPKCommandHandler()),
        PPM("PPM", new PPMCommandHandler()),
        PPN("PPN", new PPNCommandHandler()),
        PPT("PPT", new PPTCommandHandler()),
        PPX("PPX", new PPXCommandHandler()),
        PSE("PSE", new PSECommandHandler()),
        PSP("PSP", new PSPCommandHandler()),
        PST("PST", new PSTCommandHandler()),
        // Keyboards and keypads, the names KeyboardDialog knows
        AKB("AKB", new AKBCommandHandler()),
        AKP("AKP", new AKBCommandHandler()),
        PKP("PKP", new AKBCommandHandler()),
        EKP("EKP", new AKBCommandHandler()),
        TKP("TKP", new AKBCommandHandler()),
        AKEYB("AKEYB", new AKBCommandHandler()),
        AKEYP("AKEYP", new AKBCommandHandler()),
        PKEYP("PKEYP", new AKBCommandHandler()),
        AKR("AKR", new AKRCommandHandler()),
        AKEYR("AKEYR", new AKRCommandHandler()),
        // Panel
        PWD("PWD", new PWDCommandHandler()),
        SETUP("SETUP", new SETUPCommandHandler()),
        SLEEP("SLEEP", new SLEEPCommandHandler()),
        WAKE("WAKE", new WAKECommandHandler()),
        SOU("SOU", new SOUCommandHandler()),
        TOP("TOP", new TOPCommandHandler()),
        SKT("SKT", new SKTCommandHandler()),
        GCE("GCE", new GCECommandHandler()),
        MODEL("MODEL", new MODELCommandHandler()),
        WCN("WCN", new WCNCommandHandler()),
        ICE("ICE", new ICECommandHandler()),
        ICM("ICM", new ICMCommandHandler()),
        ICS("ICS", new ICSCommandHandler()),
        TPCCMD("TPCCMD", new TPCCMDCommandHandler()),
        TPCCUP("TPCCUP", new TPCCUPCommandHandler()),
        TPCNOTIFY("TPCNOTIFY", new TPCNOTIFYCommandHandler()),
        TPCSTT("TPCSTT", new TPCSTTCommandHandler()),
        TPCS("TPCS", new TPCSCommandHandler()),
        TPCTTS("TPCTTS", new TPCTTSCommandHandler()),
        TPCURL("TPCURL", new TPCURLCommandHandler()),
        TPCWARNINTERCOM("TPCWarnIntercom", new TPCWarnIntercomCommandHandler());

        private final String commandName;

        private final CommandHandler handler;

        Command(final String commandName, final CommandHandler handler) {
            this.commandName = commandName;
            this.handler = handler;
        }
    }
}
