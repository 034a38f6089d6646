/*
 * Stand-in for the control master, for tries and tests. It is no real master: it listens on
 * 127.0.0.1 only, serves one panel at a time, speaks the frames of net/NetLinxProtocol and keeps
 * no state but the panel's address and a clock offset.
 *
 *   java stubs/master/Master.java [port [user password]]     (port 1319 by default)
 *
 * With user and password it first sends the panel an authentication request (0x0A01, 16 random
 * bytes) and closes the link unless the answer (0x0A81: user, NUL, MD5 of the bytes followed by
 * the password) matches. It answers the panel's device info (0x0097) with an ACK (0x0001) and a
 * blink (0x0502, date and time): the panel counts as online from that first message. Every 10 s
 * it pings (0x0501), which keeps the panel's 30 s read timeout from closing the link.
 *
 * Standard input, one line each, goes to the panel:
 *   on <port> <channel>, off <port> <channel>   channel feedback (0x0006, 0x0007)
 *   level <port> <level> <value>                level (0x000A)
 *   time                                        blink with the date and time (0x0502)
 *   cmd <port> <text>                           command to that port (0x000C)
 *   anything else                               command to port 1, e.g. PAGE-Popups
 * What the panel sends is printed one line each (pushes, releases, output channels, levels,
 * strings, commands, custom events, device info, date/time requests); ping answers are not.
 *
 * In a test: new Master(0, null, null, lines::add) takes a free port (getPort()), run() serves on
 * a thread of its own, type(line) is a line of input, and close() stops the master.
 */
