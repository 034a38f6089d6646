/*
 * Runs the intercom as a lazily created singleton that owns one worker thread. Callers store a
 * requested mode with setNextIntercomMode, promote it with applyNextIntercomMode, then call
 * change, which writes pending ports into the shared IntercomConfig and notifies the thread. The
 * thread wakes, tears down the current UDPServer and UDPSender, builds whichever ones were
 * requested, and refreshes the mode view. ice stops both directions, and destroy marks the config
 * destroyed and wakes the thread so its loop ends. Mute flags and volumes are static, loaded from
 * SharedPreferences when the thread starts and saved when it exits.
 */
package com.weltero.tpc.net.intercom;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltero.tpc.Application;
import com.weltero.tpc.tp4.manager.IntercomManager;
import com.weltero.tpc.utils.Logger;

import java.net.UnknownHostException;

public class Intercom implements Runnable {
    private static final String INTERCOM_INF = "INTERCOM_INF";
    private static final String INTERCOM_SPK_MUTE = "SP_MUTE";
    private static final String INTERCOM_SPK_VALUE = "SP_VALUE";
    private static final String INTERCOM_MIC_MUTE = "MIC_MUTE";
    private static final String INTERCOM_MIC_VALUE = "MIC_VALUE";

    private Thread thread = null;

    /**
     * Loaded by getInfo and written by saveInfo; mute flags default to false and volumes to 100.
     */
    public static boolean spkMute = false;
    public static boolean micMute = false;
    public static int spkValue = 100;
    public static int micValue = 100;

    private static Intercom instance = null;

    /**
     * Once true, getInstance and getModeView stop creating new objects.
     */
    public static boolean isDestroyed = false;

    private UDPServer udpServer;
    private UDPSender udpSender;
    /**
     * Passing 0 to the config still counts as a pending request, since only -1 means none, but
     * createUDPServer and createUDPSender treat it as a request to tear down.
     */
    private static final int RESET_PORT = 0;
    private IntercomConfig intercomConfig = new IntercomConfig();
    private IntercomMode currentIntercomMode = new IntercomMode();
    private IntercomMode nextIntercomMode = new IntercomMode();

    private IntercomManager intercomManager = null;

    public final static int SampleRateInHz = 8000;
    public static final int PACKET_HEADER_SIZE = 12;
    public static final int PACKET_CONTENT_SIZE = 160;
    /**
     * 12 header bytes plus 160 content bytes give 172 bytes per packet.
     */
    public static final int PACKET_SIZE = PACKET_HEADER_SIZE + PACKET_CONTENT_SIZE;

    /**
     * The config is reset before the thread starts, because run reads it right away and may begin
     * before getInstance returns.
     */
    protected Intercom() {
        intercomManager = new IntercomManager();

        intercomConfig.clearAll();

        thread = new Thread(this, "Intercom");
        thread.setPriority(Thread.NORM_PRIORITY);

        Logger.v("Starting intercom thread");
        thread.start();
    }

    /**
     * With forWork false this only returns an existing instance, or null. With true it creates one
     * under the class lock unless destroy has been called.
     */
    public static Intercom getInstance(boolean forWork) {
        if (instance == null && !isDestroyed && forWork) {
            synchronized (Intercom.class) {
                if (instance == null) instance = new Intercom();
            }
        }
        return instance;
    }

