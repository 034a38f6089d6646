/*
 * Stand-in for the design tool, for tries. It is no real design tool: it does only the tool's
 * part of the transfer with a panel on this host (127.0.0.1 unless a host is given), ints 4 bytes
 * little-endian as net/tptransfer reads them.
 *
 *   java stubs/designtool/DesignTool.java find [port]                 (port 10700 by default)
 *   java stubs/designtool/DesignTool.java push FILE.tp4 [host] [port]
 *
 * find sends the discovery request [45558712][9] by UDP to the transfer port and prints the
 * panel's answer: its port, udid, name (device name, device number, version), device type,
 * licence state, days left and licence name. push asks the panel's progress [431288832] (ready
 * flag and address), then sends the project over TCP: [921342123], the panel's 16-byte answer,
 * [0][653710][size][0] and the file, printing how much is sent; the result is the panel's
 * [32178238][0] (taken, acknowledged with one byte) or the connection closed (refused).
 */
package designtool;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DesignTool {

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("find")) {
            find(args.length > 1 ? Integer.parseInt(args[1]) : 10700);
        } else if (args.length > 1 && args[0].equals("push")) {
            push(args[1], args.length > 2 ? args[2] : "127.0.0.1",
                    args.length > 3 ? Integer.parseInt(args[3]) : 10700);
        } else {
            System.out.println("usage: find [port] | push FILE.tp4 [host] [port]");
        }
    }

    static ByteBuffer ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b;
    }

    static String text(ByteBuffer b) {
        byte[] s = new byte[b.getInt()];
        b.get(s);
        return new String(s, StandardCharsets.ISO_8859_1);
    }

    static void find(int port) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            byte[] request = ints(45558712, 9).array();
            InetAddress panel = InetAddress.getLoopbackAddress();
            socket.send(new DatagramPacket(request, request.length, panel, port));
            DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
            socket.receive(answer);
            ByteBuffer b = ByteBuffer.wrap(answer.getData(), 0, answer.getLength())
                    .order(ByteOrder.LITTLE_ENDIAN);
            System.out.println("answer " + b.getInt() + " (" + b.getInt() + " bytes) from "
                    + answer.getAddress().getHostAddress());
            System.out.println("port " + b.getInt());
            System.out.println("udid " + text(b));
            int state = b.getInt();
            int days = b.getInt();
            System.out.println("name " + text(b));
            System.out.println("device type " + b.getInt() + " (" + b.getInt() + "), answer version "
                    + b.getInt());
            String licence = state == 6231580 ? "valid" : state == 6231512 ? "trial"
                    : state == 6231513 ? "expired" : state == 6231572 ? "invalid" : "" + state;
            System.out.println("licence " + licence + ", days " + days + ", name '" + text(b) + "'");
        }
    }

    static void push(String file, String host, int port) throws Exception {
        byte[] tp4 = Files.readAllBytes(Paths.get(file));
        try (Socket socket = new Socket(host, port)) {
            socket.getOutputStream().write(ints(431288832).array());
            ByteBuffer b = read(new DataInputStream(socket.getInputStream()), 12);
            System.out.println("progress " + b.getInt() + ": ready " + b.getInt() + ", address "
                    + (b.get() & 255) + "." + (b.get() & 255) + "." + (b.get() & 255) + "."
                    + (b.get() & 255));
        }
        try (Socket socket = new Socket(host, port)) {
            socket.setSoTimeout(120000);
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write(ints(921342123).array());
            ByteBuffer b = read(in, 16);
            System.out.println("manifest " + b.getInt() + ": licence request " + b.getInt()
                    + ", manifest " + b.getInt() + " (" + b.getInt() + " bytes)");
            out.write(ints(0, 653710, tp4.length, 0).array());
            try {
                for (int sent = 0; sent < tp4.length;) {
                    int n = Math.min(tp4.length - sent, Math.max(tp4.length / 10, 1));
                    out.write(tp4, sent, n);
                    sent += n;
                    System.out.println("sent " + sent + " of " + tp4.length + " bytes ("
                            + sent * 100L / tp4.length + "%)");
                }
                b = read(in, 8);
            } catch (IOException e) {
                System.out.println("result: the panel closed the connection (" + e + "): refused");
                return;
            }
            System.out.println("result " + b.getInt() + " " + b.getInt() + ": taken");
            out.write(0);
        }
    }

    static ByteBuffer read(DataInputStream in, int n) throws Exception {
        byte[] bytes = new byte[n];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
