/*
 * Runs a NetLinxConnection session against a test Master on a local port and checks both
 * directions. The listener must hear, in this exact order, the online status, a command with its
 * port, a channel on and a level change; the master must print the push, release and level frames
 * the panel sends. Closing the master must end the session thread and report status 0.
 */
package com.weltero.tpc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltero.tpc.tp4.manager.PanelValuesTest;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import master.Master;
import robolectric.Host;

@RunWith(RobolectricTestRunner.class)
public class NetLinxConnectionTest {

    @Test
    public void behindTheLicenceCheckThePanelGoesOnlineTradesFramesWithTheMasterAndDropsWithIt() throws Exception {
        // The master adds to this list from its own thread while the test reads it, hence a
        // copy-on-write list.
        List<String> printed = new CopyOnWriteArrayList<>();
        Master master = new Master(0, null, null, printed::add);
        new Thread(master::run).start();
        NetLinxConnection connection = new NetLinxConnection(new Tp4Project());
        List<String> heard = new ArrayList<>();
        connection.addListener(new NetLinxConnection.Adapter() {
            @Override
            public void onConnectedDisconnected(int status) {
                heard.add("status " + status);
            }

            @Override
            public void onCommandArrived(String command, short port) {
                heard.add(command + " to " + port);
            }

            @Override
            public void onChannelChange(Integer channel, boolean status) {
                heard.add("channel " + channel + " " + status);
            }

            @Override
            public void onLevelChange(Integer channel, int value) {
                heard.add("level " + channel + " " + value);
            }
        });
        // What connect() does after the licence check, which stays in force.
        Thread session = PanelValuesTest.session(connection, master.getPort());
        // Status 2 is the status the session reports once it is online.
        assertTrue(Host.runUntil(() -> heard.contains("status 2"), 10000));

        master.type("cmd 3 PAGE-Main");
        master.type("on 1 1");
        master.type("level 1 1 300");
        // Channel and level events carry a port code built from port 1 and channel 1, not the bare
        // numbers.
        Integer portCode = ModelsHelper.createPortCode((short) 1, (short) 1);
        // Waits for four events, then compares the whole list, so any extra or reordered event
        // fails.
        Host.runUntil(() -> heard.size() >= 4, 10000);
        assertEquals(Arrays.asList("status 2", "PAGE-Main to 3", "channel " + portCode + " true", "level " + portCode + " 300"), heard);

        // Each frame is built in the connection's send buffer, and the three sends are expected to
        // print in order as push, release and level.
        connection.send(connection.netLinxProtocol.createChannelOn((short) 1, (short) 1, connection.getSendBuffer()));
        connection.send(connection.netLinxProtocol.createChannelOff((short) 1, (short) 1, connection.getSendBuffer()));
        connection.send(connection.netLinxProtocol.createLevelValue((short) 1, (short) 1, 300, connection.getSendBuffer()));
        assertTrue(Host.runUntil(() -> printed.contains("level port 1 level 1 value 300"), 10000));
        // Only the last three printed lines are compared, so earlier output from the master does
        // not matter.
        assertEquals(Arrays.asList("push port 1 channel 1", "release port 1 channel 1", "level port 1 level 1 value 300"),
                printed.subList(printed.size() - 3, printed.size()));

        // The master going down ends the session, so that the manager's loop can reconnect.
        master.close();
        // The session must end within 10 s of the master closing, then report status 0 within 1 s.
        session.join(10000);
        assertFalse(session.isAlive());
        assertTrue(Host.runUntil(() -> heard.contains("status 0"), 1000));
    }
}
