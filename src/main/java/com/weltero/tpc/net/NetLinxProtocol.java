package com.weltero.tpc.net;

import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The wire protocol between the panel and the control master (ICSP). A frame, big-endian:
 * protocol 0x02 (1 byte), length (2), flags (2), destination system, device, port (3 x 2),
 * source system, device, port (3 x 2), hop count (1), message id (2), message command (2),
 * payload, checksum (1). The length counts the bytes after the length field up to, not
 * including, the checksum, so a frame is length + 4 bytes. The checksum is the low byte of the
 * sum of all bytes before it.
 *
 * Reading (containsFullPackage, readPackage, handlePackage) runs on the connection's reader
 * thread. The create* builders may run on any thread: each writes header and payload into the
 * buffer it is given, and getPackage, called by NetLinxConnection.send under its lock, numbers
 * the frame, writes its length and checksum and flips it for the sender.
 *
 * The link is up (shookHands) with the first message from the master other than an
 * authentication request. With credentials set (setArc), an authentication request 0x0A01 is
 * answered by 0x0A81: user, NUL, MD5 of the request's nonce followed by the password. This
 * exchange and the date/time messages 0x0701 and 0x0702 are this project's own; the rest are
 * ICSP message numbers.
 */
public final class NetLinxProtocol {

    static final byte PROTOCOL_ID = 0x02;
    static final int HEADER_SIZE = 22;
    private static final short FLAGS = 0x0200;
    private static final byte HOP_COUNT = 0x0F;
    private static final short MANUFACTURER_ID = 0x0001;
    private static final short MAX_TEXT_SIZE = 2000;

    // master to panel
    static final short MSG_ACK = 0x0001;
    static final short MSG_NAK = 0x0002;
    static final short MSG_OUTPUT_ON = 0x0006;
    static final short MSG_OUTPUT_OFF = 0x0007;
    static final short MSG_LEVEL = 0x000A;
    static final short MSG_STRING = 0x000B;
    static final short MSG_COMMAND = 0x000C;
    static final short MSG_REQUEST_PORT_COUNT = 0x0010;
    static final short MSG_REQUEST_CHANNEL_COUNT = 0x0011;
    static final short MSG_REQUEST_LEVEL_COUNT = 0x0012;
    static final short MSG_REQUEST_STRING_SIZE = 0x0013;
    static final short MSG_REQUEST_COMMAND_SIZE = 0x0014;
    static final short MSG_REQUEST_DEVICE_INFO = 0x0017;
    static final short MSG_PING = 0x0501;
    static final short MSG_BLINK = 0x0502;
    static final short MSG_AUTH_REQUEST = 0x0A01;

    // panel to master
    static final short MSG_PUSH = 0x0084;
    static final short MSG_RELEASE = 0x0085;
    static final short MSG_OUTPUT_ON_STATUS = 0x0086;
    static final short MSG_OUTPUT_OFF_STATUS = 0x0087;
    static final short MSG_LEVEL_VALUE = 0x008A;
    static final short MSG_STRING_VALUE = 0x008B;
    static final short MSG_COMMAND_VALUE = 0x008C;
    static final short MSG_CUSTOM_EVENT = 0x008D;
    static final short MSG_PORT_COUNT = 0x0090;
    static final short MSG_CHANNEL_COUNT = 0x0091;
    static final short MSG_LEVEL_COUNT = 0x0092;
    static final short MSG_STRING_SIZE = 0x0093;
    static final short MSG_COMMAND_SIZE = 0x0094;
    static final short MSG_DEVICE_INFO = 0x0097;
    static final short MSG_PING_REPLY = 0x0581;
    static final short MSG_REQUEST_TIME = 0x0701;
    static final short MSG_SET_TIME = 0x0702;
    static final short MSG_AUTH_REPLY = 0x0A81;

    /**
     * Text type 0x01 is 8-bit characters, 0x02 is 16-bit.
     */
    private static final Charset WIDE_CHARSET = Charset.forName("UTF-16BE");

    private final NetLinxConnection connection;

    /**
     * The last frame read, whole, with its limit at its end.
     */
    private final ByteBuffer in = ByteBuffer.allocate(64 * 1024);
    private final NetLinxPackage pkg = new NetLinxPackage();
    private final ChecksumCalculator readChecksum = new ChecksumCalculator();
    private final ChecksumCalculator sendChecksum = new ChecksumCalculator();

    /**
     * The master's system number, learned from its first message of a session.
     */
    private volatile short system;
    private short messageId;

    private String user;
    private String password;