    public static synchronized void saveInfo() {
        SharedPreferences settings = Application.getContext().getSharedPreferences(INTERCOM_INF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(INTERCOM_SPK_MUTE, spkMute);
        editor.putInt(INTERCOM_SPK_VALUE, spkValue);
        editor.putBoolean(INTERCOM_MIC_MUTE, micMute);
        editor.putInt(INTERCOM_MIC_VALUE, micValue);
        // commit writes synchronously, so the values are on disk when the method returns.
        editor.commit();
    }

    public static synchronized void getInfo() {
        SharedPreferences settings = Application.getContext().getSharedPreferences(INTERCOM_INF, Context.MODE_PRIVATE);
        micMute = settings.getBoolean(INTERCOM_MIC_MUTE, false);
        spkMute = settings.getBoolean(INTERCOM_SPK_MUTE, false);
        micValue = settings.getInt(INTERCOM_MIC_VALUE, 100);
        spkValue = settings.getInt(INTERCOM_SPK_VALUE, 100);
    }

    /**
     * Restores the saved levels and mute state before the first wait, so the manager matches the
     * persisted settings before any stream is built.
     */
    public void run() {
        getInfo();
        setSpeakerVolume(spkValue, true);
        setMicVolume(micValue, true);
        intercomManager.muteChannelsOn(spkMute, micMute);

        while (intercomConfig.isWork()) {
            Logger.v("Intercom: entering waiting state");
            //waiting of commands; one given before this thread waits (an ICM right after the ICS
            // that starts it) is served at once instead of being missed
            try {
                // The pending check and the wait happen under the same monitor that change and ice
                // hold while setting requests. A request made before this point is therefore seen
                // here and skips the wait, and a notify cannot land between the check and the
                // wait.
                synchronized (this) {
                    if (intercomConfig.isWork() && !intercomConfig.isCreateUDPServer() && !intercomConfig.isCreateUDPSender())
                        wait();
                }
            } catch (InterruptedException ex) {
                Logger.d(ex.toString());
                // An interrupt leaves the loop and still runs the cleanup below.
                break;
            }
            Logger.v("Intercom: leaving waiting state");

            // Both sides are torn down on every wake, so each request rebuilds streams from
            // scratch. For example, switching from LISTEN to TALK leaves no server behind.
            destroyUDPServer();
            destroyUDPSender();

            if (intercomConfig.isCreateUDPServer())
                createUDPServer(intercomConfig.getUDPServerPort());
            if (intercomConfig.isCreateUDPSender())
                createUDPSender(intercomConfig.getUDPSenderPort());
            showModeView();
        }
        intercomManager.destroy();
        saveInfo();
        // Clearing the singleton lets getInstance(true) build a fresh one later, unless
        // isDestroyed has been set.
        instance = null;
    }

    /**
     * Marks the current mode unapplied so a later change reapplies it. Both pending ports are set
     * to RESET_PORT so the woken thread only tears down, and the streams are destroyed here as
     * well.
     */
    public synchronized void ice() {
        Logger.v("Current mode ICE:" + currentIntercomMode.getMode() + " " + currentIntercomMode.isApplied());
            currentIntercomMode.setApplied(false);
            intercomConfig.setCreateUDPServer(RESET_PORT);
            intercomConfig.setCreateUDPSender(RESET_PORT);
            destroyUDPServer();
            destroyUDPSender();
        notify();
    }

    public synchronized void change() {
        // Nothing happens unless a defined mode is waiting to be applied; applyNextIntercomMode
        // decides that.
        if (!currentIntercomMode.isDefined() || currentIntercomMode.isApplied()) {
            Logger.d("No changes to intercom mode");
            return;
        }
        // LISTEN opens a server on rx and resets the sender. TALK resets the server and opens a
        // sender on the talk port, which is rx for a multicast ip. BOTH opens both. Any other mode
        // returns without notifying or marking the mode applied.
        switch (currentIntercomMode.getMode()) {
            case IntercomMode.AMX_LISTEN:
                intercomConfig.setCreateUDPSender(RESET_PORT);
                intercomConfig.setCreateUDPServer(currentIntercomMode.getRx());
                break;
            case IntercomMode.AMX_TALK:
                intercomConfig.setCreateUDPServer(RESET_PORT);
                intercomConfig.setCreateUDPSender(currentIntercomMode.getTalkPort());
                break;
            case IntercomMode.AMX_BOTH:
                intercomConfig.setCreateUDPServer(currentIntercomMode.getRx());
                intercomConfig.setCreateUDPSender(currentIntercomMode.getTalkPort());
                break;
            default:
                return;
        }
        notify();
        // The flag is set before the woken thread can proceed, because the thread must first
        // reacquire this monitor. A later createUDP* call can therefore still reset it to false.
        currentIntercomMode.setApplied(true);
    }

    /**
     * Runs on the intercom thread. A missing mode or a pending incoming-call notification drops
     * the request. In the second case the mode is also marked unapplied so a later change retries
     * it. Each path clears the pending server port so the next loop pass waits again.
     */
    private void createUDPServer(int port) {
        Logger.v("createUDPServer: " + port);
        if (port != RESET_PORT) {
            IntercomMode intercomMode = getCurrentIntercomMode();
            if (intercomMode == null) {
                intercomConfig.clearUDPServer();
                return;
            }
            if (Application.getPrefs().needIncomingCallNotification()) {
                intercomConfig.clearUDPServer();
                intercomMode.setApplied(false);
                return;
            }
            if (udpServer != null && udpServer.destroyedForPort(port))
                destroyUDPServer();

            udpServer = new UDPServer(port, intercomMode.getIp());
            udpServer.start();
        } else destroyUDPServer();
        intercomConfig.clearUDPServer();
    }

    /**
     * Mirrors createUDPServer for the sending side and uses the port chosen by change, which is
     * the talk port for TALK and BOTH.
     */
    private void createUDPSender(int port) {
        Logger.v("createUDPSender: " + port);
        if (port != RESET_PORT) {
            IntercomMode intercomMode = getCurrentIntercomMode();
            if (intercomMode == null) {
                intercomConfig.clearUDPSender();
                return;
            }
            if (Application.getPrefs().needIncomingCallNotification()) {
                intercomConfig.clearUDPSender();
                intercomMode.setApplied(false);
                return;
            }
            if (udpSender != null && udpSender.destroyedFor(intercomMode.getIp(), port))
                destroyUDPSender();
            udpSender = new UDPSender(intercomMode.getIp(), port);
            udpSender.start();
        } else destroyUDPSender();
        intercomConfig.clearUDPSender();
    }


    /**
     * Synchronized because ice and destroy call it from other threads while the intercom thread
     * may call it too.
     */
    private synchronized void destroyUDPServer() {
        if (udpServer != null) {
            udpServer.destroy();
            udpServer = null;
        }
    }

    private synchronized void destroyUDPSender() {
        if (udpSender != null) {
            udpSender.destroy();
            udpSender = null;
        }
    }

    /**
     * Disables the config and sets its clear flag, which wipes pending ports and makes later
     * setEnable(true) calls no-ops.
     */
    public synchronized void clear() {
        try {
            if (intercomConfig.isEnable()) {
                intercomConfig.setEnable(false);
            }
            intercomConfig.setClear(true);
        } catch (Exception ex) {
            Logger.d(ex.toString());
        }
    }

    /**
     * Order matters: the flags are set before notify, so the woken loop sees isWork false and
     * exits instead of rebuilding streams. Sockets are then torn down here as well, and SCO is
     * stopped only when a paired audio device is found. The thread itself finishes run and saves
     * settings on its own.
     */
    public void destroy() {
        isDestroyed = true;
        clear();
        intercomConfig.setDestroy();

        synchronized (this) {
            notify();
        }

        destroyUDPServer();
        destroyUDPSender();

        if (Bluetooth.isAvailable()) Bluetooth.enable(false);

        intercomModeView = null;
        thread = null;
    }

    /**
     * Returns null rather than an undefined mode; createUDPServer and createUDPSender use that to
     * drop requests.
     */
    public synchronized IntercomMode getCurrentIntercomMode() {
        return !currentIntercomMode.isDefined() ? null : currentIntercomMode;
    }

    /**
     * Returns whether change has work to do. An undefined next mode gives true only if the current
     * one is unapplied. A different next mode is copied in, which resets its applied flag, then
     * cleared, and gives true. An equal one gives true only if not yet applied. A resolution
     * failure gives false.
     */
    public synchronized boolean applyNextIntercomMode() {
        boolean result = true;
        if (!nextIntercomMode.isDefined()) {
            Logger.v("Intercom: next mode is not defined");
            result = (currentIntercomMode != null && !currentIntercomMode.isApplied());
        } else if (!currentIntercomMode.equals(nextIntercomMode)) {
            try {
                currentIntercomMode.copyFrom(nextIntercomMode);
            } catch (UnknownHostException e) {
                Logger.w(e.toString());
                return false;
            }
            nextIntercomMode.clear();
        } else result = !currentIntercomMode.isApplied();

        return result;
    }

    /**
     * setIp runs before setMode so the multicast check sees the new address. An ip that fails to
     * resolve leaves the next mode undefined.
     */
    public synchronized void setNextIntercomMode(String ip, int tx, int rx, int mode) {
        Logger.v("setNextIntercomMode ip:" + ip + " tx:" + tx + " rx:" + rx + " mode:" + mode);
        nextIntercomMode.setIp(ip);
        nextIntercomMode.setTx(tx);
        nextIntercomMode.setRx(rx);
        nextIntercomMode.setMode(mode);
    }

    public void setSpeakerVolume(int nValue, boolean needSay) {
        try {
            int volume = nValue;
            // With needSay the manager picks the level and its return value is stored and applied.
            // A running server gets the new volume at once, and exceptions are logged and
            // swallowed.
            if (needSay) volume = getManager().setLevelSound(nValue);
            spkValue = volume;
            if (udpServer != null) udpServer.setVolume(volume);
        } catch (Exception ex) {
            Logger.d(ex.toString());
        }
    }

    public void setMicVolume(int nValue, boolean needSay) {
        // Goes through the static UDPSender.setVolume rather than a sender instance, so it also
        // works when no sender is running.
        UDPSender.setVolume((needSay) ? intercomManager.setLevelMic(nValue) : nValue);
    }

    public IntercomManager getManager() {
        return intercomManager;
    }

    //Intercom mode view block ->

    /** Intercom mode visual view **/
    private static IntercomModeView intercomModeView;

    /**
     * Creates the view lazily under the class lock; it returns null after destroy.
     */
    public static IntercomModeView getModeView() {
        if (intercomModeView == null && !isDestroyed) {
            synchronized (Intercom.class) {
                if (intercomModeView == null)
                    intercomModeView = new IntercomModeView(Application.getContext());
            }
        }
        return intercomModeView;
    }

    /**
     * Reports what is actually running rather than what was requested: -1 when nothing runs,
     * LISTEN for a server only, TALK for a sender only, BOTH for both. For example, a running
     * server makes mode LISTEN, and a running sender then turns it into BOTH.
     */
    public static int getRunningMode() {
        int mode = -1;
        Intercom intercom = Intercom.getInstance(false);
        // No intercom yet (e.g. TPCWarnIntercom before the first ICS): nothing runs.
        if (intercom == null) return mode;

        UDPServer udpServer = intercom.udpServer;
        if (udpServer != null && udpServer.isRunning()) mode = IntercomMode.AMX_LISTEN;
        UDPSender udpSender = intercom.udpSender;
        if (udpSender != null && udpSender.isRunning())
            mode = (mode == IntercomMode.AMX_LISTEN) ? IntercomMode.AMX_BOTH : IntercomMode.AMX_TALK;

        return mode;
    }

    public static void showModeView() {
        IntercomModeView modeView = getModeView();
        if (modeView != null) modeView.showOrHide();
    }

    //<- Intercom mode view block
}
