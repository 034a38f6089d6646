/*
 * Holds one UDP and one TCP server on the port kept in preferences. startCommunication and
 * applySettings both copy the current profile's ID and name into AnswerSearchV1's static fields
 * and rebuild its device name before starting or restarting the servers on that port.
 * stopCommunication stops both and swaps in fresh instances.
 */
package com.weltero.tpc.net.tptransfer;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.TasksFragment;
import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;
import com.weltero.tpc.net.tptransfer.socket.TCPSocketServer;
import com.weltero.tpc.net.tptransfer.socket.UDPSocketServer;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.prefs.Profile;

public final class TpTransfer {
    private TCPSocketServer tcpSocketServer;
    private UDPSocketServer udpSocketServer;
    private final Preferences preferences;
    private int tptPort;

    public TpTransfer() {
        tcpSocketServer = new TCPSocketServer();
        udpSocketServer = new UDPSocketServer();
        preferences = Application.getPrefs();
        // The port is read once here and again only in applySettings, so a changed preference
        // takes effect there.
        tptPort = preferences.getTptPort();
    }

    public void startCommunication(TasksFragment tasksFragment) {
        final Profile profile = preferences.getCurrentProfile();
        AnswerSearchV1.setDeviceID(profile.deviceId);
        AnswerSearchV1.setDeviceWCName(profile.deviceName);
        // makeDeviceName embeds the value from getDeviceID, so setDeviceID has to run before it.
        AnswerSearchV1.makeDeviceName(AnswerSearchV1.getDeviceWCName(), preferences.getVersion());
        udpSocketServer.start(tptPort);
        tcpSocketServer.start(tptPort, tasksFragment);
    }

    public void stopCommunication() {
        udpSocketServer.stop();
        tcpSocketServer.stop();
        // A stopped server's thread can outlive the stop and shares its fields with a restart, so
        // the next start gets new servers.
        tcpSocketServer = new TCPSocketServer();
        udpSocketServer = new UDPSocketServer();
    }

    public void applySettings() {
        final Profile profile = preferences.getCurrentProfile();
        AnswerSearchV1.setDeviceID(profile.deviceId);
        AnswerSearchV1.setDeviceWCName(profile.deviceName);
        AnswerSearchV1.makeDeviceName(AnswerSearchV1.getDeviceWCName(), preferences.getVersion());
        // Re-read so a port changed in preferences is passed to both restarts.
        tptPort = preferences.getTptPort();
        udpSocketServer.restart(tptPort);
        tcpSocketServer.restart(tptPort);
    }
}
