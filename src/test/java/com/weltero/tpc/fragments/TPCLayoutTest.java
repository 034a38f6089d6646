/*
 * Sends taps straight to a Tp4Fragment's layout after SKT and TOP commands on port 1, and checks
 * that each press and release comes out both as a "Press,x,y" or "Release,x,y" line to a TCP
 * client of the panel's socket and as a string on port 1 at a test Master. It also checks that a
 * release off the screen keeps its own coordinates and that SKT-0 stops the socket output.
 */
package com.weltero.tpc.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.weltero.tpc.tp4.manager.PanelValuesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import master.Master;

@RunWith(RobolectricTestRunner.class)
public class TPCLayoutTest {

    /**
     * A down and an up at the same point, 50 ms apart by their event times.
     */
    private static void touch(Tp4Fragment fragment, int x, int y) {
        long now = SystemClock.uptimeMillis();
        fragment.layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        fragment.layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void afterSktAndTopTouchesGoToTheSocketsClientsAndToTheMaster() throws Exception {
        Tp4Fragment fragment = PanelValuesTest.startWithPanel();
        BlockingQueue<String> printed = new LinkedBlockingQueue<>();
        // Each line the master prints goes into the queue, which the test reads from its own
        // thread while the master runs on another.
        Master master = new Master(0, null, null, printed::add);
        new Thread(master::run).start();
        // SKT takes ports above 1023 only (0 closes): a port the system has just found free.
        int port;
        // The server socket only finds a free port and is closed before SKT, so the panel can bind
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try (Socket client = new Socket()) {
            // The panel is linked to the master before the commands, so the touch strings reach
            // it.
            PanelValuesTest.link(fragment, master);
            fragment.commandExecutor.processCommand("^SKT-" + port, (short) 1);
            fragment.commandExecutor.processCommand("^TOP-1", (short) 1);
            client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5000);
            // A 200 ms timeout lets each read attempt fail fast and the loop touch again.
            client.setSoTimeout(200);
            BufferedReader lines = new BufferedReader(new InputStreamReader(client.getInputStream()));
            // The socket takes the client on its own thread: touch until it has.
            String line = null;
            // Up to 50 taps, each followed by a 200 ms read, gives the panel about 10 s to take
            // the client. Every tap is at the same point, so whichever one first reaches the
            // socket gives the expected line.
            for (int i = 0; i < 50 && line == null; i++) {
                touch(fragment, 400, 400);
                try {
                    line = lines.readLine();
                } catch (SocketTimeoutException e) {
                    line = null;
                }
            }
            assertEquals("Press,400,400", line);
            assertEquals("Release,400,400", lines.readLine());
            assertEquals("string port 1: Press,400,400", PanelValuesTest.next(printed, "string"));
            assertEquals("string port 1: Release,400,400", PanelValuesTest.next(printed, "string"));

            // A press dragged off the screen is released where the finger lifts.
            long now = SystemClock.uptimeMillis();
            fragment.layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 400, 0));
            // The finger lifts at x -20, outside the view, and the release still reports that
            // point.
            fragment.layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, -20, 400, 0));
            assertEquals("Press,400,400", lines.readLine());
            assertEquals("Release,-20,400", lines.readLine());
            assertEquals("string port 1: Press,400,400", PanelValuesTest.next(printed, "string port 1: Press"));
            assertEquals("string port 1: Release,-20,400", PanelValuesTest.next(printed, "string port 1: Release"));

            // SKT-0 closes the socket: touches are no longer sent to it.
            fragment.commandExecutor.processCommand("^SKT-0", (short) 1);
            touch(fragment, 300, 300);
            try {
                // A timeout counts as no line, and readLine also returns null at the end of the
                // stream, so either case passes.
                line = lines.readLine();
            } catch (SocketTimeoutException e) {
                line = null;
            }
            assertNull(line);
        } finally {
            // The master is closed even when an assertion fails.
            master.close();
        }
    }
}
