package com.weltero.tpc.net.tptransfer.util;

/**
 * Ints of the design-tool transfer protocol: 4 bytes, little-endian, as UDPSocketServer reads
 * them.
 */
public class TransferFactory {

	public static byte[] makeByte4FromInt(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static int byteToInt(byte[] bytes) {
		return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
	}
}
