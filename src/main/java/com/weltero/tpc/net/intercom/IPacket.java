package com.weltero.tpc.net.intercom;

import java.nio.ByteBuffer;

/**
 * An intercom packet over a buffer: a 12-byte header (payload length, sequence number and
 * timestamp, 4 bytes each, big-endian) and the payload after it.
 */
public class IPacket {
    final byte[] buffer;
    private final ByteBuffer header;

    public IPacket(byte[] buf, int len) {
        buffer = buf;
        header = ByteBuffer.wrap(buf, 0, Intercom.PACKET_HEADER_SIZE);
        setPayloadLength(len);
    }

    public void setPayloadLength(int length) {
        header.putInt(0, length);
    }

    int getLength() {
        return Intercom.PACKET_HEADER_SIZE + header.getInt(0);
    }

    public void setSequenceNumber(int sequenceNumber) {
        header.putInt(4, sequenceNumber);
    }

    public void setTimestamp(long timestamp) {
        header.putInt(8, (int) timestamp);
    }
}