package master;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Master {

    static final Charset CHARSET = Charset.forName("windows-1252");
    static final int SYSTEM = 1;

    final ServerSocket server;
    final String user, password;
    final Consumer<String> printer;
    final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    volatile Socket socket;
    OutputStream out;
    int panelDevice;
    short messageId;
    long clockOffset;

    public static void main(final String[] args) throws Exception {
        final Master master = new Master((args.length > 0) ? Integer.parseInt(args[0]) : 1319,
                (args.length > 2) ? args[1] : null, (args.length > 2) ? args[2] : null, System.out::println);
        System.out.println("master on 127.0.0.1:" + master.getPort() + (master.user != null ? " (with authentication)" : "")
                + "; type: on <port> <ch> | off <port> <ch> | level <port> <level> <value> | time | cmd <port> <text> | <text> (command to port 1)");

        final Thread input = new Thread(master::readInput);
        input.setDaemon(true);
        input.start();
        master.run();
    }

    /**
     * Listens on 127.0.0.1 (port 0 takes a free one) and pings the panel every 10 s; run() serves.
     * Each line the master prints goes to the printer.
     */
    public Master(final int port, final String user, final String password, final Consumer<String> printer) throws IOException {
        this.user = user;
        this.password = password;
        this.printer = printer;
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        pinger.scheduleAtFixedRate(() -> {
            if (socket != null) {
                send(0x0501, 1, ByteBuffer.allocate(4).putShort((short) panelDevice).putShort((short) SYSTEM));
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Serves one panel after another until close().
     */
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                printer.accept("panel connected from " + s.getRemoteSocketAddress());
                serve(s);
            } catch (final IOException e) {
                printer.accept("link: " + e.getMessage());
            }
            socket = null;
            printer.accept("panel disconnected");
        }
    }

    /**
     * Stops listening and drops the panel's link, as a master that goes down.
     */
    public void close() throws IOException {
        pinger.shutdown();
        server.close();
        final Socket s = socket;
        if (s != null) {
            s.close();
        }
    }

    void serve(final Socket s) throws IOException {
        synchronized (this) {
            socket = s;
            out = s.getOutputStream();
        }
        final DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] nonce = null;
        if (user != null) {
            nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            send(0x0A01, 1, ByteBuffer.wrap(nonce).position(16));
        }
        Short deviceInfoId = null;
        boolean online = false;
        while (true) {
            final int protocol = in.read();
            if (protocol < 0) {
                return;
            }
            final int length = in.readUnsignedShort();
            final byte[] frame = new byte[length + 4];
            frame[0] = (byte) protocol;
            frame[1] = (byte) (length >> 8);
            frame[2] = (byte) length;
            in.readFully(frame, 3, length + 1);
            int sum = 0;
            for (int i = 0; i < frame.length - 1; i++) {
                sum += frame[i] & 0xFF;
            }
            if ((protocol != 0x02) || (length < 19) || ((byte) sum != frame[frame.length - 1])) {
                printer.accept("bad frame, closing");
                return;
            }
            final ByteBuffer b = ByteBuffer.wrap(frame, 0, frame.length - 1);
            panelDevice = b.getShort(13);
            final short id = b.getShort(18);
            final int cmd = b.getShort(20) & 0xFFFF;
            b.position(22);
            if (cmd == 0x0097) {
                deviceInfoId = id;
                printer.accept(deviceInfo(b));
            } else if (cmd == 0x0A81) {
                final String name = z(b);
                final byte[] digest = new byte[16];
                b.get(digest);
                if (!name.equals(user) || !Arrays.equals(digest, md5(nonce))) {
                    printer.accept("authentication of '" + name + "' failed, closing");
                    return;
                }
                printer.accept("authenticated '" + name + "'");
                nonce = null;
            } else if (cmd != 0x0581) {
                printer.accept(describe(cmd, b));
            }
            if (!online && (nonce == null) && (deviceInfoId != null)) {
                send(0x0001, 1, deviceInfoId, ByteBuffer.allocate(0));
                online = true;
                printer.accept("panel " + panelDevice + " online");
                blink();
            } else if (online && ((cmd == 0x0701) || (cmd == 0x0702))) {
                blink();
            }
        }
    }

    String deviceInfo(final ByteBuffer b) {
        final int device = b.getShort(), system = b.getShort();
        b.position(b.position() + 4); // flag, object id, parent id
        final int manufacturer = b.getShort(), model = b.getShort();
        b.position(b.position() + 18); // serial number, firmware id
        final String version = z(b), name = z(b), maker = z(b);
        String ip = "";
        if ((b.get() == 2) && (b.get() == 4)) {
            ip = (b.get() & 0xFF) + "." + (b.get() & 0xFF) + "." + (b.get() & 0xFF) + "." + (b.get() & 0xFF);
        }
        return "device info: device " + device + " system " + system + " manufacturer " + manufacturer + " model " + model
                + " version '" + version + "' name '" + name + "' by '" + maker + "' ip " + ip;
    }

    String describe(final int cmd, final ByteBuffer b) {
        switch (cmd) {
            case 0x0084:
            case 0x0085:
            case 0x0086:
            case 0x0087: {
                b.getShort();
                final int port = b.getShort();
                b.getShort();
                return ((cmd == 0x0084) ? "push" : (cmd == 0x0085) ? "release" : (cmd == 0x0086) ? "output on" : "output off")
                        + " port " + port + " channel " + b.getShort();
            }
            case 0x008A: {
                b.getShort();
                final int port = b.getShort();
                b.getShort();
                final int level = b.getShort();
                final int type = b.get();
                return "level port " + port + " level " + level + " value " + ((type == 0x20) ? (b.getShort() & 0xFFFF) : b.getInt());
            }
            case 0x008B:
            case 0x008C: {
                b.getShort();
                final int port = b.getShort();
                b.getShort();
                return ((cmd == 0x008B) ? "string" : "command") + " port " + port + ": " + text(b);
            }
            case 0x008D: {
                b.getShort();
                final int port = b.getShort();
                b.getShort();
                return "custom event port " + port + " id " + b.getShort() + " type " + b.getShort() + " flag " + b.getShort()
                        + " values " + b.getInt() + " " + b.getInt() + " " + b.getInt() + ": " + text(b);
            }
            case 0x0701:
                return "date/time request";
            case 0x0702: {
                final Calendar c = Calendar.getInstance();
                c.set((b.get(24) & 0xFF) << 8 | (b.get(25) & 0xFF), b.get(22) - 1, b.get(23), b.get(26), b.get(27), b.get(28));
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                return "set date/time " + c.getTime();
            }
            default:
                final StringBuilder hex = new StringBuilder();
                while (b.hasRemaining()) {
                    hex.append(String.format(" %02X", b.get()));
                }
                return String.format("message 0x%04X:", cmd) + hex;
        }
    }

    static String text(final ByteBuffer b) {
        final int type = b.get();
        final byte[] bytes = new byte[(b.getShort() & 0xFFFF) * ((type == 2) ? 2 : 1)];
        b.get(bytes);
        return new String(bytes, (type == 2) ? Charset.forName("UTF-16BE") : CHARSET);
    }

    static String z(final ByteBuffer b) {
        final int start = b.position();
        while (b.get() != 0) {
        }
        return new String(b.array(), start, b.position() - start - 1, CHARSET);
    }

    byte[] md5(final byte[] nonce) {
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(nonce);
            return md5.digest(password.getBytes(CHARSET));
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void blink() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        send(0x0502, 1, ByteBuffer.allocate(20).put((byte) 10).put((byte) 0) // heartbeat, LED
                .put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) c.get(Calendar.DAY_OF_MONTH)).putShort((short) c.get(Calendar.YEAR))
                .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE)).put((byte) c.get(Calendar.SECOND))
                .put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1)).putShort((short) 0).put((byte) 0)); // temperature, text
    }

    ByteBuffer address(final int port, final int size) {
        return ByteBuffer.allocate(6 + size).putShort((short) panelDevice).putShort((short) port).putShort((short) SYSTEM);
    }

    ByteBuffer text(final int port, final String text) {
        final byte[] bytes = text.getBytes(CHARSET);
        return address(port, 3 + bytes.length).put((byte) 1).putShort((short) bytes.length).put(bytes);
    }

    void readInput() {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                type(line);
            }
        } catch (final IOException e) {
            printer.accept("input: " + e.getMessage());
        }
    }

    /**
     * One line of input, sent to the panel as the header tells.
     */
    public void type(String line) {
        line = line.trim();
        if (line.isEmpty()) {
            return;
        }
        final String[] w = line.split("\\s+", 4);
        try {
            if (w[0].equals("on") && (w.length == 3)) {
                send(0x0006, Integer.parseInt(w[1]), address(Integer.parseInt(w[1]), 2).putShort(Short.parseShort(w[2])));
            } else if (w[0].equals("off") && (w.length == 3)) {
                send(0x0007, Integer.parseInt(w[1]), address(Integer.parseInt(w[1]), 2).putShort(Short.parseShort(w[2])));
            } else if (w[0].equals("level") && (w.length == 4)) {
                final int value = Integer.parseInt(w[3]);
                final ByteBuffer b = address(Integer.parseInt(w[1]), 7).putShort(Short.parseShort(w[2]));
                send(0x000A, Integer.parseInt(w[1]), ((value >= 0) && (value <= 0xFFFF)) ? b.put((byte) 0x20).putShort((short) value) : b.put((byte) 0x40).putInt(value));
            } else if (line.equals("time")) {
                blink();
            } else if (w[0].equals("cmd") && (w.length > 2) && w[1].matches("\\d+")) {
                send(0x000C, Integer.parseInt(w[1]), text(Integer.parseInt(w[1]), line.split("\\s+", 3)[2]));
            } else {
                send(0x000C, 1, text(1, line));
            }
        } catch (final NumberFormatException e) {
            send(0x000C, 1, text(1, line));
        }
    }

    synchronized void send(final int cmd, final int port, final ByteBuffer payload) {
        send(cmd, port, ++messageId, payload);
    }

    /**
     * Frames the payload written from 0 to its position, from the master (SYSTEM:0:1) to the
     * panel's device and port, and sends it if a panel is connected. An ACK carries the id of the
     * message it acknowledges.
     */
    synchronized void send(final int cmd, final int port, final short id, final ByteBuffer payload) {
        if (socket == null) {
            printer.accept("no panel connected");
            return;
        }
        final int size = 22 + payload.position();
        final ByteBuffer b = ByteBuffer.allocate(size + 1).put((byte) 2).putShort((short) (size - 3)).putShort((short) 0x0200)
                .putShort((short) SYSTEM).putShort((short) panelDevice).putShort((short) port)
                .putShort((short) SYSTEM).putShort((short) 0).putShort((short) 1)
                .put((byte) 0x0F).putShort(id).putShort((short) cmd)
                .put(payload.array(), 0, payload.position());
        int sum = 0;
        for (int i = 0; i < size; i++) {
            sum += b.get(i) & 0xFF;
        }
        b.put((byte) sum);
        try {
            out.write(b.array());
            out.flush();
        } catch (final IOException e) {
            printer.accept("send: " + e.getMessage());
        }
    }

}
