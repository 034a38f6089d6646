/*
 * Reads and writes strings, enums, lists and maps as length-prefixed big-endian data on Data
 * streams, using -1 in the leading int to mark a null value. Each read method expects exactly what
 * its write counterpart produced, in the same order, since nothing in the stream names the values;
 * composite values hand each element to a Marshaller. Strings are encoded with the platform
 * default charset on both sides and read through one shared static buffer.
 */
package com.weltero.tpc.tp4.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a marshaller for simple types, which would create cumbersome code in model files
 * if not unified
 */
public class MarshallerUtils {
	
	public static final int ZERO_INT = 0;
	/**
	 * Written in place of a length or ordinal for null; readString and readEnum treat any negative
	 * value read back as null.
	 */
	public static final int NULL_DETERMINATOR = -1;
	
	/**
	 * Shared by every readString call, so a string longer than 65536 bytes cannot be read back,
	 * and reads must not overlap across threads.
	 */
	private static byte[] buffer = new byte[65536];
	
	public static void writeString(final DataOutputStream dos, final String stringToWrite) throws IOException {
		if (stringToWrite == null) {
			dos.writeInt(NULL_DETERMINATOR);
		} else {
			// The prefix is the byte count, not the character count; e.g. with UTF-8, "é" writes
			// length 2.
			byte [] rawBytes = stringToWrite.getBytes();
			dos.writeInt(rawBytes.length);
			dos.write(rawBytes);
		}
	}
	
	public static String readString(final DataInputStream dis) throws IOException {
		String result;
    	int length = dis.readInt();
    	// Zero reads no bytes and yields an empty string, so empty and null stay distinct.
    	if (length == ZERO_INT) {
    		result = "";
    	} else if (length > ZERO_INT) {
        	dis.readFully(buffer, ZERO_INT, length); //read <length> bytes to our buffer
        	result = new String(buffer, 0, length); //decode the buffer into a string
    	} else {
    		result = null;
    	}
    	return result;
	}
	
	public static void writeEnum(final DataOutputStream dos, final Enum objectToWrite) throws IOException {
		if (objectToWrite == null) {
			dos.writeInt(NULL_DETERMINATOR);
		} else {
			// Stored by ordinal, so reordering or inserting enum constants changes what existing
			// data reads back as.
			dos.writeInt(objectToWrite.ordinal());
		}
	}
	
	public static <T extends Enum<T>> T readEnum(final DataInputStream dis, Class<T> enumClass) throws IOException {
		T result = null;
    	int enumOrdinal = dis.readInt();
    	// Negative ordinals and ordinals past the last constant both give null instead of
    	// throwing.
    	if (enumOrdinal >= ZERO_INT) {
    		T[] allConstants = enumClass.getEnumConstants();
    		if (enumOrdinal < allConstants.length) {
    			result = allConstants[enumOrdinal];
    		}
    	}
    	return result;
	}
	
	public static <E> void writeList(final DataOutputStream dos, final List<E> objectToWrite,
                                    final Marshaller<E> marshaller) throws IOException {
        if (objectToWrite == null) {
            dos.writeInt(NULL_DETERMINATOR);
        } else {
            dos.writeInt(objectToWrite.size());
            for (E item : objectToWrite) {
                marshaller.marshall(dos, item);
            }
        }
    }
	
	public static <E> void readList(final DataInputStream dis, List<E> listToFill, final Marshaller<E> marshaller) throws IOException {
        // The null marker -1 makes the loop run zero times, so a null list reads back as an empty
        // list; the caller's list is always cleared first.
        int listSize =  dis.readInt();
        listToFill.clear();
        for (int i = ZERO_INT; i < listSize; i++) {
        	listToFill.add(marshaller.unmarshall(dis));
        }
    }

	public static void writeList(final DataOutputStream dos, final List<String> objectToWrite) throws IOException {
		if (objectToWrite == null) {
			dos.writeInt(NULL_DETERMINATOR);
		} else {
			dos.writeInt(objectToWrite.size());
			for (String item : objectToWrite) {
				writeString(dos, item);
			}
		}
	}

	public static void readList(final DataInputStream dis, List<String> listToFill) throws IOException {
		int listSize =  dis.readInt();
		listToFill.clear();
		for (int i = ZERO_INT; i < listSize; i++) {
			listToFill.add(readString(dis));
		}
	}
	
	public static <T> void writeNamedMap(final DataOutputStream dos, final Map<String, T> objectToWrite,
                                         final Marshaller<T> marshaller) throws IOException {
        // Entries are written in the map's own iteration order; keys go through writeString, so a
        // null key is written as -1 and read back as null.
        Set<Map.Entry<String, T>> entrySet = objectToWrite.entrySet();
        dos.writeInt(entrySet.size());
        for (Map.Entry<String, T> entry : entrySet) {
            writeString(dos, entry.getKey());
            marshaller.marshall(dos, entry.getValue());
        }
    }
	
	public static <T> void readNamedMap(final DataInputStream dis, Map<String, T> mapToFill,
                                        final Marshaller<T> marshaller) throws IOException {
        // The target map is cleared first, and a repeated key in the stream keeps the later value.
        mapToFill.clear();
        int mapSize = dis.readInt();
        for (int i = 0; i < mapSize; i++) {
            String key = readString(dis);
            T value = marshaller.unmarshall(dis);
            mapToFill.put(key, value);
        }
    }

    public static <T> void writeIndexedMap(final DataOutputStream dos, final Map<Integer, T> objectToWrite,
                                         final Marshaller<T> marshaller) throws IOException {
        Set<Map.Entry<Integer, T>> entrySet = objectToWrite.entrySet();
        dos.writeInt(entrySet.size());
        for (Map.Entry<Integer, T> entry : entrySet) {
            // Keys are written as plain ints with no null marker.
            dos.writeInt(entry.getKey());
            marshaller.marshall(dos, entry.getValue());
        }
    }

    public static <T> void readIndexedMap(final DataInputStream dis, Map<Integer, T> mapToFill,
                                        final Marshaller<T> marshaller) throws IOException {
        mapToFill.clear();
        int mapSize = dis.readInt();
        for (int i = 0; i < mapSize; i++) {
            int key = dis.readInt();
            T value = marshaller.unmarshall(dis);
            mapToFill.put(key, value);
        }
    }

	
}