    public NetLinxProtocol(final NetLinxConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns true when the pair differs from the one held.
     */
    boolean setArc(final String user, final String password) {
        if (ModelsHelper.areEqual(this.user, user) && ModelsHelper.areEqual(this.password, password)) {
            return false;
        }
        this.user = user;
        this.password = password;
        return true;
    }

    /**
     * Starts a session: the system number is learned anew and frames are numbered from 1.
     */
    void flush() {
        system = 0;
        messageId = 0;
    }

    void sendDeviceInfo() {
        final ByteBuffer b = header(connection.getSendBuffer(), MSG_DEVICE_INFO, (short) 1);
        b.putShort(connection.deviceId).putShort(system).putShort((short) 0) // flag
                .put((byte) 0).put((byte) 0) // object id, parent id
                .putShort(MANUFACTURER_ID).putShort(connection.deviceAmxId)
                .put(new byte[16]) // serial number
                .putShort((short) 0); // firmware id
        putZ(b, Application.getPrefs().getVersion());
        putZ(b, connection.deviceName);
        putZ(b, Application.getContext().getString(R.string.app_name));
        b.put((byte) 2).put((byte) 4).put(connection.ipv4Address); // IPv4 address
        connection.send(b);
    }

    /**
     * The buffer holds data from 0 to its position.
     */
    boolean containsFullPackage(final ByteBuffer buffer) {
        return (buffer.position() >= 3) && (buffer.position() >= frameSize(buffer));
    }

    private static int frameSize(final ByteBuffer buffer) {
        return (buffer.getShort(1) & 0xFFFF) + 4;
    }

    /**
     * Moves the first frame out of the buffer and parses it into pkg. Returns false for a frame
     * with a wrong protocol id, length or checksum, or a payload shorter than its message needs.
     */
    boolean readPackage(final ByteBuffer buffer) {
        final int size = frameSize(buffer);
        buffer.flip();
        in.clear();
        buffer.get(in.array(), 0, size);
        buffer.compact();
        in.limit(size);

        if ((in.get(0) != PROTOCOL_ID) || (size < HEADER_SIZE + 1)) {
            return false;
        }
        readChecksum.clear();
        for (int i = 0; i < size - 1; i++) {
            readChecksum.addByte(in.get(i));
        }
        if (readChecksum.getCheckSum() != in.get(size - 1)) {
            return false;
        }

        final NetLinxPackage p = pkg;
        p.protocolId = in.get(0);
        p.dataLength = size - HEADER_SIZE - 1;
        p.flags = in.getShort(3);
        p.dstSystem = in.getShort(5);
        p.dstDevice = in.getShort(7);
        p.dstPort = in.getShort(9);
        p.srcSystem = in.getShort(11);
        p.srcDevice = in.getShort(13);
        p.srcPort = in.getShort(15);
        p.hopCount = in.get(17);
        p.msgId = in.getShort(18);
        p.msgCmd = in.getShort(20);
        in.position(HEADER_SIZE);
        try {
            switch (p.msgCmd) {
                case MSG_OUTPUT_ON:
                case MSG_OUTPUT_OFF:
                    readAddress(p);
                    p.channel = in.getShort();
                    break;
                case MSG_LEVEL:
                    readAddress(p);
                    p.level = in.getShort();
                    p.levelValue = readValue(in.get());
                    break;
                case MSG_STRING:
                case MSG_COMMAND:
                    readAddress(p);
                    p.command = readText();
                    break;
                case MSG_REQUEST_CHANNEL_COUNT:
                case MSG_REQUEST_LEVEL_COUNT:
                case MSG_REQUEST_STRING_SIZE:
                case MSG_REQUEST_COMMAND_SIZE:
                    readAddress(p);
                    break;
                case MSG_BLINK:
                    in.position(HEADER_SIZE + 2); // heartbeat, LED
                    p.month = in.get() & 0xFF;
                    p.monthDay = in.get() & 0xFF;
                    p.year = in.getShort() & 0xFFFF;
                    p.hours = in.get() & 0xFF;
                    p.minutes = in.get() & 0xFF;
                    p.seconds = in.get() & 0xFF;
                    p.weekDay = in.get() & 0xFF;
                    break;
            }
        } catch (final BufferUnderflowException e) {
            return false;
        }
        return in.position() < size;
    }

    private void readAddress(final NetLinxPackage p) {
        p.device = in.getShort();
        p.port = in.getShort();
        p.system = in.getShort();
    }

    private int readValue(final byte type) {
        switch (type) {
            case 0x10:
            case 0x11:
                return in.get() & 0xFF;
            case 0x20:
                return in.getShort() & 0xFFFF;
            case 0x21:
                return in.getShort();
            case 0x4F:
                return (int) in.getFloat();
            case (byte) 0x8F:
                return (int) in.getDouble();
            default:
                return in.getInt();
        }
    }

    private String readText() {
        final byte type = in.get();
        final byte[] bytes = new byte[(in.getShort() & 0xFFFF) * ((type == 0x02) ? 2 : 1)];
        in.get(bytes);
        return new String(bytes, (type == 0x02) ? WIDE_CHARSET : StringUtils.WIN1252_CHARSET);
    }

    /**
     * Acts on the frame readPackage parsed. Returns false when the link must close.
     */
    boolean handlePackage() {
        final NetLinxPackage p = pkg;
        if (p.msgCmd == MSG_AUTH_REQUEST) {
            return authenticate();
        }

        if (!connection.wasHandShake()) {
            system = p.srcSystem;
            connection.shookHands();
            connection.fireConnectedEvent();
            final String startupString = connection.tp4Project.startupString;
            if (!TextUtils.isEmpty(startupString)) {
                connection.send(createString((short) 1, startupString, connection.getSendBuffer()));
            }
        }

        switch (p.msgCmd) {
            case MSG_OUTPUT_ON:
            case MSG_OUTPUT_OFF:
                connection.fireChannelChangeEvent(ModelsHelper.createPortCode(p.port, p.channel), p.msgCmd == MSG_OUTPUT_ON);
                break;
            case MSG_LEVEL:
                connection.fireLevelChangeEvent(ModelsHelper.createPortCode(p.port, p.level), p.levelValue);
                break;
            case MSG_COMMAND:
                connection.fireCommandArrivedEvent(p.command, p.port);
                break;
            case MSG_BLINK:
                connection.fireTimeArrivedEvent(p.month, p.monthDay, p.year, p.hours, p.minutes, p.seconds, p.weekDay);
                connection.fireConnectStatusEvent(1);
                break;
            case MSG_PING:
                final ByteBuffer b = header(connection.getSendBuffer(), MSG_PING_REPLY, (short) 1);
                b.putShort(connection.deviceId).putShort(system).putShort(MANUFACTURER_ID).putShort(connection.deviceAmxId)
                        .put((byte) 2).put((byte) 4).put(connection.ipv4Address);
                connection.send(b);
                connection.fireConnectStatusEvent(1);
                break;
            case MSG_REQUEST_DEVICE_INFO:
                sendDeviceInfo();
                break;
            case MSG_REQUEST_PORT_COUNT:
                connection.send(header(connection.getSendBuffer(), MSG_PORT_COUNT, (short) 1)
                        .putShort(connection.deviceId).putShort(system).putShort(connection.tp4Project.portCount));
                break;
            case MSG_REQUEST_CHANNEL_COUNT:
                connection.send(address(connection.getSendBuffer(), MSG_CHANNEL_COUNT, p.port).putShort(connection.tp4Project.channelCount));
                break;
            case MSG_REQUEST_LEVEL_COUNT:
                connection.send(address(connection.getSendBuffer(), MSG_LEVEL_COUNT, p.port).putShort(connection.tp4Project.levelCount));
                break;
            case MSG_REQUEST_STRING_SIZE:
            case MSG_REQUEST_COMMAND_SIZE:
                connection.send(address(connection.getSendBuffer(), (p.msgCmd == MSG_REQUEST_STRING_SIZE) ? MSG_STRING_SIZE : MSG_COMMAND_SIZE, p.port)
                        .put((byte) 0x01).putShort(MAX_TEXT_SIZE));
                break;
            case MSG_ACK:
            case MSG_STRING:
                break;
            case MSG_NAK:
                Logger.d("Master refused message %s", p.msgId & 0xFFFF);
                break;
            default:
                Logger.d("Unhandled message %s", Integer.toHexString(p.msgCmd & 0xFFFF));
                break;
        }
        return true;
    }

    /**
     * Without credentials the panel cannot answer, and the link closes.
     */
    private boolean authenticate() {
        if (user == null) {
            Logger.w("Master asks for credentials, none are set");
            return false;
        }
        final byte[] nonce = new byte[pkg.dataLength];
        in.position(HEADER_SIZE);
        in.get(nonce);
        final MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            Logger.w(e);
            return false;
        }
        md5.update(nonce);
        md5.update(password.getBytes(StringUtils.WIN1252_CHARSET));
        final ByteBuffer b = header(connection.getSendBuffer(), MSG_AUTH_REPLY, (short) 1);
        putZ(b, user);
        b.put(md5.digest());
        connection.send(b);
        return true;
    }

