package com.weltero.tpc.net;

/**
 * Calculates TPC checksums
 */
public class ChecksumCalculator {
    private long checkSum = 0;

    public void clear() {
        checkSum = 0;
    }

    /**
     * The mask adds the byte as 0 to 255, never as a negative value.
     */
    public void addByte(byte value) {
        checkSum += (value & 0xFF);
    }

    /**
     * Adds short value to the checksum
     *
     * @param value short value (in java type)
     */
    public void addShort(short value) {
        checkSum += (value >>> 8);
        checkSum += (value & 0xFF);
    }

    /**
     * Adds short value to the checksum
     *
     * @param value short value held in an int
     */
    public void addShort(int value) {
        checkSum += (value >>> 8) & 0xFF;
        checkSum += (value & 0xFF);
    }

    /**
     * Only the low 8 bits of the running sum are returned. Example: a sum of 0x1FF gives 0xFF,
     * which is -1 as a byte.
     */
    public byte getCheckSum() {
        return (byte) checkSum;
    }

    /**
     * Adds each of the four bytes as unsigned values. The order does not change the sum.
     */
    public void addInt(int value) {
        checkSum += (value) & 0xFF;
        checkSum += (value >>> 8) & 0xFF;
        checkSum += (value >>> 16) & 0xFF;
        checkSum += (value >>> 24) & 0xFF;
    }
}
