/*
 * Calls NetLinxConnection's private readData through reflection on a stream that hands back
 * prepared chunks, one per read call, then the end of the stream. It checks which commands reach
 * the listener: a frame split over reads, two frames in one read, and frames with a bad checksum
 * or a bad first byte. command builds each frame byte by byte.
 */
package com.weltero.tpc.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltero.tpc.tp4.model.Tp4Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Frames as NetLinxConnection.readData cuts them from what each socket read brings.
 */
@RunWith(RobolectricTestRunner.class)
public class NetLinxProtocolTest {

    /** A command from the master to the panel's port 1. */
    private static byte[] command(String text) {
        // Frame layout: a byte 2, a length short, the header fields, the text's length and text,
        // then a checksum byte. The length counts the bytes after its own field up to the
        // checksum. For "PAGE-Main" (9 bytes) the frame is 32 + 9 = 41 bytes and the length field
        // holds 28 + 9 = 37.
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer frame = ByteBuffer.allocate(32 + bytes.length)
                .put((byte) 2).putShort((short) (28 + bytes.length)).putShort((short) 0x0200)
                .putShort((short) 1).putShort((short) 10001).putShort((short) 1) // to system, device, port
                .putShort((short) 1).putShort((short) 0).putShort((short) 1) // from
                .put((byte) 15).putShort((short) 1).putShort((short) 0x000C)
                .putShort((short) 10001).putShort((short) 1).putShort((short) 1)
                .put((byte) 1).putShort((short) bytes.length).put(bytes);
        // The checksum is the sum of every byte before it, each taken unsigned, cut to its low 8
        // bits by the byte cast.
        int sum = 0;
        for (int i = 0; i < frame.position(); i++) {
            sum += frame.get(i) & 0xFF;
        }
        // The checksum fills the last free byte, so array() returns exactly the whole frame.
        return frame.put((byte) sum).array();
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    /** The commands the panel hears when the socket's reads bring these bytes, then its end. */
    private static List<String> read(byte[]... reads) throws Exception {
        NetLinxConnection connection = new NetLinxConnection(new Tp4Project());
        List<String> heard = new ArrayList<>();
        connection.addListener(new NetLinxConnection.Adapter() {
            @Override
            public void onConnectedDisconnected(int status) {
            }

            @Override
            public void onCommandArrived(String command, short port) {
                heard.add(command);
            }
        });
        Iterator<byte[]> next = Arrays.asList(reads).iterator();
        Field inStream = NetLinxConnection.class.getDeclaredField("inStream");
        inStream.setAccessible(true);
        inStream.set(connection, new InputStream() {
            @Override
            public int read() {
                // Only the array read is ever expected; the single-byte read just reports the end.
                return -1;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                // Each call returns the next chunk whole, so the chunks decide exactly where reads
                // split the data.
                if (!next.hasNext()) {
                    return -1;
                }
                byte[] bytes = next.next();
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                return bytes.length;
            }
        });
        // readData runs on the test thread; the listener calls are posted to the main looper,
        // which is idled so they run before heard is returned.
        Method readData = NetLinxConnection.class.getDeclaredMethod("readData");
        readData.setAccessible(true);
        readData.invoke(connection);
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void aFrameSplitOverReadsWaitsForItsRestAndKeepsTheBytesAfterIt() throws Exception {
        byte[] first = command("PAGE-Main");
        byte[] second = command("@PPN-Info");
        byte[] bytes = join(first, second);
        // The cut lands 25 bytes into the second frame; with "PAGE-Main" at 41 bytes it falls at
        // 66. The first read brings only 2 bytes, the start byte and half the length field.
        int cut = first.length + 25;

        assertEquals(Arrays.asList("PAGE-Main", "@PPN-Info"), read(Arrays.copyOfRange(bytes, 0, 2),
                Arrays.copyOfRange(bytes, 2, cut), Arrays.copyOfRange(bytes, cut, bytes.length)));
    }

    @Test
    public void twoFramesInOneReadAreBothHandledInOrder() throws Exception {
        assertEquals(Arrays.asList("PAGE-Main", "@PPN-Info"), read(join(command("PAGE-Main"), command("@PPN-Info"))));
    }

    @Test
    public void aFrameWithABadChecksumOrProtocolIsSkippedAndTheNextOneHandled() throws Exception {
        byte[] badChecksum = command("PAGE-Checksum");
        // Raising the last byte leaves every field intact but breaks the checksum.
        badChecksum[badChecksum.length - 1]++;
        byte[] badProtocol = command("PAGE-Protocol");
        // The start byte becomes 1 and the checksum is lowered by the same amount, so only the
        // first byte is wrong.
        badProtocol[0]--;
        badProtocol[badProtocol.length - 1]--;

        // Both bad frames are dropped, yet the frame after them is still found and handled.
        assertEquals(Arrays.asList("PAGE-Main"), read(join(join(badChecksum, badProtocol), command("PAGE-Main"))));
    }
}
