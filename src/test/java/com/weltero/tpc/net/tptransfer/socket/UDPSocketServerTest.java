/*
 * Sends discovery datagrams to the port that TCPSocketServerTest.setUp stored and reads the
 * answer's fields in order. The fields are a code, the total length, a port, a length-prefixed id,
 * two licence ints, a length-prefixed name and the panel type. A request with version 2 gets a
 * fixed 172-byte block placed before that same answer.
 */
package com.weltero.tpc.net.tptransfer.socket;

import static org.junit.Assert.assertEquals;

import com.weltero.tpc.Application;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.prefs.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class UDPSocketServerTest {

    /**
     * Wrapping only up to the datagram's length makes limit() the number of bytes received, which
     * the checks below compare with the answer's own length field.
     */
    static ByteBuffer ask(DatagramSocket socket, int port, int version) throws Exception {
        byte[] request = TCPSocketServerTest.ints(45558712, version);
        socket.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), port));
        DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
        socket.receive(answer);
        return ByteBuffer.wrap(answer.getData(), 0, answer.getLength()).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A length int followed by that many bytes, decoded with the platform's default charset.
     */
    static String text(ByteBuffer answer) {
        byte[] bytes = new byte[answer.getInt()];
        answer.get(bytes);
        return new String(bytes);
    }

    @Test
    public void discoveryIsAnsweredWithThePanelsIdNameTypeAndLicenceState() throws Exception {
        int port = TCPSocketServerTest.setUp();
        TCPSocketServerTest.show(Robolectric.buildActivity(MainActivity.class));
        Profile profile = Application.getPrefs().getCurrentProfile();

        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            ByteBuffer answer = ask(socket, port, 9);
            assertEquals(45558714, answer.getInt());
            // The second int is the whole answer's length in bytes.
            assertEquals(answer.limit(), answer.getInt());
            // The port field is static in AnswerSearchV1: servers that earlier tests left running
            // on other ports set it too, so it is not compared here.
            answer.getInt();
            assertEquals(Application.getUdid(), text(answer));
            // The licence check stays in force: the Bar stand-in's state is invalid, 0 days.
            assertEquals(6231572, answer.getInt());
            assertEquals(0, answer.getInt());
            assertEquals(profile.deviceName + " (" + profile.deviceId + ") v"
                    + Application.getPrefs().getVersion(), text(answer));
            assertEquals(Application.smartTab().type, answer.getInt());

            // Older tools get the fixed 172-byte block first, then the same answer.
            ByteBuffer legacy = ask(socket, port, 2);
            assertEquals(45558713, legacy.getInt());
            assertEquals(172, legacy.getInt());
            // The absolute read leaves the position alone; the normal answer starts right after
            // the 172-byte block.
            assertEquals(45558714, legacy.getInt(172));
            // Total size: the block plus the same answer as for version 9.
            assertEquals(172 + answer.limit(), legacy.limit());
        }
    }
}
