/*
 * Pushes projects to the running app over its TCP transfer port and checks what is shown, refused
 * and kept across restarts, and checks that the server comes back after being stopped. The static
 * helpers are shared with the UDP discovery test. They cover picking a port before Host.setUp,
 * showing MainActivity until a Tp4Fragment appears, packing little-endian ints, and reading
 * answers while the main looper turns. Protocol codes are written and compared as raw ints.
 */
package com.weltero.tpc.net.tptransfer.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.tptransfer.TpTransfer;
import com.weltero.tpc.tp4.view.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import robolectric.Host;

@RunWith(RobolectricTestRunner.class)
public class TCPSocketServerTest {

    /**
     * The port is free once this socket closes, so the app can bind it.
     */
    static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** Sets the transfer port before the service starts, then does the host's set-up. */
    static int setUp() throws IOException {
        // tptPort is stored as a string and committed synchronously before Host.setUp, so the
        // transfer service reads the test's port when it starts.
        int port = freePort();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("tptPort", String.valueOf(port)).commit();
        Host.setUp();
        return port;
    }

    static MainActivity show(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.setup().get();
        // Waits up to 30 s for the main container to hold a Tp4Fragment; the result is not
        // asserted here.
        Host.runUntil(() -> current(activity) instanceof Tp4Fragment, 30000);
        return activity;
    }

    static Fragment current(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Searches depth-first and returns the model name of the first Page found, or null if the tree
     * holds none.
     */
    static String pageShown(View view) {
        if (view instanceof Page) {
            return ((Page) view).getModel().getName();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String name = pageShown(((ViewGroup) view).getChildAt(i));
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    static byte[] ints(int... values) {
        // Four bytes per value, least significant first: ints(1) gives 01 00 00 00.
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /** Reads up to length bytes, turning the main looper meanwhile; fewer if the panel closes. */
    static byte[] answer(Socket socket, int length) throws IOException {
        // With a 20 ms timeout, each poll reads at most one byte and gives the looper its turn. A
        // timeout keeps polling; end of stream or any other IOException stops it.
        socket.setSoTimeout(20);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        Host.runUntil(() -> {
            try {
                int b = socket.getInputStream().read();
                if (b >= 0) {
                    got.write(b);
                }
                return b < 0 || got.size() == length;
            } catch (SocketTimeoutException e) {
                return false;
            } catch (IOException e) {
                return true;
            }
        }, 30000);
        return got.toByteArray();
    }

    /** A small project (page "Home"), read from the source tree: the build filters test resources. */
    static byte[] project() throws IOException {
        // The path is relative to the working directory the tests run from.
        return Files.readAllBytes(Paths.get("src/test/resources/com/weltero/tpc/net/tptransfer/socket/other.tp4"));
    }

    /** Connects once the server thread listens. */
    static Socket connect(int port) throws Exception {
        // Up to 50 tries 100 ms apart, about 5 s, after which the last failure is thrown.
        for (int tries = 1; ; tries++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The design tool's push: manifest request, the panel's answer, then the file. */
    static Socket push(int port, byte[] file) throws IOException {
        // Connects without retrying, so push is only used once the server is known to be
        // listening.
        Socket socket = new Socket("127.0.0.1", port);
        socket.getOutputStream().write(ints(921342123));
        // The request code must come back first, followed by 1, 1 and 0.
        assertArrayEquals(ints(921342123, 1, 1, 0), answer(socket, 16));
        // Four ints with the file's length third, then the file's bytes.
        socket.getOutputStream().write(ints(0, 653710, file.length, 0));
        socket.getOutputStream().write(file);
        return socket;
    }

    @Test
    public void aPushedProjectIsTakenAndStaysWhenLaterPushesAreRefusedAndTheAppIsStartedAgain() throws Exception {
        int port = setUp();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class);
        show(first);
        first.pause().stop().destroy();
        // The first start's binding to the transfer service goes with it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = show(second);
        // Kept so the wait below can tell when a new fragment has replaced it.
        Fragment demo = current(activity);

        try (Socket socket = push(port, project())) {
            assertArrayEquals(ints(32178238, 0), answer(socket, 8));
            // One byte is written after the 8-byte answer, before the socket closes.
            socket.getOutputStream().write(0);
        }

        // Waits for a new Tp4Fragment to replace the one shown before the push.
        Host.runUntil(() -> current(activity) instanceof Tp4Fragment && current(activity) != demo, 30000);
        assertEquals("Home", pageShown(current(activity).getView()));

        byte[] damaged = project();
        // The first data block, after the 538-byte header and the first entry, says it uses
        // 32767 bytes: the push is refused.
        damaged[538 + 526 + 12] = (byte) 0xFF;
        damaged[538 + 526 + 13] = 0x7F;
        // A text file of one block's size unpacks to no file at all, so it has no prj.xma: it
        // fails in processing, after the transfer ended (the answer is not checked).
        byte[] text = new byte[526];
        Arrays.fill(text, (byte) 'x');
        for (byte[] file : new byte[][] {text, damaged}) {
            Fragment before = current(activity);
            try (Socket socket = push(port, file)) {
                // The damaged push must get no answer bytes at all; for the text file any answer
                // is accepted.
                assertTrue(answer(socket, 8).length == 0 || file == text);
            }
            // Gives the panel up to 30 s to replace the fragment without asserting that it did;
            // what is checked is that Home is still shown.
            Host.runUntil(() -> current(activity) instanceof Tp4Fragment && current(activity) != before, 30000);
            assertEquals("Home", pageShown(current(activity).getView()));
        }
        // The next start still shows the pushed project.
        second.pause().stop().destroy();
        assertEquals("Home", pageShown(current(show(Robolectric.buildActivity(MainActivity.class))).getView()));
    }

    @Test
    public void theServerAnswersAgainWhenTheTransferIsStoppedAndStartedAgain() throws Exception {
        int port = setUp();
        // Drives the transfer service directly, with no activity, so that stopping and starting
        // again must rebind the server's port.
        TpTransfer transfer = new TpTransfer();
        transfer.startCommunication(null);
        transfer.stopCommunication();
        transfer.startCommunication(null);
        try (Socket socket = connect(port)) {
            socket.getOutputStream().write(ints(431288832));
            // The answer starts with the request code, then 1, then a third int that must equal
            // the value given.
            assertArrayEquals(ints(431288832, 1, 0x0100007f), answer(socket, 12));
        } finally {
            transfer.stopCommunication();
        }
    }
}