    void dumpPackage() {
        Logger.d("Dumping pkg %s {%s}", (in.limit() >= HEADER_SIZE) ? Integer.toHexString(in.getShort(20) & 0xFFFF) : "-",
                NetLinxConnection.bytesToHexString(in));
    }

    /**
     * Completes a frame written from 0 to the buffer's position: length, message id, checksum.
     */
    ByteBuffer getPackage(final ByteBuffer buffer) {
        final int size = buffer.position();
        buffer.putShort(1, (short) (size - 3));
        buffer.putShort(18, ++messageId);
        sendChecksum.clear();
        for (int i = 0; i < size; i++) {
            sendChecksum.addByte(buffer.get(i));
        }
        buffer.put(sendChecksum.getCheckSum());
        buffer.flip();
        return buffer;
    }

    /**
     * Writes the header to a frame for the master (system:0:1), from the panel's device and the
     * given port. Length and message id are filled by getPackage.
     */
    private ByteBuffer header(final ByteBuffer buffer, final short msgCmd, final short port) {
        buffer.clear();
        return buffer.put(PROTOCOL_ID).putShort((short) 0).putShort(FLAGS)
                .putShort(system).putShort((short) 0).putShort((short) 1)
                .putShort(system).putShort(connection.deviceId).putShort(port)
                .put(HOP_COUNT).putShort((short) 0).putShort(msgCmd);
    }

