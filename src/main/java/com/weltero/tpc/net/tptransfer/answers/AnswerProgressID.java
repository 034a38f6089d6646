/*
 * Serialises a 12-byte progress reply: the id, the ready flag (1 unless changed) and four IP
 * bytes.
 */
package com.weltero.tpc.net.tptransfer.answers;

import com.weltero.tpc.net.tptransfer.util.TransferFactory;

import java.nio.ByteBuffer;

public class AnswerProgressID {

    private final int ProgressRequestID = 431288832;
    private int id;
    private int readyTotransfer;
    private byte[] ip;

    private ByteBuffer buffer;

    public AnswerProgressID() {
        id = ProgressRequestID;
        readyTotransfer = 0x00000001;
        ip = new byte[4];
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReadyTotransfer(int readyTotransfer) {
        this.readyTotransfer = readyTotransfer;
    }

    public void setIp(byte[] ip) {
        this.ip = ip;
    }

    public byte[] getBytes() {
        // 12 bytes is two 4-byte ints plus the IP, so ip must be 4 bytes: a longer array throws
        // BufferOverflowException and a shorter one leaves zero bytes at the end.
        this.buffer = ByteBuffer.allocate(12);
        this.buffer.put(TransferFactory.makeByte4FromInt(id));
        this.buffer.put(TransferFactory.makeByte4FromInt(readyTotransfer));
        this.buffer.put(ip);
        return this.buffer.array();
    }
}
