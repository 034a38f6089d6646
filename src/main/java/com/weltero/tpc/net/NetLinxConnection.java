/*
 * Runs one TCP session with a controller. connect() blocks its caller: it opens the socket, starts
 * a sender thread that drains packageQueue, and then reads in readData, passing complete packages
 * to NetLinxProtocol until isRunning turns false. Outgoing data goes through send() into the
 * queue. Buffers are reused through the freePackages pool, which the sender refills after each
 * write. Protocol events are posted to the UI handler and delivered to the listeners there.
 * close() stops both loops by clearing the flag and queueing the closePackage sentinel, after
 * which connect() tears the socket down and joins the sender.
 */
package com.weltero.tpc.net;

import android.os.Handler;

import com.weltero.tpc.Application;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.prefs.Profile;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NetLinxConnection {

    /**
     * Callbacks reach listeners only on the UI handler's thread, because every fire method posts
     * them through uiHandler.
     */
    public static interface Listener {

        public void onConnectedDisconnected(int status);

        public void onConnectStatus(int status);

        public void onChannelChange(Integer channel, boolean status);

        public void onLevelChange(Integer channel, int value);

        public void onTimeArrived(int month, int day, int year, int hours, int minutes, int seconds, int weekDay);

        public void onCommandArrived(final String command, final short port);

    }

    /**
     * Gives empty bodies for every callback except onConnectedDisconnected, which subclasses must
     * still implement.
     */
    public static abstract class Adapter implements Listener {

        @Override
        public void onChannelChange(final Integer channel, final boolean status) {
        }

        @Override
        public void onConnectStatus(final int status) {
        }

        @Override
        public void onLevelChange(final Integer channel, final int value) {
        }

        @Override
        public void onTimeArrived(final int month, final int day, final int year, final int hours, final int minutes, final int seconds, final int weekDay) {
        }

        @Override
        public void onCommandArrived(final String command, final short port) {
        }

    }

    private static final int CONNECTION_TIMEOUT = 5000; //5 sec
    /**
     * Used as the read timeout. A read that waits 30 s with no data throws SocketTimeoutException,
     * an IOException, so readData closes the connection.
     */
    private static final int CONNECTION_TIMEOUT_SO = 30 * 1000; //30 sec

    /**
     * Size of each pooled send buffer. The constructor preallocates SEND_PACKAGE_START_CAPACITY of
     * them, and getSendBuffer allocates more when the pool is empty.
     */
    private static final int APPROXIMATE_MAX_PACKAGE_SIZE = 2048;
    private static final int SEND_PACKAGE_START_CAPACITY = 20;

    /**
     * InputStream.read returns -1 at end of stream.
     */
    private static final int EOF_MARK = -1;

    public String host;
    public int port;

    /**
     * Local address of the socket, copied in openConnection and formatted by getIpString.
     */
    public final byte[] ipv4Address = new byte[4];

    //------------------
    public short deviceAmxId;
    public short deviceId;
    public String deviceName;

    //------------------
    private final AtomicBoolean isRunning = new AtomicBoolean(true);

    private InputStream inStream;
    private OutputStream outStream;

    private final ArrayList<Listener> listeners = new ArrayList<>();

    /**
     * The sender blocks on this queue. Producers add through send() and close().
     */
    private final LinkedBlockingQueue<ByteBuffer> packageQueue = new LinkedBlockingQueue<>();
    private final ConcurrentLinkedQueue<ByteBuffer> freePackages = new ConcurrentLinkedQueue<>();

    /**
     * Collects incoming bytes; position marks the end of received data. A package that fills all
     * 64 KiB without completing ends the connection.
     */
    private final ByteBuffer readBuffer = ByteBuffer.allocate(64 * 1024);
    /**
     * Compared by identity in the sender. It is never written to the stream and never placed in
     * freePackages.
     */
    private final ByteBuffer closePackage = ByteBuffer.allocate(1); //special package that is signaling for gracefully closing sender thread

    private ByteBuffer currentPackage;

    /**
     * Backing array of readBuffer, so inStream.read fills the buffer directly with no copy.
     */
    private final byte[] bufferBytes = readBuffer.array();

    private boolean isHandShake = false;
    /**
     * Limits disconnect notifications to one per session. It is set when a status 0 event is
     * posted and cleared only by shookHands.
     */
    private boolean isDisconnectSend = false;

    private InetSocketAddress inetSocketAddress;
    private Socket socket;

    public final Tp4Project tp4Project;

    private final Preferences preferences;
    public final NetLinxProtocol netLinxProtocol;
    private final Handler uiHandler;

    private Thread senderThread;
    /**
     * Takes buffers in FIFO order and writes each one from position to limit, then flushes.
     */
    private final Runnable sender = new Runnable() {

        @Override
        public void run() {
            Logger.d("Sender started");

            while (isRunning.get()) {
                ByteBuffer outPackage;
                try {
                    // Blocks until a buffer arrives. An interrupt ends the thread.
                    outPackage = packageQueue.take();
                } catch (final InterruptedException e) {
                    Logger.w(e);
                    break;
                }

                // Reference comparison: the sentinel only wakes the loop so it can see isRunning
                // false and finish.
                if (outPackage != closePackage) {
                    try {
                        outStream.write(outPackage.array(), outPackage.position(), outPackage.limit() - outPackage.position());
                        outStream.flush();
                    } catch (final IOException e) {
                        Logger.w(e);
                        close();
                    }

                    // The buffer goes back to the pool even after a failed write, so a write error
                    // does not shrink the pool.
                    freePackages.add(outPackage);
                }
            }

            Logger.d("Sender finished");
        }

    };

    /**
     * Fills the buffer pool, builds the protocol bound to this connection, then loads host, port
     * and device identity through updateSettings. Its return value is ignored here because no
     * session exists yet.
     */
    public NetLinxConnection(final Tp4Project tp4Project) {
        this.tp4Project = tp4Project;
        this.preferences = Application.getPrefs();

        for (int i = 0; i < SEND_PACKAGE_START_CAPACITY; i++) {
            freePackages.add(ByteBuffer.allocate(APPROXIMATE_MAX_PACKAGE_SIZE));
        }

        netLinxProtocol = new NetLinxProtocol(this);
        uiHandler = Application.getHandler();

        updateSettings();
        Logger.d("Using %s:%s for NI connection", host, port);
    }

    /**
     * Copies device and network settings from the current profile and from Bar.getDeviceAmx(). It
     * returns true if any of them changed or if the protocol's setArc reports a change. Example:
     * only the profile port moves from 1000 to 1001, so port is updated and the result is true.
     */
    public boolean updateSettings() {
        boolean isRestartNeed = false;

        final Profile profile = preferences.getCurrentProfile();
        final short dev = Bar.getDeviceAmx();

        if (deviceId != profile.deviceId) {
            deviceId = profile.deviceId;
            isRestartNeed = true;
        }

        if (deviceAmxId != dev) {
            deviceAmxId = dev;
            isRestartNeed = true;
        }

        if (!ModelsHelper.areEqual(deviceName, profile.deviceName)) {
            deviceName = profile.deviceName;
            isRestartNeed = true;
        }

        if (!ModelsHelper.areEqual(host, profile.host)) {
            host = profile.host;
            isRestartNeed = true;
        }

        if (port != profile.port) {
            port = profile.port;
            isRestartNeed = true;
        }

        final String[] icspPair = profile.getICSP();
        // Exactly two entries are passed to setArc. Any other shape, or null, is passed as (null,
        // null).
        if ((icspPair != null) && (icspPair.length == 2)) {
            if (netLinxProtocol.setArc(icspPair[0], icspPair[1])) {
                if (!isRestartNeed) {
                    isRestartNeed = true;
                }
            }
        } else {
            if (netLinxProtocol.setArc(null, null)) {
                if (!isRestartNeed) {
                    isRestartNeed = true;
                }
            }
        }

        return isRestartNeed;
    }

    private void dumpPackage(final ByteBuffer buffer) {
        // Reads a short at absolute index 20, so the buffer's limit must be at least 22.
        Logger.d("Dumping pkg %s {%s}", Integer.toHexString(buffer.getShort(20)), bytesToHexString(buffer));
    }

    /**
     * Uses absolute get(i) from 0 up to limit, so the buffer's position is not changed. Example:
     * bytes 0x0A, 0xFF give "0A FF " with a trailing space.
     */
    public static String bytesToHexString(final ByteBuffer bytes) {
        final int len = bytes.limit();
        final StringBuilder builder = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            builder.append(String.format("%02X ", bytes.get(i)));
        }
        return builder.toString();
    }

    /**
     * Makes one full connection attempt and returns only after the session ends. If setup fails,
     * close() has already cleared isRunning, so readData returns at once and closeConnection
     * cleans up.
     */
    public void connect() {
        // Announces status 0 before each attempt. Because isDisconnectSend stays set until a
        // handshake, repeated failed attempts notify listeners only once.
        fireConnectStatusEvent(0);

        isRunning.set(true);

        inetSocketAddress = new InetSocketAddress(host, port);
        try {
            // Any exception here marks the palette undefined and closes, which skips
            // openConnection below.
            Bar.bar(true);
        } catch (Exception e) {
            Logger.d(e.toString());
            Bar.paletteDefined(false);
            this.close();
        }

        if (isRunning.get()) {
            Logger.d("Connecting");
            try {
                openConnection();
            } catch (IOException e) {
                Logger.d(e);
                close();
            }
        }

        netLinxProtocol.flush();
        netLinxProtocol.sendDeviceInfo();
        readData();

        // Every way out of readData comes after close(), so the sentinel is queued and the join in
        // closeConnection can return.
        closeConnection();
    }

    /**
     * Shuts down input and output and always closes the socket in the finally block. It then waits
     * for the sender to finish before clearing the queue and announcing status 0.
     */
    private void closeConnection() {
        isHandShake = false;
        try {
            if (socket != null) {
                try {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                } finally {
                    socket.close();
                }
            }
        } catch (final IOException e) {
            Logger.d(e);
        }

        try {
            if (senderThread != null) {
                senderThread.join();
            }
        } catch (final InterruptedException e) {
            Logger.w(e);
        }

        // Buffers discarded here do not return to freePackages; getSendBuffer allocates
        // replacements when needed.
        packageQueue.clear();
        fireConnectStatusEvent(0);
    }

    private void setIpAddr(final byte[] array) {
        System.arraycopy(array, 0, ipv4Address, 0, 4);
    }

    /**
     * Order matters: the streams are assigned before the sender starts, because the sender writes
     * through outStream.
     */
    private void openConnection() throws IOException {
        socket = new Socket();
        socket.connect(inetSocketAddress, CONNECTION_TIMEOUT);
        socket.setSoTimeout(CONNECTION_TIMEOUT_SO);
        setIpAddr(socket.getLocalAddress().getAddress());

        inStream = socket.getInputStream();
        outStream = socket.getOutputStream();

        senderThread = new Thread(sender);
        senderThread.setPriority(Thread.MAX_PRIORITY);
        senderThread.start();
    }

    /**
     * Each pass reads into the free space after position, advances position by the count read,
     * then extracts every complete package now buffered.
     */
    private void readData() {
        int readBytesCount = 0;
        readBuffer.clear();
        while (isRunning.get()) {

            // When position has reached limit, the buffer is full with no complete package, for
            // example after 65536 bytes of an unfinished package.
            if (readBuffer.position() < readBuffer.limit()) {
                try {
                    readBytesCount = inStream.read(bufferBytes, readBuffer.position(), readBuffer.limit() - readBuffer.position());
                } catch (final IOException e) {
                    Logger.w(e);
                    close();
                    break;
                }

                // The peer closed the stream. close() also ends the sender, which closeConnection
                // waits for.
                if (readBytesCount == EOF_MARK) {
                    close();
                    break;
                }

                // Restores limit before position is advanced, because ByteBuffer.position throws
                // if the new position is beyond the limit.
                readBuffer.limit(readBuffer.capacity());
                readBuffer.position(readBuffer.position() + readBytesCount);
            } else {
                Logger.d("Package exceeds 64Kb");
                close();
                break;
            }

            while (netLinxProtocol.containsFullPackage(readBuffer)) {
                if (netLinxProtocol.readPackage(readBuffer)) {
                    // A failed handle closes the connection, but packages already buffered are
                    // still processed. The outer loop then stops on the cleared flag.
                    if (!netLinxProtocol.handlePackage()) {
                        close();
                    }
                } else {
                    Logger.d("Icsp pkg is not valid, skipping...");
                    netLinxProtocol.dumpPackage();
                }
            }
        }
    }

    /**
     * Synchronized so concurrent callers wrap and enqueue one at a time. After close() the buffer
     * is dropped and not returned to the pool.
     */
    synchronized void send(final ByteBuffer byteBuffer) {
        if (isRunning.get()) {
            packageQueue.add(netLinxProtocol.getPackage(byteBuffer));
        }
    }

    /**
     * The listener list is read on the UI thread without locking, like every other fire method
     * here.
     */
    void fireChannelChangeEvent(final Integer portCode, final boolean status) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    final Listener listener = listeners.get(i);
                    listener.onChannelChange(portCode, status);
                }
            }

        });

    }

    void fireLevelChangeEvent(final Integer portCode, final int value) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    final Listener listener = listeners.get(i);
                    listener.onLevelChange(portCode, value);
                }
            }

        });

    }

    void fireTimeArrivedEvent(final int month, final int monthDay, final int year, final int hours, final int minutes, final int seconds, final int weekDay) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    final Listener listener = listeners.get(i);
                    listener.onTimeArrived(month, monthDay, year, hours, minutes, seconds, weekDay);
                }
            }

        });
    }

    void fireCommandArrivedEvent(final String command, final short port) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    final Listener listener = listeners.get(i);
                    listener.onCommandArrived(command, port);
                }
            }

        });
    }

    /**
     * Enables non-zero statuses in fireConnectStatusEvent and re-arms the single disconnect
     * notification for this session.
     */
    public void shookHands() {
        isHandShake = true;
        isDisconnectSend = false; //< this needs for sending disconnect event after connect
    }

    public boolean wasHandShake() {
        return isHandShake;
    }

    /**
     * Reports status 2 to both callbacks of every listener.
     */
    void fireConnectedEvent() {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    final Listener listener = listeners.get(i);
                    listener.onConnectedDisconnected(2);
                    listener.onConnectStatus(2);
                }
            }

        });
    }

    /**
     * Code 0 reaches listeners at most once per session, through both callbacks. Non-zero codes
     * are delivered only after a handshake. Example: code 1 makes listeners see status 1 at once
     * and status 2 one second later.
     */
    void fireConnectStatusEvent(final int code) {

        if (code == 0) {
            if (!isDisconnectSend) {
                isDisconnectSend = true;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        for (final Listener listener : listeners) {
                            if (code == 0) {
                                listener.onConnectedDisconnected(code);
                            }
                            listener.onConnectStatus(code);
                        }
                    }

                });
            }
        } else if (wasHandShake()) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    for (final Listener listener : listeners) {
                        listener.onConnectStatus(code);
                    }
                }

            });

            if (code == 1) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        for (final Listener listener : listeners) {
                            listener.onConnectStatus(2);
                        }
                    }

                }, 1000);
            }
        }
    }

    /**
     * Takes a pooled buffer or allocates a new 2048-byte one. The sender returns it to the pool
     * after writing it.
     */
    ByteBuffer getSendBuffer() {
        ByteBuffer netLinxPackage = freePackages.poll();
        if (netLinxPackage == null) {
            netLinxPackage = ByteBuffer.allocate(APPROXIMATE_MAX_PACKAGE_SIZE);
        }
        return netLinxPackage;
    }

    public String getIpString() {
        // The & 0xff mask turns signed bytes into 0 to 255; for example (byte) 0xC0, which is -64,
        // prints as 192.
        return "" + (ipv4Address[0] & 0xff) + '.' + (ipv4Address[1] & 0xff) + '.' + (ipv4Address[2] & 0xff) + '.' + (ipv4Address[3] & 0xff);
    }

    /**
     * Clears the flag first so send() stops enqueuing, then drops pending output. The sentinel is
     * added after the clear so the blocked sender always wakes.
     */
    public void close() {
        isRunning.set(false);
        packageQueue.clear();
        if ((currentPackage != null) && (!freePackages.contains(currentPackage))) {
            freePackages.add(currentPackage);
            currentPackage = null;
        }
        packageQueue.add(closePackage);
    }

    /**
     * Ignores null and listeners that are already registered.
     */
    public void addListener(final Listener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

}