    /**
     * Header and the payload's leading device, port, system.
     */
    private ByteBuffer address(final ByteBuffer buffer, final short msgCmd, final short port) {
        return header(buffer, msgCmd, port).putShort(connection.deviceId).putShort(port).putShort(system);
    }

    /**
     * Type 0x01, length, then the characters; null is sent as empty.
     */
    private static void putText(final ByteBuffer buffer, final String text) {
        final byte[] bytes = (text == null) ? new byte[0] : text.getBytes(StringUtils.WIN1252_CHARSET);
        buffer.put((byte) 0x01).putShort((short) bytes.length).put(bytes);
    }

    /**
     * The characters and a NUL; null is sent as empty.
     */
    private static void putZ(final ByteBuffer buffer, final String text) {
        if (text != null) {
            buffer.put(text.getBytes(StringUtils.WIN1252_CHARSET));
        }
        buffer.put((byte) 0);
    }

    ByteBuffer createString(final short port, final String string, final ByteBuffer buffer) {
        putText(address(buffer, MSG_STRING_VALUE, port), string);
        return buffer;
    }

    ByteBuffer createCommand(final short port, final String command, final ByteBuffer buffer) {
        putText(address(buffer, MSG_COMMAND_VALUE, port), command);
        return buffer;
    }

    ByteBuffer createChannelOn(final short port, final short channel, final ByteBuffer buffer) {
        return address(buffer, MSG_PUSH, port).putShort(channel);
    }

    ByteBuffer createChannelOff(final short port, final short channel, final ByteBuffer buffer) {
        return address(buffer, MSG_RELEASE, port).putShort(channel);
    }

    ByteBuffer createOutputChannel(final boolean value, final short port, final short channel, final ByteBuffer buffer) {
        return address(buffer, value ? MSG_OUTPUT_ON_STATUS : MSG_OUTPUT_OFF_STATUS, port).putShort(channel);
    }

    /**
     * Values 0 to 65535 go as type 0x20 (unsigned 16 bits), others as 0x40 (signed 32 bits).
     */
    ByteBuffer createLevelValue(final short port, final short level, final int value, final ByteBuffer buffer) {
        address(buffer, MSG_LEVEL_VALUE, port).putShort(level);
        if ((value >= 0) && (value <= 0xFFFF)) {
            return buffer.put((byte) 0x20).putShort((short) value);
        }
        return buffer.put((byte) 0x40).putInt(value);
    }

    /**
     * The master answers with a blink carrying its date and time.
     */
    ByteBuffer commandRequestCurrentTimeDate(final ByteBuffer buffer) {
        return header(buffer, MSG_REQUEST_TIME, (short) 1);
    }

    /**
     * Month 1 to 12, day of month, year, hours, minutes, seconds, day of week (0 is Sunday), laid
     * out as in the blink.
     */
    ByteBuffer commandSetTimeDate(final short month, final short day, final short year, final short hours, final short minutes,
                                  final short seconds, final short weekDay, final ByteBuffer buffer) {
        return header(buffer, MSG_SET_TIME, (short) 1).put((byte) month).put((byte) day).putShort(year)
                .put((byte) hours).put((byte) minutes).put((byte) seconds).put((byte) weekDay);
    }

    /**
     * Device, port, system, id, type, flag, three 32-bit values, then the text.
     */
    ByteBuffer createCustomEvent(final short type, final short id, final short port, final short flag, final int v1, final int v2,
                                 final int v3, final String value, final ByteBuffer buffer) {
        address(buffer, MSG_CUSTOM_EVENT, port).putShort(id).putShort(type).putShort(flag).putInt(v1).putInt(v2).putInt(v3);
        putText(buffer, value);
        return buffer;
    }

}
